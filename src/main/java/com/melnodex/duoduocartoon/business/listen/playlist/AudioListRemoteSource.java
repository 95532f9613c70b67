/*
 * Fetches pages of audio items with blocking HTTP GET calls and appends them to a caller-owned
 * DuoList, advancing its paging state. Both methods build a query map, send it to
 * ApiConstants.BASE_URL through DefaultRequestFactory, and parse the reply's "list" array with
 * CommonBeanParser. On a parsed list they append its items, set the container's next page to the
 * parsed page plus one and copy its has-more flag. Any exception from the request or the JSON
 * parsing is caught, printed and reported as false.
 */
package com.melnodex.duoduocartoon.business.listen.playlist;

import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.parser.CommonBeanParser;
import com.melnodex.video.data.parser.JsonListParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AudioListRemoteSource implements AudioListSource {

    @Override
    public boolean loadMore(DuoList<CommonBean> container) {
        Map<String, String> mParams = new HashMap<String, String>();
        mParams.put("act", "audiolist");
        mParams.put("id", "5");
        // The page sent is whatever the last success stored; a reply for page 2 sets curPage to 3,
        // so the next call asks for pg=3.
        mParams.put("pg", "" + container.getCurPage());
        // Page size is fixed at 30 items per request.
        mParams.put("ps", "30");
        mParams.put("platform", "ar");
        mParams.put("protect", "1");

        try {
            String httpResult = new DefaultRequestFactory().newGetRequest().setUrl(ApiConstants.BASE_URL)
                    .setParams(mParams)
                    .executeForString();
            if (httpResult != null) {
                JSONObject json = new JSONObject(httpResult);
                DuoList<CommonBean> list = new JsonListParser<CommonBean>().parse(json, "list", new CommonBeanParser(), null, null);
                if (list != null) {
                    container.addAll(list);
                    // Based on the page the server reports, not the page requested, so the next
                    // request follows the server's numbering.
                    container.setCurPage(list.getCurPage() + 1);
                    container.setHasMore(list.HasMore());
                }
                // True whenever a non-null body parsed as JSON, even if the parser gave null and
                // nothing was added.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null body or any caught exception.
        return false;
    }

    @Override
    public boolean loadAlbum(DuoList<CommonBean> container, int albumId) {
        Map<String, String> mParams = new HashMap<String, String>();
        // Unlike loadMore, this request carries albumid instead of a fixed id and sends no protect
        // flag.
        mParams.put("act", "uaudiolist");
        mParams.put("pg", "" + container.getCurPage());
        mParams.put("ps", "30");
        mParams.put("albumid", "" + albumId);
        mParams.put("platform", "ar");

        try {
            String httpResult = new DefaultRequestFactory().newGetRequest().setUrl(ApiConstants.BASE_URL)
                    .setParams(mParams)
                    .executeForString();
            if (httpResult != null) {
                JSONObject json = new JSONObject(httpResult);
                DuoList<CommonBean> list = new JsonListParser<CommonBean>().parse(json, "list", new CommonBeanParser(), null, null);
                if (list != null) {
                    container.addAll(list);
                    container.setCurPage(list.getCurPage() + 1);
                    container.setHasMore(list.HasMore());
                }
                // As in loadMore, success means the body parsed, not that items were added.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
