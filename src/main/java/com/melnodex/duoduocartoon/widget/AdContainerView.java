/*
 * Filters touches by rectangle. When at least one region is registered, a touch whose point lies
 * in none of them is swallowed, and any other touch reaches the children through normal
 * RelativeLayout dispatch. The add methods append to a shared list, clearRegions empties it, and
 * dispatchTouchEvent checks it for every event. With no regions, every touch passes through.
 */
package com.melnodex.duoduocartoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import base.core.app.log.Logger;
import lib.core.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AdContainerView extends RelativeLayout {
    /**
     * Rectangles in this view's own coordinates, the same space as MotionEvent getX and getY.
     * Duplicates and overlaps do no harm because the first match ends the search.
     */
    private List<Region> regions = new ArrayList<>();

    public AdContainerView(Context context) {
        super(context);
    }

    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isInsideRegion(float x, float y) {
        if (CollectionUtils.isEmpty(regions)) {
            return true;
        } else {
            for (Region region : regions) {
                // Edges are inclusive: a region (0, 0, 100, 50) accepts x=100, y=50 but not x=101.
                if ((x >= region.left && x <= region.right) && (y >= region.top && y <= region.bottom)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void addRegion(int left, int top, int right, int bottom) {
        addRegion(new Region(left, top, right, bottom));
    }

    public void addViewRegion(View view) {
        if (view == null) {
            return;
        }
        // These bounds are relative to the view's parent, so the rectangle lines up with touch
        // points only when the view is a direct child of this container. The position is taken at
        // call time, so call this after layout.
        addRegion(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    public void addRegion(Region region) {
        regions.add(region);
    }

    // Touches outside all registered regions are consumed and not passed to children.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.d("TAG", "dispatchTouchEvent: " + ev.getAction() + " x:" + ev.getX() + " y:" + ev.getY());
        if (CollectionUtils.isEmpty(regions)) {
            return super.dispatchTouchEvent(ev);
        }

        if (isInsideRegion(ev.getX(), ev.getY())) {
            return super.dispatchTouchEvent(ev);
        }
        // Each event is tested at its own point, so a drag that leaves every region stops reaching
        // the children from that event on.
        return true;
    }

    public void clearRegions() {
        regions.clear();
    }

    private class Region {
        private int left;
        private int right;
        private int top;
        private int bottom;

        public Region(int left, int top, int right, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }
    }
}
