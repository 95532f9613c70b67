// Stands in for the maker's base library: ScrollWrapper (scroll listener that passes events on).
package lib.core.ui.list;

import android.widget.AbsListView;

public class ScrollWrapper implements AbsListView.OnScrollListener {
    private final AbsListView.OnScrollListener listener;

    public ScrollWrapper(AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        listener.onScrollStateChanged(view, state);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        listener.onScroll(view, first, visible, total);
    }
}
