// Stand-in for the SlideSwitch library's SlideSwitch: an on/off switch View (attrs themeColor,
// isOpen, shape from R.styleable.slideswitch). A tap toggles it, a slide sets it by where the knob
// is let go; the listener hears open()/close() on release when the state changed.
package com.leaking.slideswitch;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalmeza.guanker.R;

public class SlideSwitch extends View {

	public interface SlideListener {
		void open();

		void close();
	}

	/** Values of the shape attribute. */
	private static final int SHAPE_RECT = 1;
	private static final int SHAPE_CIRCLE = 2;

	private static final int OFF_COLOR = 0xFFBBBBBB;

	private final int themeColor;
	private final int shape;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int touchSlop;
	private boolean isOpen;
	private SlideListener listener;
	private float downX;
	/** Knob offset from its left end while a slide is under way, or -1. */
	private float dragOffset = -1;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		themeColor = a.getColor(R.styleable.slideswitch_themeColor, 0xFF3F9FE0);
		isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	/** Sets the state and tells the listener at once, whether or not the state changed. */
	public void setState(boolean open) {
		isOpen = open;
		dragOffset = -1;
		invalidate();
		notifyListener();
	}

	private void notifyListener() {
		if (listener == null) {
			return;
		}
		if (isOpen) {
			listener.open();
		} else {
			listener.close();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	private float knobTravel() {
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		return Math.max(0, w - h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float travel = knobTravel();
		float offset = dragOffset >= 0 ? dragOffset : (isOpen ? travel : 0);
		boolean showOpen = dragOffset >= 0 ? dragOffset > travel / 2 : isOpen;
		int alpha = isEnabled() ? 255 : 120;
		float radius = shape == SHAPE_CIRCLE ? h / 2 : h / 8;

		paint.setColor(showOpen ? themeColor : OFF_COLOR);
		paint.setAlpha(alpha);
		rect.set(left, top, left + travel + h, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);

		float inset = h / 10;
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		rect.set(left + offset + inset, top + inset, left + offset + h - inset, top + h - inset);
		canvas.drawRoundRect(rect, radius - inset / 2, radius - inset / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float travel = knobTravel();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragOffset >= 0 || Math.abs(event.getX() - downX) > touchSlop) {
				float start = isOpen ? travel : 0;
				dragOffset = Math.min(travel, Math.max(0, start + event.getX() - downX));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean open = dragOffset >= 0 ? dragOffset > travel / 2 : !isOpen;
			dragOffset = -1;
			invalidate();
			if (open != isOpen) {
				isOpen = open;
				notifyListener();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragOffset = -1;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
