/*
 * ViewPager whose touch paging can be switched off with setScrollble. When paging is off, the
 * pager stops intercepting, so children still get their touches, and it consumes any touch that
 * reaches it, so no swipe moves the pages.
 */
package com.melnodex.duoduocartoon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 是否支持滚动的ViewPager
 *
 */
public class CustViewPager extends ViewPager {

	private boolean scrollable = true;

	public CustViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustViewPager(Context context) {
		super(context);
	}

	/**
	 * 获取是否支持滚动
	 */
	public boolean isScrollable() {
		return scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollable) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scrollable) {
			return super.onTouchEvent(ev);
		}
		// Returning true swallows the gesture instead of handing it back to the parent.
		// Programmatic setCurrentItem is not affected by either override.
		return true;
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		super.setOffscreenPageLimit(limit);
	}

	/**
	 * 设置是否滚动
	 *
	 * @param scrollable
	 *            true支持滚动默认是true
	 */
	public void setScrollble(boolean scrollable) {
		this.scrollable = scrollable;
	}

}
