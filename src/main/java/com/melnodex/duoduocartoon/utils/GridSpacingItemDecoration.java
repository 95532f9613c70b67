/*
 * A RecyclerView decoration that spaces a grid evenly. getItemOffsets works from each item's
 * adapter position and its column (position % spanCount), so it assumes every item takes exactly
 * one span. Across the grid, a column's two side offsets are fractions of spacing chosen so that
 * neighbouring offsets add up to one spacing. Along the scroll axis, spacing separates rows. Edges
 * follow includeEdge unless setEdgeFlags has been called, after which each of the four edges is
 * set on its own. The horizontal orientation uses the same arithmetic with left/right and
 * top/bottom swapped.
 */
package com.melnodex.duoduocartoon.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int orientation;
    /**
     * Once setEdgeFlags has run, includeEdge is no longer consulted.
     */
    private boolean flagsSet = false;
    private boolean startAligned = false;
    private boolean topAligned = false;
    private boolean endAligned = false;
    private boolean bottomAligned = false;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int orientation) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.orientation = orientation;
    }

    /**
     * Only stores the flags; it does not request a relayout, so the offsets change on the next
     * layout pass.
     */
    public void setEdgeFlags(boolean startAligned, boolean topAligned, boolean endAligned, boolean bottomAligned) {
        this.flagsSet = true;
        this.startAligned = startAligned;
        this.topAligned = topAligned;
        this.endAligned = endAligned;
        this.bottomAligned = bottomAligned;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The column within a row for vertical grids, or the row within a column for horizontal
        // ones.
        int column = position % this.spanCount;
        if (this.orientation == OrientationHelper.VERTICAL) {
            if (this.flagsSet) {
                if (this.startAligned) {
                    outRect.left = this.spacing - (column * this.spacing / this.spanCount);
                } else {
                    outRect.left = column * this.spacing / this.spanCount;
                }

                if (this.endAligned) {
                    outRect.right = (column + 1) * this.spacing / this.spanCount;
                } else {
                    outRect.right = this.spacing - ((column + 1) * this.spacing / this.spanCount);
                }

                // With topAligned, only the first row gets top spacing; otherwise every row except
                // the first does.
                if (this.topAligned) {
                    if (position < this.spanCount) {
                        outRect.top = this.spacing;
                    }
                } else if (position >= this.spanCount) {
                    outRect.top = this.spacing;
                }

                // bottomAligned adds spacing below every item, not just the last row.
                if (this.bottomAligned) {
                    outRect.bottom = this.spacing;
                }
            } else if (this.includeEdge) {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left offsets 30, 20, 10
                // and right offsets 10, 20, 30. Each inner gap is then 10+20 or 20+10 = 30, and
                // every item gives up 40 in total, so the widths stay equal.
                outRect.left = this.spacing - column * this.spacing / this.spanCount;
                outRect.right = (column + 1) * this.spacing / this.spanCount;
                // Only the first row gets a top offset while every row gets a bottom one, so rows
                // are separated by exactly one spacing.
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }

                outRect.bottom = this.spacing;
            } else {
                // For spacing 30 over 3 spans, columns 0, 1 and 2 get left offsets 0, 10, 20 and
                // right offsets 20, 10, 0. The outer edges stay flush, the inner gaps are 30 and
                // each item gives up 20.
                outRect.left = column * this.spacing / this.spanCount;
                outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
                // Every row after the first gets a top offset; the outer top and bottom stay
                // flush.
                if (position >= this.spanCount) {
                    outRect.top = this.spacing;
                }
            }
        } else if (this.flagsSet) {
            if (this.topAligned) {
                outRect.top = this.spacing - column * this.spacing / this.spanCount;
            } else {
                outRect.top = column * this.spacing / this.spanCount;
            }

            if (this.bottomAligned) {
                outRect.bottom = (column + 1) * this.spacing / this.spanCount;
            } else {
                outRect.bottom = this.spacing - ((column + 1) * this.spacing / this.spanCount);
            }

            if (this.startAligned) {
                if (position < this.spanCount) {
                    outRect.left = this.spacing;
                }
            } else if (position >= this.spanCount) {
                outRect.left = this.spacing;
            }

            if (this.endAligned) {
                outRect.right = this.spacing;
            }
        } else if (this.includeEdge) {
            // The same split as the vertical includeEdge case, applied to top and bottom.
            outRect.top = this.spacing - column * this.spacing / this.spanCount;
            outRect.bottom = (column + 1) * this.spacing / this.spanCount;
            if (position < this.spanCount) {
                outRect.left = this.spacing;
            }

            // Every column gets spacing on its right, and only the first column also gets it on
            // its left.
            outRect.right = this.spacing;
        } else {
            outRect.top = column * this.spacing / this.spanCount;
            outRect.bottom = this.spacing - (column + 1) * this.spacing / this.spanCount;
            if (position >= this.spanCount) {
                outRect.left = this.spacing;
            }
        }

    }
}
