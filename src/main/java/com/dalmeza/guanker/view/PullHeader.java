package com.dalmeza.guanker.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeza.guanker.R;

import java.util.Date;

/**
 * Pull-to-refresh header (layout head) shared by MyListView_to, MyGridView and RefreshListView.
 * It is hidden by a negative top padding and follows a third of the finger's pull.
 */
class PullHeader {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private static final int RATIO = 3;
	final View view;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView tips, updated;
	private int height;
	private int state;
	private float startY = -1;

	PullHeader(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrow = (ImageView) view.findViewById(R.id.head_arrowImageView);
		progress = (ProgressBar) view.findViewById(R.id.head_progressBar);
		tips = (TextView) view.findViewById(R.id.head_tipsTextView);
		updated = (TextView) view.findViewById(R.id.head_lastUpdatedTextView);
		view.measure(0, 0);
		height = view.getMeasuredHeight();
		setState(DONE);
	}

	/**
	 * atTop: the owner shows its first row and may refresh. Returns true when the user let go
	 * far enough down; the header then stays in the refreshing state until complete().
	 */
	boolean onTouch(MotionEvent ev, boolean atTop) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop ? ev.getRawY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (state == DONE && (startY < 0 || !atTop)) {
				startY = atTop ? ev.getRawY() : -1;
				break;
			}
			int dy = (int) (ev.getRawY() - startY) / RATIO;
			if (dy <= 0) {
				setState(DONE);
			} else {
				view.setPadding(0, dy - height, 0, 0);
				setState(dy >= height ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE) {
				setState(REFRESHING);
				return true;
			}
			if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		return false;
	}

	void complete() {
		updated.setText(view.getContext().getString(R.string.head_wb) + " "
				+ DateFormat.format("MM-dd kk:mm", new Date()));
		setState(DONE);
	}

	private void setState(int s) {
		state = s;
		arrow.setVisibility(s == PULL || s == RELEASE ? View.VISIBLE : View.GONE);
		arrow.setRotation(s == RELEASE ? 180 : 0);
		progress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(s == RELEASE ? R.string.head_sc : s == REFRESHING ? R.string.head_zz : R.string.head_xl);
		if (s == DONE) {
			view.setPadding(0, -height, 0, 0);
		} else if (s == REFRESHING) {
			view.setPadding(0, 0, 0, 0);
		}
	}
}
