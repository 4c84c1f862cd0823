/*
 * Wraps the platform horizontal scroll view so its elastic over-scroll can be switched on or off.
 * setFlexible records the choice and sets the matching over-scroll mode. overScrollBy then passes
 * the platform either a fixed horizontal limit or zero, and leaves the vertical limit as given.
 */
package com.zendeza.thirdparty.software.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal scroll view whose elastic over-scroll can be turned on or off.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {
	private static final int MAX_OVER_SCROLL_X = 100;
	/**
	 * Starts true, so a new view allows horizontal over-scroll of up to MAX_OVER_SCROLL_X pixels
	 * until setFlexible(false) is called. The over-scroll mode starts as the platform sets it,
	 * because only setFlexible changes it.
	 */
	private boolean isFlexible = true;

	public HorizontalScrollView(Context context) {
		super(context);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlexible(boolean flexible) {
		isFlexible = flexible;
		setOverScrollMode(flexible ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// The caller's horizontal limit is always replaced: 100 when flexible and 0 otherwise, so
		// a non-flexible view stops exactly at its edges.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				isFlexible ? MAX_OVER_SCROLL_X : 0, maxOverScrollY, isTouchEvent);
	}
}
