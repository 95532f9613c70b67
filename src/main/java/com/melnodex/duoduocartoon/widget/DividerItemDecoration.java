/*
 * RecyclerView decoration that paints dividers as filled rectangles over the items after they are
 * drawn. The orientation passed to the constructor picks one of three draw paths in onDrawOver.
 * The setters change the shared Paint color, the thickness, the left inset and the first child to
 * decorate, and every draw reads them. No item offsets are reserved here, so a divider covers
 * whatever lies in the space it is drawn into.
 */
package com.melnodex.duoduocartoon.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 实现recyclerview的divider，支持横向和竖向。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * GRID is never tested by name: any orientation other than VERTICAL or HORIZONTAL takes the
     * grid path.
     */
    public static final int GRID = 2;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Paint paint;
    /**
     * Thickness in pixels. It starts at 0, which makes every rectangle zero-sized until
     * setDividerSize is called.
     */
    private int dividerSize;
    private int orientation;
    private int color;
    private int leftOffset = 0;
    private int startIndex = 0;


    public DividerItemDecoration() {
        this(VERTICAL);
    }

    public DividerItemDecoration(int orientation) {
        this.orientation = orientation;
        // Until setColor runs, the Paint keeps its default color.
        paint = new Paint();
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (orientation == VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else if (orientation == HORIZONTAL) {
            // 水平方向
            drawVerticalDividersInset(c, parent);
        } else {
            drawVerticalDividers(c, parent);
        }
    }


    /**
     * 画每个子View右侧的竖直分割线，再画底部的水平分割线。
     */
    protected void drawVerticalDividers(Canvas c, RecyclerView parent) {
        // 所有子View的数目。
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // 可以查看LayoutParams这个类，里面现在有child view的各种信息。
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Each child gets a strip just past its right edge and margin. For example, right 200,
            // margin 4 and size 2 give x from 204 to 206.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            final int top = child.getTop() + params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;

            c.drawRect(left, top, right, bottom, paint);

        }

        // Grid rows get their horizontal lines from the same pass that the vertical list uses.
        drawHorizontalDividers(c, parent);
    }

    /**
     * 画水平的分割线。
     */
    protected void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft() + leftOffset;
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // startIndex counts attached children as returned by getChildAt, not adapter positions, so
        // after scrolling it skips the first visible rows. A child bottom of 100 with margin 0 and
        // size 2 paints y from 100 to 102.
        for (int i = startIndex; i < childCount; i++) {


            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            c.drawRect(left, top, right, bottom, paint);

        }
    }

    /**
     * 画竖直的分割线。
     */
    protected void drawVerticalDividersInset(Canvas c, RecyclerView parent) {
        // Each strip spans the parent's full padded height, however tall the child is.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            c.drawRect(left, top, right, bottom, paint);

        }
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);

    }

    public void setLeftOffset(int leftOffset) {
        this.leftOffset = leftOffset;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }
}
