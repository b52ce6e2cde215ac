/*
 * Draws a scrollable time axis for camera history playback and turns horizontal drags into a
 * playback time. setProgress anchors drawing at the whole hour containing the progress and shifts
 * the axis so that time sits under the centre pointer. onDraw then paints ticks, HH:mm labels and
 * event spans, all offset by mMoveX. During a drag mMoveX follows the finger from mOldMoveX, and
 * resetCalender commits that offset into mProgress, so the two always move together. onTouchEvent
 * ignores touches until setEvents has run, and while the view is disabled, which setEvents does
 * for a null or empty list.
 */
package com.elsafen.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dalmeza.guanker.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class CameraHistorySeekBar extends View {
	private static final int TOP_BG_COLOR = 0x7f000000;
	private static final int BUTTOM_BG_COLOR = 0xff1f1f1f;
	private static final int PROGRESS_COLOR = 0xffeb2d0e;
	private static final int LINE_COLOR = 0xff191919;
	private static final int BIG_SCALE_HEIGHT = 50;
	/**
	 * Small ticks run from BUTTOM_MARGIN below the top to this distance above the bottom.
	 */
	private static final int SMALL_SCALE_DIFF_HEIGHT = 60;
	private static final int BUTTOM_MARGIN = 60;
	// 刻度线宽度
	private static final int SMALL_SCALE_WIDTH = 2;
	// 进度条宽度6px
	private static final int PROGRESS_WDITH = 6;
	// 提示线宽度3px
	private static final int LINE_HEIGHT = 3;
	// 一个小时的毫秒数
	private static final long ONE_HOUR = 3600000;
	private static final long HALF_HOUR = ONE_HOUR / 2;
	
	/**
	 * The mode picks which screen edge sets the axis width and how many half-hour intervals fit:
	 * V_MODE uses the short edge and 4, H_MODE the long edge and 7.
	 */
	public static final int H_MODE = 0x00000001;
	public static final int V_MODE = 0x00000000;

	/**
	 * Same bit layout as MotionEvent's pointer index; onSecondaryPointerUp uses it to get the
	 * lifted pointer's index from getAction().
	 */
	public static final int ACTION_POINTER_INDEX_SHIFT = 8;
	public static final int ACTION_POINTER_INDEX_MASK = 0x0000ff00;
	public static final int ACTION_POINTER_UP = 6;
	
	/**
	 * 字体尺寸
	 */
	private float FONT_SIZE = 30.0f;
	private int ONE_BIG_SCALE_TIME = 10;
	/**
	 * 显示大刻度线的个数
	 */
	private int bigScaleCount = 4;
	/**
	 * Small ticks per half-hour interval, so each small tick marks 6 minutes.
	 */
	private int smallScaleCount = 5;
	private int totalSmallScaleCount;

	/**
	 * 绘制进度的移动值
	 */
	private float mMoveX;

	/**
	 * 进度条是否正在拖动中
	 */
	private boolean mIsViewDraging;
	private OnProgressChangeListener progresslistener;

	// The ‘active pointer’
	// is the one currently moving our object.
	private int mActivePointerId;

	/** 按下时触点的X坐标 */
	private float mDownMotionX;

	private Drawable centerProgressImage;
	private int mCenterProgressWidth;
	private Drawable bgImage;
	private Drawable eventImage;
	private int mWidgetWidth;

	private List<Event> mEvents;
	/**
	 * Milliseconds per pixel; V_MODE on a 1080 px short edge gives 1,800,000 × 4 / 1080 ≈ 6667 ms.
	 */
	private double mOnePointTime;
	/**
	 * mMoveX at the start of the current drag; the drag distance is added to it, and resetCalender
	 * moves it up to mMoveX on commit.
	 */
	private float mOldMoveX;
	/**
	 * Whole hour containing the last setProgress value; big tick i stands for this time plus i
	 * half-hours.
	 */
	private long mStartDrawTime;
	/**
	 * Time under the centre pointer as of the last commit; live drag times are derived from it
	 * without changing it.
	 */
	private long mProgress;
	private double mTotalTime;
	private int mScaledTouchSlop;
	
	private int mode;
	private int mFontColor;
	private int mEventColor;
	/**
	 * Pixels per second: 1080 px / 7200 s = 0.15 in the V_MODE example.
	 */
	private float mOneSecondWidth;
	/**
	 * Wall-clock time taken at touch down; plus mlTimeSpanWithDevice it is the latest time a drag
	 * may reach.
	 */
	private long now;

	private boolean isMoveable = false;

	private long mDownTime;
	private float mMoveProgress = 0.0f;
	private long mlTimeSpanWithDevice = 0;

	private void init() {
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mScaledTouchSlop = configuration.getScaledTouchSlop();

		centerProgressImage = getResources().getDrawable(R.drawable.camera_pointer);
		mCenterProgressWidth = centerProgressImage.getMinimumWidth();
		bgImage = getResources().getDrawable(R.drawable.time_axis_bg);
		eventImage = getResources().getDrawable(R.drawable.camera_time_axis);
		mFontColor = 0xff585858;
		mEventColor = Color.argb(0x7f, 0xd1, 0x34, 0x51);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int winWidth = wm.getDefaultDisplay().getWidth();
		int winHeigth = wm.getDefaultDisplay().getHeight();
		
		// 保证 winWidth 为短边，winHeigth 为长边
		if (winWidth > winHeigth) {
			// Swaps without a temporary: a becomes a+b, b becomes (a+b)-b, then a becomes (a+b)-b.
			winWidth += winHeigth;
			winHeigth = winWidth - winHeigth;
			winWidth = winWidth - winHeigth;
		}
		
		// Relies on mode already being set, which is why the constructor assigns it before calling
		// init.
		if (mode == V_MODE) {
			bigScaleCount = 4;
			mWidgetWidth = winWidth;
		} else if (mode == H_MODE) {
			bigScaleCount = 7;
			mWidgetWidth = winHeigth;
		}
		totalSmallScaleCount = bigScaleCount * smallScaleCount;
		this.mOnePointTime = (double) HALF_HOUR * bigScaleCount / mWidgetWidth;
		this.mOneSecondWidth = (float) (mWidgetWidth * 1.0 / (HALF_HOUR
				* bigScaleCount / 1000));
		// Visible span in milliseconds: 4 half-hours, or 2 hours, in V_MODE and 3.5 hours in
		// H_MODE.
		this.mTotalTime = mOnePointTime * mWidgetWidth;
	}

	public CameraHistorySeekBar(Context context, int mode) {
		super(context);
		this.mode = mode;
		init();
	}

	private final void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() & ACTION_POINTER_INDEX_MASK) >> ACTION_POINTER_INDEX_SHIFT;

		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == mActivePointerId) {
			// This was our active pointer going up.
			// Choose a new active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			// Commits the drag so far, so the surviving pointer continues from its own position
			// without the axis jumping.
			resetCalender(mMoveX - mOldMoveX);
			mDownMotionX = ev.getX(newPointerIndex);
			mActivePointerId = ev.getPointerId(newPointerIndex);
		}
	}

	/**
	 * get the time corresponding to the progress value
	 * 
	 * @return
	 */
	public long getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Order matters: each layer paints over the previous one, so event spans cover the ticks
		// and the pointer stays on top.
		drawBG(canvas);
		drawSmallScale(canvas);
		drawBigScale(canvas);
		drawEvents(canvas);
		drawCenterProgress(canvas);
	}

	private void drawEvents(Canvas canvas) {
		if(mEvents == null) {
			return ;
		}
		for (Event event : mEvents) {
			drawEvent(canvas, event);
		}
	}
	
	
	private void drawEvent(Canvas canvas, Event mEvent) {
		long startTime = mEvent.startTime;
		long endTime = mEvent.endTime;
		startTime = startTime - mStartDrawTime;
		endTime = endTime - mStartDrawTime;
		// Converts an event time to x: e.g. 15 minutes after mStartDrawTime is 900 s × 0.15 = 135
		// px right of the hour tick.
		int startPostion = (int) (startTime * 1.0f / 1000 * mOneSecondWidth + mMoveX);
		int endPostion = (int) (endTime * 1.0f / 1000 * mOneSecondWidth + mMoveX);
		// Skips spans with both ends off the same side; a span crossing an edge is still drawn.
		if ((startPostion < 0 && endPostion < 0)
				|| (startPostion > this.getWidth() && endPostion > this
						.getWidth())) {
			return;
		}
		int top = 0;
		int buttom = getHeight();
		Rect eventRect = new Rect(startPostion, top, endPostion, buttom);
		eventImage.setBounds(eventRect);
		eventImage.draw(canvas);
	}

	private void drawBigScale(Canvas canvas) {
		// Tick spacing uses getWidth() while mOneSecondWidth uses mWidgetWidth, so ticks and event
		// spans line up only when the view is as wide as that screen edge.
		float bigWidth = (float) getWidth() / bigScaleCount;
		
		Paint paint = this.paint;
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(FONT_SIZE);
		
		int fontHeight = getFontHeight();
		float moveX = mMoveX;
		
		paint.setAntiAlias(true);
		// Starts one screen width of ticks left of the drag-start position and covers three
		// widths, so ticks remain during a drag of up to a screen width either way.
		int ifirst = (int) (-mOldMoveX / bigWidth);
		ifirst -= bigScaleCount;
		for (int i = ifirst; i <= bigScaleCount * 3 + ifirst; i++) {
			float left = i * bigWidth + moveX;
			float right = left + SMALL_SCALE_WIDTH;
			float bottom = getHeight();

			String str = null;

			// Ticks left of the view are skipped; since x grows with i, the first tick past the
			// right edge ends the loop.
			if (left < 0) {
				continue;
			} else if (right > getWidth()) {
				return;
			}
			RectF rect = new RectF(left, 10, right, bottom);
			paint.setColor(LINE_COLOR);
			canvas.drawRect(rect, paint);

			GregorianCalendar c = new GregorianCalendar();
			long timeInMillis ;
			// Label time is counted from the hour anchor, not from the tick's position, so labels
			// stay fixed to their ticks while the axis scrolls.
			timeInMillis = mStartDrawTime + i * HALF_HOUR  ;
			c.setTimeInMillis(timeInMillis);
			int hour = c.get(GregorianCalendar.HOUR_OF_DAY);
			int minute = c.get(GregorianCalendar.MINUTE);
			str = "";
			// Zero-pads both fields, so 9:05 prints as "09:05".
			if(hour < 10) {
				str += "0" ;
			} 
			str += hour ;
			str += ":" ;
			if(minute < 10) {
				str += "0" ;
			} 
			str += minute ;
            
			int fontWidth = getStringWidth(str);
			paint.setColor(mFontColor);
			// Label sits 10 px right of its tick and 10 px above the bottom edge.
			canvas.drawText(str, i * bigWidth + moveX + 10, getBaseLine() - 10, paint);
		}
	}

	private void drawSmallScale(Canvas canvas) {
		float smallWidth = (float) getWidth() / totalSmallScaleCount;
		float moveX = mMoveX;
		int ifirst = (int) (-mOldMoveX / smallWidth);
		ifirst -= totalSmallScaleCount;
		for (int i = ifirst; i <= totalSmallScaleCount * 3 + ifirst; i++) {
			float left = i * smallWidth + moveX;
			float right = left + SMALL_SCALE_WIDTH;
			float top = BUTTOM_MARGIN ;
			float bottom = getHeight() - SMALL_SCALE_DIFF_HEIGHT;

			if (left < 0) {
				continue;
			} else if (right > getWidth()) {
				return;
			}
			RectF rect = new RectF(left, top, right, bottom);

			Paint paint = this.paint;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(LINE_COLOR);
			paint.setAntiAlias(true);
			canvas.drawRect(rect, paint);
		}
	}

	private void drawBG(Canvas canvas) {
		bgImage.setBounds(0, 0, getWidth(), getHeight());
		bgImage.draw(canvas);
	}

	public void setProgress(long progress) {
		//设置开始绘制的时间
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeInMillis(progress);
		// Flooring to the hour gives the anchor that tick times and event positions are measured
		// from.
		c.set(GregorianCalendar.MINUTE, 0);
		c.set(GregorianCalendar.SECOND, 0);
		c.set(GregorianCalendar.MILLISECOND, 0);
		mProgress = progress ;
		mStartDrawTime = c.getTimeInMillis() ;
		// Places the progress time at the centre: 10:15 in V_MODE gives (3,600,000 − 900,000) ms =
		// 2700 s × 0.15 = 405 px for the 10:00 tick, putting 10:15 at 540, half of 1080.
		mMoveX = (int) (HALF_HOUR * bigScaleCount / 2 
				- ( mProgress - mStartDrawTime)) / 1000 * mOneSecondWidth;
		mOldMoveX = mMoveX ;
		final long time = progress ;
		// Posted to the main looper, so the listener runs on the UI thread after this method
		// returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (progresslistener != null) {
					progresslistener.onProgressChanging(time);
				}
			}
		});
		invalidate();
	}

	private int getBaseLine() {
		return getHeight();
	}

	private int getFontHeight() {
		Paint pt = new Paint();
		pt.setTextSize(FONT_SIZE);
		Paint.FontMetrics fm = pt.getFontMetrics();
		// Height from the top of the tallest glyph to the descent, rounded up, plus 2 px.
		return (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	private int getStringWidth(String text) {
		return (int) paint.measureText(text);
	}

	private void drawCenterProgress(Canvas canvas) {
		// The pointer image is centred horizontally and spans the full height; it marks the
		// mProgress position.
		Rect centerProgressRect = new Rect(this.getWidth() / 2
				- mCenterProgressWidth / 2, 0, this.getWidth() / 2
				+ mCenterProgressWidth / 2, this.getBaseLine());// 中心绘制进度容器
		centerProgressImage.setBounds(centerProgressRect);
		centerProgressImage.draw(canvas);
	}

	public interface OnProgressChangeListener {
		void onProgressChanged(long progress, long mTimeSpanWithDevice);

		void onDragingStateChanged(boolean isDraging);
		
		void onProgressChanging(long currentTime);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// isMoveable is set by setEvents, and setEvents disables the view for a null or empty
		// list.
		if (!isEnabled() || !isMoveable)
			return false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Takes the newest pointer as the active one.
			final int index = event.getPointerCount() - 1;
			// Remember where the motion event started
			mActivePointerId = event.getPointerId(index);
			final int x = event.findPointerIndex(mActivePointerId);
			mDownMotionX = event.getX(x);
			now = new Date().getTime();
			onStartViewTouch();
			attemptClaimDrag();// 开始不允许拦截触屏事件
			break;
		}
		case MotionEvent.ACTION_MOVE:
			if (mIsViewDraging) {
				// findPointerIndex returns -1 once the active pointer is gone, making getX throw;
				// the catch drops that move.
				try {
					float diff = event.getX(event.findPointerIndex(mActivePointerId))
							- mDownMotionX;
					mMoveX = mOldMoveX + diff;
					invalidate();
					onStartViewTouch();
					attemptClaimDrag();
					if (progresslistener != null) {
						// Dragging right moves back in time: 100 px at ≈6667 ms/px gives a time
						// about 11 minutes earlier.
						long time = mProgress - (long) (diff * mOnePointTime) ;
						// Live times past the allowed latest time are not reported, though the
						// axis still moves.
						if(time <= now + mlTimeSpanWithDevice) {
							progresslistener.onProgressChanging(time) ;
						}
					}
				} catch (Exception e) {
					// 忽略无效的触点索引
				}
			}
			break;

		case MotionEvent.ACTION_UP: {
			if (mIsViewDraging) {
				onStopViewTouch();
				
				float diff = event.getX(event.findPointerIndex(mActivePointerId))
						- mDownMotionX;
				// Beyond the latest allowed time, setProgress re-centres the axis on that limit
				// instead of committing the drag.
				if (mProgress - (long) (diff * mOnePointTime) > now + mlTimeSpanWithDevice) {
					setProgress(now + mlTimeSpanWithDevice);
				} else {
					resetCalender(diff);
				}

				if (progresslistener != null) {
					progresslistener.onProgressChanged(getProgress(), mlTimeSpanWithDevice);
				}
			}
			invalidate();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			final int index = event.getPointerCount() - 1;
			// A new pointer takes over the drag, measured from its own position, so the drag so
			// far is committed first.
			resetCalender(mMoveX - mOldMoveX);
			mDownMotionX = event.getX(index);
			mActivePointerId = event.getPointerId(index);
			invalidate();
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(event);
			invalidate();
			break;
		}

		return true;
	}

	private void onStopViewTouch() {
		mIsViewDraging = false;
		if (progresslistener != null) {
			progresslistener.onDragingStateChanged(mIsViewDraging);
		}
	}

	private void onStartViewTouch() {
		mIsViewDraging = true;
		if (progresslistener != null) {
			progresslistener.onDragingStateChanged(mIsViewDraging);
		}
	}

	private void attemptClaimDrag() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	public void updateTimeSpanWithDevice(long timeSpanWithDevice) {
		// Zero or negative values are ignored, keeping the previous offset.
		if (timeSpanWithDevice > 0) {
			this.mlTimeSpanWithDevice = timeSpanWithDevice;
		}
	}

	/**
	 * drawEvent reads only startTime and endTime, in the same millisecond clock as progress.
	 */
	public static class Event implements Serializable {
		private static final long serialVersionUID = 1L;
		public long startTime;
		public long endTime;
		public String fileName;
		public String type;
		public String fileUrl;
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.progresslistener = listener;
	}

	public void setEvents(List<Event> events) {
		if (events != null && events.size() > 0) {
			// The list is copied, so later changes to the caller's list do not affect drawing.
			mEvents = new ArrayList<Event>(events);
			setEnabled(true);
		} else {
			mEvents = null;
			setEnabled(false);
		}

		this.isMoveable = true;
		invalidate();
	}

	private void resetCalender(float diff) {
		mOldMoveX = mMoveX;
		// Subtracts the drag in time: positive diff, a rightward drag, makes mProgress earlier.
		mProgress = (long) (mProgress - (diff * mOnePointTime));
	}
}
