/*
 * Loads one page into the given PagedItems and returns whether it succeeded.
 */
package com.melnodex.duoduocartoon.home.star.list;

import com.melnodex.duoduocartoon.adconfig.PagedItems;

public interface StarListLoader {
    boolean load(PagedItems pagedItems);
}
