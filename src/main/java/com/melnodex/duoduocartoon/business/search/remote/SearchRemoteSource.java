/*
 * Performs the two search requests against ApiConstants.BASE_URL with blocking GET calls and maps
 * the JSON replies to Gson beans. search sends the keyword with page and page size, and decodes
 * the reply as BaseBean<SearchItem>. fetchHotkeys sends only the hot-key action, plus the ids from
 * RecentListManager when any are recorded. Both return null on a null body or any exception, which
 * the presenter treats as failure.
 */
package com.melnodex.duoduocartoon.business.search.remote;

import com.melnodex.duoduocartoon.adconfig.GsonHolder;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.SearchHotkeyBean;
import com.melnodex.duoduocartoon.data.gson.SearchItem;
import com.melnodex.duoduocartoon.store.RecentListManager;
import com.melnodex.duoduocartoon.net.DefaultRequestFactory;
import com.melnodex.duoduocartoon.net.api.ApiConstants;
import com.google.gson.reflect.TypeToken;

import lib.common.core.text.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SearchRemoteSource implements SearchSource {

    @Override
    public BaseBean<SearchItem> search(String keyWord, int page, int pageSize) {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("act", "search");
        mParams.put("keyword", keyWord);
        // Page numbers and sizes are sent as decimal strings; e.g. page 1 with size 20 gives pg=1
        // and ps=20.
        mParams.put("pg", "" + page);
        mParams.put("ps", "" + pageSize);
        mParams.put("platform", "ar");

        try {
            String response = new DefaultRequestFactory().newGetRequest()
                    .setUrl(ApiConstants.BASE_URL)
                    .setParams(mParams)
                    .executeForString();
            if (response != null) {
                // The anonymous TypeToken keeps the generic argument SearchItem, which a plain
                // class literal would lose to erasure.
                BaseBean<SearchItem> dataList = GsonHolder.getGson().fromJson(response,
                        new TypeToken<BaseBean<SearchItem>>() {
                        }.getType());
                return dataList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public SearchHotkeyBean fetchHotkeys() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("act", "hotkey");
        mParams.put("platform", "ar");
        // An empty or null id list leaves the id parameter out of the request entirely.
        String histIds = RecentListManager.getInstance().buildIdList();
        if (!StringUtils.isEmpty(histIds)) {
            // drop the trailing separator
            if (histIds.endsWith(",")) {
                // E.g. "12,34," becomes "12,34"; a string without a trailing comma is sent as it
                // is.
                histIds = histIds.substring(0, histIds.length() - 1);
            }
            mParams.put("id", histIds);
        }
        try {
            String response = new DefaultRequestFactory().newGetRequest()
                    .setUrl(ApiConstants.BASE_URL)
                    .setParams(mParams)
                    .executeForString();
            if (response != null) {
                // Gson maps the whole reply onto SearchHotkeyBean; a malformed body throws and
                // ends in the null return below.
                return GsonHolder.getGson().fromJson(response, SearchHotkeyBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
