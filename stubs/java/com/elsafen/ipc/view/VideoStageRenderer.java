// Stand-in for the IPC library's GL video renderer: clears the surface and reports MSG_VIDEO_AVAILABLE
// (what=3) once each time the camera link gets video; move, zoom and fill mode are only kept.
package com.elsafen.ipc.view;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.elsafen.ipc.proxy.VideoFeed;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoStageRenderer implements GLSurfaceView.Renderer, VideoFeed.Listener {

	private static final int MSG_VIDEO_AVAILABLE = 3;

	private Handler mMsgHandler;
	private boolean mNotified;
	private float mOffsetX;
	private float mOffsetY;
	private float mScale = 1;
	private boolean mFullScreen;

	public VideoStageRenderer(Context context, Object decoder) {
		VideoFeed.addListener(this);
	}

	public synchronized void SetMsgHandler(Handler handler) {
		mMsgHandler = handler;
		mNotified = false;
		checkVideo(VideoFeed.isAvailable());
	}

	/** Offset of the picture: previous minus current finger position, added up. */
	public synchronized void move(float dx, float dy) {
		mOffsetX += dx;
		mOffsetY += dy;
	}

	public synchronized void zoom(float ratio) {
		mScale *= ratio;
	}

	public synchronized void fullScreen(boolean fill) {
		mFullScreen = fill;
	}

	public synchronized void onVideoChanged(boolean available) {
		checkVideo(available);
	}

	private void checkVideo(boolean available) {
		if (!available) {
			mNotified = false;
		} else if (!mNotified && mMsgHandler != null) {
			mMsgHandler.sendEmptyMessage(MSG_VIDEO_AVAILABLE);
			mNotified = true;
		}
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	public void onDrawFrame(GL10 gl) {
		boolean available = VideoFeed.isAvailable();
		synchronized (this) {
			checkVideo(available);
		}
		int c = available ? VideoFeed.FRAME_COLOR : Color.BLACK;
		GLES20.glClearColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
