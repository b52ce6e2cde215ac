/*
 * Pull-to-refresh comes from PullHeader, and this class calls refreshListener when the header
 * reports a release. The footer is added with the first load-more listener. When scrolling stops
 * with the last position showing, the footer swaps its text for a loading view and OnLoadMore
 * runs; onLoadMoreComplete swaps them back and removes the footer once everything has loaded.
 */
package com.dalmeza.guanker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalmeza.guanker.R;

/**
 * ListView with pull-to-refresh (header) and load-more (footer loadmore, added once a load-more
 * listener is set; loading starts when the list comes to rest on its last row).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private PullHeader header;
	private View footer, moreText, loading;
	private IOnRefreshListener refreshListener;
	private IOnLoadMoreListener loadMoreListener;
	/**
	 * True from the OnLoadMore call until onLoadMoreComplete, so a scroll stop while loading
	 * starts no second load.
	 */
	private boolean loadingMore;

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public interface IOnLoadMoreListener {
		void OnLoadMore();
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context);
		addHeaderView(header.view, null, false);
		// Inflated here but added only in setOnLoadMoreListener.
		footer = LayoutInflater.from(context).inflate(R.layout.loadmore, null);
		moreText = footer.findViewById(R.id.load_more_tv);
		loading = footer.findViewById(R.id.loading_layout);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
		// Adds the footer only the first time, so setting a listener again does not add a second
		// footer.
		if (loadMoreListener == null) {
			addFooterView(footer, null, false);
		}
		loadMoreListener = listener;
	}

	public void onRefreshComplete() {
		header.complete();
	}

	/** full: nothing is left to load, so the footer goes away. */
	public void onLoadMoreComplete(boolean full) {
		loadingMore = false;
		loading.setVisibility(View.GONE);
		moreText.setVisibility(View.VISIBLE);
		if (full) {
			// With no footer left, getFooterViewsCount() is 0 and onScrollStateChanged starts no
			// more loads.
			removeFooterView(footer);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refresh is possible only while position 0, the header, is visible and a listener is set.
		if (header.onTouch(ev, refreshListener != null && getFirstVisiblePosition() == 0)) {
			refreshListener.OnRefresh();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount() includes the header and the footer. Example: 10 items plus both gives 12, so
		// the last position is 11, which is the footer itself coming into view.
		if (scrollState == SCROLL_STATE_IDLE && !loadingMore && getFooterViewsCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			// The loading view stays up until the owner calls onLoadMoreComplete.
			moreText.setVisibility(View.GONE);
			loading.setVisibility(View.VISIBLE);
			loadMoreListener.OnLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
