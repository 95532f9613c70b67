// Stands in for BaseRecyclerViewAdapterHelper 2.x (not available): LoadMoreView, the load-more
// footer's layout and the views shown while loading, after a failure and at the end.
package com.chad.library.adapter.base.loadmore;

import android.view.View;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_END = 3;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();

    /** Shows the view of the given status; the ids may be shared, so all are hidden first. */
    public void show(View footer, int status) {
        int[] ids = {getLoadingViewId(), getLoadFailViewId(), getLoadEndViewId()};
        for (int id : ids) {
            setVisible(footer, id, false);
        }
        setVisible(footer, status == STATUS_FAIL ? ids[1] : status == STATUS_END ? ids[2] : ids[0], true);
    }

    private static void setVisible(View footer, int id, boolean visible) {
        View v = footer.findViewById(id);
        if (v != null) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
