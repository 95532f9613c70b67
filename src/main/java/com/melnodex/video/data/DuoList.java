/*
 * Keeps an ArrayList of items together with paging state (a title, the current page and a has-more
 * flag), so that later pages can be appended to an earlier one. The append methods add items and
 * update the has-more flag in one call, and delete removes items in place with a filter.
 */
package com.melnodex.video.data;

import base.core.common.func.Filter;

import java.util.ArrayList;
import java.util.List;

public class DuoList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    private String _title;
    private boolean _hasMore = false;
    private int _curPage = 0;

    public DuoList() {
    }

    public void setCurPage(int page) {
        _curPage = page;
    }

    public int getCurPage() {
        return _curPage;
    }

    public void setHasMore(boolean hasMore) {
        _hasMore = hasMore;
    }

    public boolean HasMore() {
        return _hasMore;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getTitle() {
        return _title;
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * Removes each item the filter accepts. The index only advances when nothing was removed, so
     * the element that shifts into slot i is also checked. A null filter removes nothing.
     */
    public void delete(Filter<T> ia) {
        T item;
        if (this.size() == 0) {
            return;
        }
        for (int i = 0; i < size(); ) {
            item = this.get(i);
            if (ia != null && ia.accept(item)) {
                this.remove(i);
            } else {
                ++i;
            }
        }
    }

    public void appendList(DuoList<T> list) {
        if (list != null) {
            this.addAll(list);
            // The has-more flag follows the page just appended. A null list leaves both the items
            // and the flag unchanged.
            _hasMore = list._hasMore;
        }
    }

    public void appendList(DuoList<T> list, boolean hasMore) {
        if (list != null) {
            this.addAll(list);
            _hasMore = hasMore;
        }
    }

    /**
     * Returns this list itself, so changes to the result change this DuoList.
     */
    public List<T> getItems() {
        return this;
    }

    public void setItems(List<T> items) {
        // Without this guard, calling setItems(getItems()) would clear the list before copying it
        // and leave it empty.
        if (items != this) {
            clear();
            addAll(items);
        }
    }
}
