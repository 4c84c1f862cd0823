/*
 * Scrolls its first child in both directions by following a finger drag. measureChildWithMargins
 * lets the child take its own unbounded size. onTouchEvent turns each move into a scrollTo,
 * clamped to the part of the child that lies outside this view. The last touch point is kept
 * between events, so each move scrolls by the distance since the previous event.
 */
package com.zendeza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A container that scrolls its content in both directions as it is dragged.
 */
public class FreeScrollView extends FrameLayout {
	private float mLastX, mLastY;

	public FreeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		// the content keeps its own size in both directions
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mLastY = ev.getY();
			// Returning true on the down event claims the gesture; without it the following move
			// events would not reach this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 0) {
				int maxX = Math.max(0, getChildAt(0).getWidth() - getWidth());
				int maxY = Math.max(0, getChildAt(0).getHeight() - getHeight());
				// For example, scrolled to 50 with the last x at 200 and the finger now at 180
				// gives 50 + 200 − 180 = 70, which is then kept within 0..maxX. A child narrower
				// than this view gives maxX 0, so it never scrolls sideways.
				int x = (int) Math.min(maxX, Math.max(0, getScrollX() + mLastX - ev.getX()));
				int y = (int) Math.min(maxY, Math.max(0, getScrollY() + mLastY - ev.getY()));
				scrollTo(x, y);
			}
			// Updated even when there is no child, so the next move is measured from this point
			// rather than from an older one.
			mLastX = ev.getX();
			mLastY = ev.getY();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
