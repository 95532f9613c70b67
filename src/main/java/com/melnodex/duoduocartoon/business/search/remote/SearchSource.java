/*
 * Blocking search data contract; the remote implementation returns null when a request fails.
 */
package com.melnodex.duoduocartoon.business.search.remote;

import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.SearchHotkeyBean;
import com.melnodex.duoduocartoon.data.gson.SearchItem;

public interface SearchSource {
    SearchHotkeyBean fetchHotkeys();
    BaseBean<SearchItem> search(String keyWord, int page, int pageSize);
}
