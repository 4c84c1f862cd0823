/*
 * Vertical ScrollView that drives two companion views. Its vertical scroll offset is copied onto a
 * connected ScrollView, whose own touches are consumed so it only follows this one. Each touch
 * event this view handles is also dispatched to a child HorizontalScrollView. While this view's
 * content or the child's content overflows, it asks ancestor scroll views not to intercept, from
 * touch down until up or cancel.
 */
package com.zendeza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class ScrollViewCatchTouch extends ScrollView {
	private ScrollView mConnectScrollView;
	private HorizontalScrollView mChildScrollView;

	public void setConnectScrollView(ScrollView scrollView) {
		// Returning true consumes every touch on the connected view, so it cannot be dragged on
		// its own.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		this.mConnectScrollView = scrollView;
	}

	public void setChildView(HorizontalScrollView scrollView) {
		this.mChildScrollView = scrollView;
	}

	public ScrollViewCatchTouch(Context context) {
		super(context);
	}

	public ScrollViewCatchTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewCatchTouch(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (mConnectScrollView != null) {
			// Only the vertical offset t is copied; the connected view is always held at x 0.
			mConnectScrollView.scrollTo(0, t);
		}


		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (canScrollV() || canScrollH()) {
				// false here means "disallow", because setParentScrollAble passes !flag on.
				setParentScrollAble(getParent(), false);
			}

			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			if (canScrollV() || canScrollH()) {
				setParentScrollAble(getParent(), true);
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Walks up to the root; only ScrollView ancestors, InnerScrollView among them, get the
	 * request, and HorizontalScrollView ancestors do not.
	 */
	private void setParentScrollAble(ViewParent view, boolean flag) {
		if (view instanceof ScrollView) {
			((ScrollView) view).requestDisallowInterceptTouchEvent(!flag);
		}

		if (view instanceof InnerScrollView) {
			((InnerScrollView) view).requestDisallowInterceptTouchEvent(!flag);
		}

		if (view.getParent() != null) {
			setParentScrollAble(view.getParent(), flag);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super handles the event first and its result is what is returned; the same event then
		// goes to the horizontal child, so that child also receives the drag.
		boolean handled = super.onTouchEvent(ev);

		if (mChildScrollView != null) {
			mChildScrollView.dispatchTouchEvent(ev);
		}

		return handled;
	}

	private boolean canScrollV() {
		boolean scroll = false;
		View view = getChildAt(0);
		if (view != null) {
			int height = view.getHeight();
			// For example, a 400 px view holding a 420 px child with no padding gives 400 < 420,
			// so it can scroll vertically.
			scroll = getHeight() < getPaddingTop() + height + getPaddingBottom();
		}

		return scroll;
	}

	/**
	 * Stays false when no child view has been set or the child has no content view.
	 */
	private boolean canScrollH() {
		boolean scroll = false;
		if (mChildScrollView != null) {
			View view = mChildScrollView.getChildAt(0);
			if (view != null) {
				int width = view.getWidth();
				scroll = mChildScrollView.getWidth() < mChildScrollView.getPaddingLeft() + width + mChildScrollView.getPaddingRight();
			}
		}

		return scroll;
	}
}
