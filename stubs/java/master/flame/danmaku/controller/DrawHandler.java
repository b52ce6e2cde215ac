// Stand-in for DanmakuFlameMaster's DrawHandler (old API): the play clock of a danmaku view and its Callback.
package master.flame.danmaku.controller;

import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		void prepared();

		void updateTimer(DanmakuTimer timer);
	}

	private final DanmakuTimer mTimer = new DanmakuTimer();
	private Callback mCallback;
	private boolean mStarted;
	private boolean mPaused;
	// uptime at which play time 0 was, shifted forward by every pause
	private long mBaseUptime;
	private long mPausedAt;

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void notifyPrepared() {
		if (mCallback != null) {
			mCallback.prepared();
		}
	}

	public void start() {
		mStarted = true;
		mPaused = false;
		mBaseUptime = SystemClock.uptimeMillis();
		mTimer.update(0);
	}

	public void pause() {
		if (mStarted && !mPaused) {
			mPaused = true;
			mPausedAt = SystemClock.uptimeMillis();
		}
	}

	public void resume() {
		if (mStarted && mPaused) {
			mPaused = false;
			mBaseUptime += SystemClock.uptimeMillis() - mPausedAt;
		}
	}

	public void quit() {
		mStarted = false;
		mPaused = false;
		mTimer.update(0);
	}

	public boolean isRunning() {
		return mStarted && !mPaused;
	}

	/** Advances the timer to the current play time and reports it to the callback. */
	public long updateTimer() {
		if (isRunning()) {
			mTimer.update(SystemClock.uptimeMillis() - mBaseUptime);
			if (mCallback != null) {
				mCallback.updateTimer(mTimer);
			}
		}
		return mTimer.currMillisecond;
	}

	public long getCurrentTime() {
		if (!mStarted) {
			return 0;
		}
		return (mPaused ? mPausedAt : SystemClock.uptimeMillis()) - mBaseUptime;
	}
}
