/*
 * Turns touch input on an OpenGL ES 2 video surface into pan, pinch-zoom and full-screen commands
 * for a VideoStageRenderer. onTouch keeps a mode field: a touch-down starts scrolling, a second
 * pointer switches to zooming, and lifting the finger ends the gesture. Move events call the
 * renderer's move or zoom only once the change reaches 10 pixels. Events that don't complete a
 * zoom step also go to a GestureDetector, whose double-tap callback toggles full screen.
 */
package com.elsafen.ipc.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalmeza.guanker.activity.VideoStageActivity;
import com.dalmeza.guanker.tool.Video_set;

public class VideoStageSurfaceSoftware extends GLSurfaceView implements
		View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	VideoStageRenderer render = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Value passed to the renderer on the next switch; it is flipped after each call.
	 */
	private boolean switchFullScreen = false;
	/**
	 * Signed horizontal gap between the first two pointers at the last zoom step; 0 means this
	 * gesture has no baseline yet.
	 */
	private float baseValue = 0;
	/**
	 * Last touch position that produced a move, so small movements below the threshold add up.
	 */
	private float preScrollX;
	private float preScrollY;
	private static final int MODE_NONE = -1;
	private static final int MODE_ZOOM = 0;
	private static final int MODE_SCROLL = 1;
	/**
	 * Current gesture mode, one of the MODE_ constants, set by the down and up events in onTouch.
	 */
	private int mode = MODE_NONE;
	float lasth = -1.0f;
	private VideoStageActivity m_activity;
	private Video_set video_set;
	public VideoStageSurfaceSoftware(Context context) {
		super(context);
		init(context);
	}

	public VideoStageSurfaceSoftware(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {

		// The context must be a VideoStageActivity, or this cast throws ClassCastException.
		m_activity = (VideoStageActivity) context;
		// GLSurfaceView requires the client version to be set before setRenderer is called.
		setEGLContextClientVersion(2);
		render = new VideoStageRenderer(context, null);
		setRenderer(render);
		setOnTouchListener(this);
		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setOnDoubleTapListener(this);

	}

	public void SetMsgHandler(Handler handler) {
		render.SetMsgHandler(handler);
	}
	/**
	 * The flag is read before it is flipped, so the first call passes false, the second true, and
	 * so on.
	 */
	public void switchFullScreen() {
		render.fullScreen(switchFullScreen);
		switchFullScreen = !switchFullScreen;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = MODE_SCROLL;
			// Clearing the baseline makes the next pinch start from its own first measurement.
			baseValue = 0;
			 preScrollX = event.getX();
			 preScrollY=event.getY();
			 // setVideoSet has to be called before the first touch-down reaches this line.
			 video_set.onVideoTouch();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			Log.d("VideoStateSurface", "there are "+event.getPointerCount()+" point----");
			if (event.getPointerCount() == 1)
				mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = MODE_ZOOM;
			break;
		case MotionEvent.ACTION_UP:
			mode = MODE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_SCROLL) {
				// Offsets are previous minus current, so dragging right by 15 pixels gives dx =
				// -15.
				float dx = preScrollX - event.getX();
				float dy = preScrollY - event.getY();
				// The stored point changes only when a move is sent, so two 6-pixel steps add up
				// to one 12-pixel move.
				if (java.lang.Math.abs(dx) >= 10 || java.lang.Math.abs(dy) >= 10) {
					render.move(dx, dy);
					preScrollX = event.getX();
					preScrollY = event.getY();
				}
			}

			if (mode == MODE_ZOOM) {

				if (event.getPointerCount() != 1) {
					// Signed x distance between pointers 0 and 1; the y axis is ignored.
					float value = event.getX(0) - event.getX(1);
					if (baseValue == 0) {
						baseValue = value;
					}else{
						
						if (value-baseValue>=10||value-baseValue<=-10) 
						{
							// Ratio of the new gap to the old one: a baseline of 200 and a value
							// of 220 give scale 1.1, and 220 becomes the next baseline.
							float scale = value / baseValue;
							render.zoom(scale);
							baseValue = value;
							// a zoom step is not passed on to the gesture detector
							return false;
						}
					}
				}

			}
			break;

		}
		Log.d("mirel", "onTouch");
		// Passing the event to the detector lets onDoubleTap fire; returning true keeps the rest
		// of the gesture's events coming to this view.
		gestureDetector.onTouchEvent(event);

		return true;
	}

	public boolean onDown(MotionEvent e) {

		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		Log.d("mirel", "onSingleTapUp");
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * The toggle has already run, so returning false only reports the tap as unconsumed.
	 */
	public boolean onDoubleTap(MotionEvent e) {
		switchFullScreen();
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public void setVideoSet(Video_set video_set) {
		this.video_set=video_set;
		
	}

}
