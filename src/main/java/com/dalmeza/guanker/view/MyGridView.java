package com.dalmeza.guanker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * GridView with a pull-to-refresh header that the caller places above it (getView()); pulling
 * down while the grid shows its first row opens the header and, released far enough, refreshes.
 */
public class MyGridView extends GridView {
	private PullHeader header;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
	}

	public View getView() {
		return header.view;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		header.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean atTop = getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
		if (header.onTouch(ev, refreshListener != null && atTop)) {
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
