/*
 * ViewPager that stretches its page-change animation and guards its touch handling. On
 * construction it uses reflection to put a DurationScroller into a ViewPager field. From then on,
 * every startScroll has its duration multiplied by a factor, which is 4 unless
 * setScrollDurationFactor changes it. Both touch overrides refuse events while there is nothing to
 * page, and they treat an IndexOutOfBoundsException from the base class as an unhandled event.
 */
package com.melnodex.duoduocartoon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ScrollerViewPager extends ViewPager {
    private DurationScroller scroller = null;

    public ScrollerViewPager(Context context) {
        super(context);
        initScroller();
    }

    public ScrollerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            // The declared field "j" receives the new scroller, and the static field "s0" supplies
            // the value cast to Interpolator. If either lookup fails, scroller stays null.
            Field mScroller = ViewPager.class.getDeclaredField("j");
            mScroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("s0");
            interpolator.setAccessible(true);

            scroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
            mScroller.set(this, scroller);
        } catch (Exception e) {
            // keep the default scroller if the fields cannot be replaced
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            // Does nothing when the scroller was never created.
            scroller.setDurationFactor(scrollFactor);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // A missing or empty adapter, or a pager at item 0 with no child views yet, reports
            // the event as not handled.
            if (getAdapter() == null || getAdapter().getCount() == 0)
                return false;
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;
            return super.onInterceptTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if (getAdapter() == null || getAdapter().getCount() == 0)
                return false;
            if (getCurrentItem() == 0 && getChildCount() == 0)
                return false;
            return super.onTouchEvent(ev);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    public class DurationScroller extends Scroller {

        private double durationFactor = 4;// default value

        public DurationScroller(Context context) {
            super(context);
        }

        public void setDurationFactor(double scrollFactor) {
            durationFactor = scrollFactor;
        }

        @SuppressLint("NewApi")
        public DurationScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // A factor of 4 turns 200 ms into 800 ms. The cast truncates, so a factor of 1.5 turns
            // 333 into 499.
            super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
        }

    }
}
