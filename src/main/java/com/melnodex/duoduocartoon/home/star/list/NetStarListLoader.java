/*
 * Fetches one page of the star list over HTTP GET and appends its entries to the caller's
 * PagedItems, which also carries the paging state between calls. The request reads pageIndex, and
 * a parsed reply rewrites pageIndex and pageCount, so successive calls walk forward through the
 * pages.
 */
package com.melnodex.duoduocartoon.home.star.list;

import com.melnodex.duoduocartoon.adconfig.CartoonItem;
import com.melnodex.duoduocartoon.adconfig.PagedItems;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetStarListLoader implements StarListLoader {
    @Override
    public boolean load(PagedItems pagedItems) {
        HashMap<String, String> params = new HashMap<>();
        params.put("act", "getstarlist");
        params.put("pg", pagedItems.pageIndex + "");
        params.put("ps", "30");
        params.put("platform", "ar");

        try {
            String response = new DefaultRequestFactory().newGetRequest().setUrl(ApiConstants.BASE_URL).setParams(params).executeForString();
            if (null != response) {
                JSONObject object = new JSONObject(response);
                pagedItems.pageCount = object.getInt("more");
                // The next request asks for the page after the one returned: a reply with curpage
                // 2 leaves pageIndex at 3.
                pagedItems.pageIndex = object.getInt("curpage") + 1;
                // optJSONArray gives null when list is absent, so list.length() then throws and
                // the catch returns false.
                JSONArray list = object.optJSONArray("list");
                int length = list.length();
                for (int i = 0; i < length; i++) {
                    JSONObject itemObject = list.getJSONObject(i);
                    CartoonItem item = new CartoonItem();
                    item.id = itemObject.optInt("id");
                    item.name = itemObject.optString("name");
                    item.cover = itemObject.optString("starpic");
                    item.url = itemObject.optString("cpic");
                    item.sort = itemObject.optInt("cid");
                    // Items are appended, not replaced; if a later element fails to parse, earlier
                    // ones stay added although the call returns false.
                    pagedItems.items.add(item);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
