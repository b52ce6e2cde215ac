// Stand-in for the IPC library's camera link (IpcProxy): keeps stream, audio and talk state, answers the
// play position of a record, and writes snapshots and recordings of a drawn picture (camera id and time).
package com.elsafen.ipc.proxy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IpcProxy {

	private static final String TAG = "IpcProxy";

	private int mDecMode;
	private boolean mLive;
	private String mCamId;
	private boolean mRecordPlaying;
	private String mContentId;
	// time the open record file was opened at, the position a seek went to, and when that play began
	private long mRecordOpenMs;
	private long mRecordBaseMs;
	private long mRecordPlayUptime;
	private boolean mAudioOn;
	private boolean mTalking;
	private boolean mMicOpen;
	private OutputStream mRecordOut;

	public synchronized void setIpcDecMode(int mode) {
		mDecMode = mode;
	}

	public synchronized void doStartPreviewServer(String vcuId, String camId) {
		mLive = true;
		mCamId = camId;
		VideoFeed.setAvailable(true);
	}

	public synchronized void doStopPreviewServer() {
		mLive = false;
		VideoFeed.setAvailable(mRecordPlaying);
	}

	/** startTime is "yyyy-MM-dd HH:mm:ss"; bSeek moves inside the record file already open. */
	public synchronized void doStartPreviewServerRecord(String contentId, String startTime, String endTime,
			boolean bSeek) {
		long start;
		try {
			start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		if (!bSeek) {
			mContentId = contentId;
			mRecordOpenMs = fileStart(contentId, start);
		}
		mRecordBaseMs = start - mRecordOpenMs;
		mRecordPlayUptime = SystemClock.uptimeMillis();
		mRecordPlaying = true;
		VideoFeed.setAvailable(true);
	}

	// The stand-in server's content ids end with the record's begin time, where the file starts;
	// positions count from there even when the file is opened further in.
	private static long fileStart(String contentId, long otherwise) {
		Matcher m = Pattern.compile("(\\d{14})$").matcher(contentId);
		try {
			return m.find() ? new SimpleDateFormat("yyyyMMddHHmmss").parse(m.group(1)).getTime() : otherwise;
		} catch (ParseException e) {
			return otherwise;
		}
	}

	public synchronized void doStopPreviewServerRecord() {
		mRecordPlaying = false;
		VideoFeed.setAvailable(mLive);
	}

	/** type 0 stops live, 1 stops the record. */
	public void doStopPreview(int type) {
		if (type == 0) {
			doStopPreviewServer();
		} else if (type == 1) {
			doStopPreviewServerRecord();
		}
	}

	/** Position in ms inside the record file that plays, or -1 when none plays. */
	public synchronized int getCurFilePlayTimeMs() {
		if (!mRecordPlaying) {
			return -1;
		}
		return (int) (mRecordBaseMs + SystemClock.uptimeMillis() - mRecordPlayUptime);
	}

	public synchronized void SetAudio(boolean on) {
		mAudioOn = on;
	}

	public synchronized void StartAudioCall(String vcuId, String camId) {
		mTalking = true;
	}

	public synchronized void StartStopAudioCall(boolean micOpen) {
		mMicOpen = micOpen;
	}

	public synchronized void StopAudioCall() {
		mTalking = false;
		mMicOpen = false;
	}

	/** Writes the current picture as a JPEG to dir/file before it returns. */
	public synchronized void takePhoto(String dir, String file, boolean b) {
		new File(dir).mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, file));
			writeFrame(out);
		} catch (IOException e) {
			Log.e(TAG, "takePhoto", e);
		} finally {
			close(out);
		}
	}

	/** Opens dir/file and writes the first picture; doStopRecord writes the last one and closes it. */
	public synchronized void doStartRecord(String dir, String sub, String file, boolean b) {
		close(mRecordOut);
		new File(dir).mkdirs();
		try {
			mRecordOut = new FileOutputStream(new File(dir, file));
			writeFrame(mRecordOut);
		} catch (IOException e) {
			Log.e(TAG, "doStartRecord", e);
			close(mRecordOut);
			mRecordOut = null;
		}
	}

	public synchronized void doStopRecord() {
		if (mRecordOut == null) {
			return;
		}
		try {
			writeFrame(mRecordOut);
		} catch (IOException e) {
			Log.e(TAG, "doStopRecord", e);
		}
		close(mRecordOut);
		mRecordOut = null;
	}

	public synchronized boolean isLivePlaying() {
		return mLive;
	}

	public synchronized boolean isRecordPlaying() {
		return mRecordPlaying;
	}

	public synchronized boolean isAudioOn() {
		return mAudioOn;
	}

	public synchronized boolean isTalking() {
		return mTalking;
	}

	public synchronized boolean isMicOpen() {
		return mMicOpen;
	}

	public synchronized boolean isRecording() {
		return mRecordOut != null;
	}

	// the picture: what plays (camera or record id) and its time
	private void writeFrame(OutputStream out) throws IOException {
		String name;
		long time;
		if (mRecordPlaying) {
			name = mContentId;
			time = mRecordOpenMs + getCurFilePlayTimeMs();
		} else {
			name = mCamId;
			time = System.currentTimeMillis();
		}
		Bitmap bmp = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(VideoFeed.FRAME_COLOR);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(32);
		canvas.drawText(String.valueOf(name), 24, 60, paint);
		canvas.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)), 24, 110, paint);
		if (!bmp.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
			throw new IOException("JPEG encoding failed");
		}
		bmp.recycle();
		out.flush();
	}

	private static void close(OutputStream out) {
		if (out == null) {
			return;
		}
		try {
			out.close();
		} catch (IOException e) {
			Log.e(TAG, "close", e);
		}
	}
}
