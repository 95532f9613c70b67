// Stands in for the maker's base library: ListRefresher (small view refresh helpers).
package lib.core.ui.view;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

public class ListRefresher {
    /** Re-binds the row of the given adapter position when it is on screen. */
    public static void refreshItem(ListView listView, Adapter adapter, int position) {
        int index = position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        View row = position < 0 ? null : listView.getChildAt(index);
        if (row != null) adapter.getView(position, row, listView);
    }

    /** Sets the text only when it differs. */
    public static void setText(TextView view, String text) {
        if (!text.contentEquals(view.getText())) view.setText(text);
    }
}
