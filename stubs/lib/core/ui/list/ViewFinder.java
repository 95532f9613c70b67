// Stands in for the maker's base library: ViewFinder.
package lib.core.ui.list;

import android.view.View;

public class ViewFinder {
    private final View root;

    public ViewFinder(View root) {
        this.root = root;
    }

    public View find(int id) {
        return root.findViewById(id);
    }
}
