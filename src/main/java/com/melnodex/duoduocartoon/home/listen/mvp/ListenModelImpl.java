/*
 * Fetches one page of listen items with a blocking GET request, parses the "list" array of the
 * JSON reply into CommonBean items and appends them to the caller's list. The caller's list also
 * carries the paging state: its current page picks the request, and after a parse the page and
 * has-more flag are updated. The result tells the caller whether a reply arrived and parsed
 * without an exception.
 */
package com.melnodex.duoduocartoon.home.listen.mvp;

import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.parser.CommonBeanParser;
import com.melnodex.video.data.parser.JsonListParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ListenModelImpl implements ListenModel {

    private final static String TAG = "ListenModel";

    @Override
    public boolean load(DuoList<CommonBean> list){
        Map<String, String> params = new HashMap<>();
        params.put("act", "listen");
        params.put("pg", list.getCurPage() + "");
        // Page size is fixed at 30 items per request.
        params.put("ps", "30");
        params.put("platform", "ar");
        try {
            DefaultRequestFactory factory = new DefaultRequestFactory();
            String jsonStr= factory.newGetRequest().setUrl(ApiConstants.BASE_URL).setParams(params).executeForString();
            // A null response skips parsing and falls through to return false.
            if (jsonStr != null) {
                JSONObject jsonObject = new JSONObject(jsonStr);
                JsonListParser<CommonBean> parser = new JsonListParser<>();
                DuoList<CommonBean> tmpList = parser.parse(jsonObject, "list", new CommonBeanParser(), null, null);
                if(tmpList != null) {
                    list.addAll(tmpList);
                    // The next request asks for the page after the one the parsed list reports,
                    // e.g. a parsed page 2 moves the cursor to 3.
                    list.setCurPage(tmpList.getCurPage() + 1);
                    list.setHasMore(tmpList.HasMore());
                }
                // True even when the parser yields no list, so the caller's list is left unchanged
                // but success is reported.
                return true;
            }
        }catch (Exception e){
            // Network and JSON failures alike are printed and end in false.
            e.printStackTrace();
        }
        return false;
    }
}
