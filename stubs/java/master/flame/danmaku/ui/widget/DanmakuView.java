// Stand-in for DanmakuFlameMaster's DanmakuView (old API): a plain View that scrolls the added texts right to left.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.AndroidDisplayer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

	/** Time an item takes to cross the view. */
	private static final long DURATION_MS = 3800;

	private final DrawHandler mHandler = new DrawHandler();
	private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();
	// order of adding, which picks the item's line
	private final Map<BaseDanmaku, Integer> mSeq = new IdentityHashMap<BaseDanmaku, Integer>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mNextSeq;
	private boolean mPrepared;
	private boolean mShown = true;
	private boolean mShowFps;
	private long mLastDrawUptime;

	public DanmakuView(Context context) {
		super(context);
	}

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallback(DrawHandler.Callback callback) {
		mHandler.setCallback(callback);
	}

	/** Parses the parser's items at once and then reports prepared() to the callback. */
	public void prepare(BaseDanmakuParser parser) {
		// This stub parses and calls prepared() synchronously on the caller's thread, while the
		// library's view prepares through its DrawHandler on a separate looper thread.
		parser.setDisplayer(new AndroidDisplayer(getResources().getDisplayMetrics().density));
		for (BaseDanmaku item : parser.getDanmakus().getItems()) {
			addDanmaku(item);
		}
		mPrepared = true;
		mHandler.notifyPrepared();
	}

	public boolean isPrepared() {
		return mPrepared;
	}

	public void start() {
		mHandler.start();
		invalidate();
	}

	public void pause() {
		mHandler.pause();
	}

	public void resume() {
		mHandler.resume();
		invalidate();
	}

	public void release() {
		mHandler.quit();
		mItems.clear();
		mSeq.clear();
		mPrepared = false;
		invalidate();
	}

	public void show() {
		mShown = true;
		invalidate();
	}

	public void hide() {
		mShown = false;
		invalidate();
	}

	public void showFPS(boolean show) {
		mShowFps = show;
	}

	public void enableDanmakuDrawingCache(boolean enable) {
		setDrawingCacheEnabled(enable);
	}

	public long getCurrentTime() {
		return mHandler.getCurrentTime();
	}

	/** With duplicate merging on, a text that is still on its way is not added again. */
	public void addDanmaku(BaseDanmaku item) {
		if (DanmakuGlobalConfig.DEFAULT.duplicateMergingEnabled) {
			for (BaseDanmaku old : mItems) {
				if (old.text != null && old.text.equals(item.text)) {
					return;
				}
			}
		}
		mItems.add(item);
		mSeq.put(item, mNextSeq++);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = mHandler.updateTimer();
		if (!mShown || !mHandler.isRunning()) {
			return;
		}
		DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
		if (config.danmakuStyle == DanmakuGlobalConfig.DANMAKU_STYLE_SHADOW && config.danmakuStyleValue > 0) {
			mPaint.setShadowLayer(config.danmakuStyleValue, 0, 0, Color.BLACK);
		} else {
			mPaint.clearShadowLayer();
		}
		int width = getWidth();
		int drawn = 0;
		for (Iterator<BaseDanmaku> it = mItems.iterator(); it.hasNext();) {
			BaseDanmaku item = it.next();
			if (item.time > now) {
				continue;
			}
			mPaint.setTextSize(item.textSize);
			mPaint.setColor(item.textColor);
			float textWidth = mPaint.measureText(item.text) + 2 * item.padding;
			float x = width - (width + textWidth) * (now - item.time) / DURATION_MS;
			if (x + textWidth < 0) {
				it.remove();
				mSeq.remove(item);
				continue;
			}
			if (config.maximumVisibleSizeInScreen > 0 && drawn >= config.maximumVisibleSizeInScreen
					&& item.priority == 0) {
				continue;
			}
			float lineHeight = item.textSize * 1.2f + 2 * item.padding;
			int lines = Math.max(1, (int) (getHeight() / lineHeight));
			// This stub picks the line as the adding order modulo the line count, so texts on one
			// line can overlap, while the library places items so that they avoid collisions.
			float y = (mSeq.get(item) % lines) * lineHeight + item.padding + item.textSize;
			canvas.drawText(item.text, x + item.padding, y, mPaint);
			drawn++;
		}
		if (mShowFps) {
			long uptime = SystemClock.uptimeMillis();
			long frame = uptime - mLastDrawUptime;
			mLastDrawUptime = uptime;
			mPaint.clearShadowLayer();
			mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
			mPaint.setColor(Color.GREEN);
			canvas.drawText(String.format("FPS: %.1f", frame > 0 ? 1000f / frame : 0f), 4,
					getHeight() - 4, mPaint);
		}
		if (!mItems.isEmpty()) {
			postInvalidateOnAnimation();
		}
	}
}
