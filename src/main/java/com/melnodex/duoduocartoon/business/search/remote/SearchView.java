/*
 * Main-thread callbacks from the search presenter: one result and one failure callback for hot
 * keys, and one of each for keyword search.
 */
package com.melnodex.duoduocartoon.business.search.remote;

import com.melnodex.duoduocartoon.base.mvp.MvpView;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.SearchHotkeyBean;
import com.melnodex.duoduocartoon.data.gson.SearchItem;

public interface SearchView extends MvpView {
    void onHotkeys(SearchHotkeyBean hotkeys);
    void onHotkeysFailed();
    void onSearchResult(BaseBean<SearchItem> result);
    void onSearchFailed();
}
