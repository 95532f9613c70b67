// Stands in for MagicIndicator (not available): CommonNavigator, a row of the adapter's title
// views (and its indicator, if any); tells each title whether it is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CommonNavigator extends FrameLayout {
    /**
     * Titles sit directly in the frame, not in a HorizontalScrollView as in MagicIndicator, so
     * nothing scrolls.
     */
    private final LinearLayout titles;
    private CommonNavigatorAdapter adapter;

    public CommonNavigator(Context context) {
        super(context);
        titles = new LinearLayout(context);
        addView(titles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        titles.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        IPagerIndicator indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            addView((View) indicator);
        }
    }

    public void onPageSelected(int position) {
        int count = titles.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                // Unlike MagicIndicator, which deselects each title once until reselected, this
                // repeats every call.
                title.onDeselected(i, count);
            }
        }
    }
}
