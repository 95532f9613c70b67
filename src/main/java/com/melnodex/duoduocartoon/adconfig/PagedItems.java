/*
 * Holds one page of items plus page index and count, both starting at zero.
 */
package com.melnodex.duoduocartoon.adconfig;

import java.util.ArrayList;
import java.util.List;

public class PagedItems<T extends CartoonItem> {
    public int pageIndex = 0;
    public int pageCount = 0;
    public List<T> items = new ArrayList<>();
}
