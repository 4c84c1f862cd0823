/*
 * ScrollView meant to sit inside other scrolling containers. On touch down it asks every ancestor
 * up the parent chain not to intercept touches. On up or cancel it lets them intercept again. Both
 * requests happen only while its content is taller than the view itself. When maxHeight is set,
 * onMeasure caps the measured height at that value.
 */
package com.zendeza.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;

public class InnerScrollView extends ScrollView {
	private ArrayList<ScrollView> mScrollViewList = new ArrayList<ScrollView>();
	private int maxHeight = -1;

	public InnerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Passing false here makes setParentsScrollAble send true to
			// requestDisallowInterceptTouchEvent, because it inverts the flag.
			setParentsScrollAble(false);
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			setParentsScrollAble(true);
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void setParentsScrollAble(boolean flag) {
		// Heights are compared on every event, so when the content fits, parents keep their normal
		// scrolling.
		if (canScroll()) {
			ViewParent view = this.getParent();
			setParentScrollAble(view, !flag);
		}
	}

	/**
	 * Recurses up to the root; here flag true means ancestors must not intercept.
	 */
	private void setParentScrollAble(ViewParent view, boolean flag) {
		if (view instanceof ScrollView) {
			((ScrollView) view).requestDisallowInterceptTouchEvent(flag);
		}

		if (view instanceof HorizontalScrollView) {
			((HorizontalScrollView) view).requestDisallowInterceptTouchEvent(flag);
		}

		if (view instanceof InnerScrollView) {
			((ScrollView) view).requestDisallowInterceptTouchEvent(flag);
		}

		if (view instanceof FreeScrollView) {
			((FreeScrollView) view).requestDisallowInterceptTouchEvent(flag);
		}

		if (view.getParent() != null) {
			setParentScrollAble(view.getParent(), flag);
		}
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// maxHeight starts at -1, which keeps the parent's height spec until setMaxHeight is
		// called.
		heightMeasureSpec = maxHeight > -1 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setScrollView(ScrollView scrollView) {
		// Replaces whatever the list held with this one view.
		mScrollViewList.clear();
		mScrollViewList.add(scrollView);
	}

	public void setScrollView(ArrayList<ScrollView> scrollViewList) {
		// Keeps the caller's list itself, so later add or clear calls change that same list.
		mScrollViewList = scrollViewList;
	}

	public void clearScrollView(ArrayList<ScrollView> scrollViewList) {
		mScrollViewList.clear();
	}

	public void addScrollView(ScrollView scrollView) {
		mScrollViewList.add(scrollView);
	}

	private boolean canScroll() {
		// For a 500 px view with a 480 px child and 10 px top and bottom padding, 500 < 500 is
		// false, so the view counts as not scrollable.
		return getHeight() < getChildAt(0).getHeight() + getPaddingTop() + getPaddingBottom();
	}
}
