/*
 * ListView whose header box grows by the finger's downward travel divided by PULL_RATIO while the
 * first row shows. Releasing it taller than the header content starts a refresh: the listener's
 * onRefresh runs and the box rests at content height until stopRefresh collapses it. Upward drag
 * at the last row adds up in mPullUp; releasing past PULL_LOAD_DELTA, or tapping the footer,
 * starts a load through startLoadMore, and stopLoadMore ends it. mLastY carries the previous
 * finger position from one touch event to the next, and the mRefreshing and mLoading flags keep a
 * second round from starting before the owner ends the current one.
 */
package com.dalmeza.guanker.tool;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeza.guanker.R;

/**
 * ListView with pull-down-to-refresh and pull-up (or tap the footer) to load more. The owner ends
 * each round with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Shared by the header and footer setters: READY means that letting go now would start the
	 * action, and LOADING means the action is running.
	 */
	private static final int NORMAL = 0, READY = 1, LOADING = 2;
	/** Finger travel per pixel of header. */
	private static final float PULL_RATIO = 1.8f;
	/** Upward drag at the bottom, in pixels, that arms load-more. */
	private static final int PULL_LOAD_DELTA = 50;

	private IXListViewListener mListener;
	private View mHeaderBox, mArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Header box height above which a release arms refresh, and the height at which the box rests
	 * while refreshing.
	 */
	private int mHeaderContentHeight;
	private View mFooterContent, mFooterLoad;
	private TextView mFooterHint;
	/**
	 * mPullLoad is set by setPullLoadEnable; mLoading and mRefreshing are true from the start of a
	 * round until stopLoadMore or stopRefresh.
	 */
	private boolean mRefreshing, mLoading, mPullLoad;
	/**
	 * -1 means there is no previous position, so the first move after a release counts a delta of
	 * 0.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag in pixels gathered while the last row shows; it never goes below 0 and is reset
	 * on every release.
	 */
	private float mPullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		View content = header.findViewById(R.id.xlistview_header_content);
		// The box that wraps the content is what gets resized, so the content keeps the fixed
		// height read on the next line.
		mHeaderBox = (View) content.getParent();
		mHeaderContentHeight = content.getLayoutParams().height;
		mArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added as not selectable, so a tap on the header is not handled as a tap on a list item.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterLoad = footer.findViewById(R.id.xlistview_footer_load);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden until the owner enables load-more.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** Shows or hides the "load more" footer. */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Also clears any READY or LOADING look that the footer had.
		setFooterState(NORMAL);
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderState(NORMAL);
			// Collapses the header from its resting height back to 0.
			animateHeader(0);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			setFooterState(NORMAL);
		}
	}

	/** Text shown after "last updated" in the header. */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with the previous raw y at 500 and the current one at 536, deltaY is 36 and
			// the header grows by 36 / 1.8 = 20 pixels.
			float deltaY = mLastY == -1 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderBox.getLayoutParams().height;
			// An open header also takes upward moves, so the user can push it shut before the list
			// itself scrolls.
			if (getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (height + deltaY / PULL_RATIO));
				if (!mRefreshing) {
					// While a refresh runs the header keeps its loading look, whatever the height.
					setHeaderState(mHeaderBox.getLayoutParams().height > mHeaderContentHeight ? READY : NORMAL);
				}
				// Pins the list to its top and consumes the event, so ListView does not scroll
				// during the pull.
				setSelection(0);
				return true;
			}
			if (mPullLoad && !mLoading && getLastVisiblePosition() == getCount() - 1) {
				// deltaY is negative when the finger moves up. Example: moving up 30 and then 25
				// more gives 55, which is over 50, so the footer shows READY; a downward move
				// lowers the sum.
				mPullUp = Math.max(0, mPullUp - deltaY);
				setFooterState(mPullUp > PULL_LOAD_DELTA ? READY : NORMAL);
			}
			break;
		// Reached for every action other than DOWN and MOVE, including UP and CANCEL.
		default:
			mLastY = -1;
			if (mHeaderBox.getLayoutParams().height > 0) {
				if (!mRefreshing && mHeaderBox.getLayoutParams().height > mHeaderContentHeight) {
					mRefreshing = true;
					setHeaderState(LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// Settles the box at content height when a refresh is running, whether it began
				// now or earlier, and at 0 otherwise.
				animateHeader(mRefreshing ? mHeaderContentHeight : 0);
			}
			if (mPullUp > PULL_LOAD_DELTA) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		// The event still goes to ListView, so normal scrolling and item taps work.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Guards both entry points, the footer tap and the pull release, against a disabled footer
		// and against a second call while loading.
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		setFooterState(LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Clamps at 0, since an upward drag can make the computed height negative.
		mHeaderBox.getLayoutParams().height = Math.max(0, height);
		mHeaderBox.requestLayout();
	}

	private void animateHeader(int to) {
		// Starts from the current height, so a release in mid-pull animates from wherever the box
		// is, over 250 ms.
		ValueAnimator a = ValueAnimator.ofInt(mHeaderBox.getLayoutParams().height, to);
		a.setDuration(250);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderHeight((Integer) animation.getAnimatedValue());
			}
		});
		a.start();
	}

	private void setHeaderState(int state) {
		mArrow.setVisibility(state == LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns over when a release would trigger a refresh.
		mArrow.setRotation(state == READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == NORMAL ? R.string.xlistview_header_hint_normal
				: state == READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		mFooterLoad.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == LOADING ? View.GONE : View.VISIBLE);
		// In LOADING the hint is hidden, so only NORMAL and READY need a text.
		mFooterHint.setText(state == READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
