/*
 * The PullHeader decides from the touch stream when a refresh starts, and this class then calls
 * the listener; onRefreshComplete sets the header back to rest. The scroll callback keeps the
 * button's visibility in line with the first visible position.
 */
package com.dalmeza.guanker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView with a pull-to-refresh header as its only own header (position 0), and an optional
 * back-to-top button that shows while the list is scrolled away from its top.
 */
public class MyListView_to extends ListView implements AbsListView.OnScrollListener {
	private PullHeader header;
	private OnRefreshListener refreshListener;
	private ImageView im;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView_to(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
		// Added as not selectable, so position 0 is always the header and is never handled as an
		// item tap.
		addHeaderView(header.view, null, false);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		header.complete();
	}

	public void setIm(ImageView im) {
		this.im = im;
		// Matches the button to the current scroll at once, without waiting for the next scroll
		// callback.
		im.setVisibility(getFirstVisiblePosition() > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Position 0 is the header, so a pull counts only while the header row shows and a
		// listener is set; true means the user released far enough.
		if (header.onTouch(ev, refreshListener != null && getFirstVisiblePosition() == 0)) {
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (im != null) {
			// firstVisibleItem is above 0 once the header has scrolled off the top.
			im.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
