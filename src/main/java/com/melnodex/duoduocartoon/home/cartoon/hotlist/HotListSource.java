/*
 * Loads one page of hot-list items into the given page, reporting success.
 */
package com.melnodex.duoduocartoon.home.cartoon.hotlist;

import com.melnodex.duoduocartoon.adconfig.PagedItems;

public interface HotListSource {
    boolean load(PagedItems page);
}
