package com.dalmeza.guanker.tool;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that only takes touches landing on a ClickableSpan; other touches are left to
 * the views around the text, and the text does not scroll.
 */
public class MyTouch extends LinkMovementMethod {

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		if (buffer.getSpans(off, off, ClickableSpan.class).length == 0) {
			Selection.removeSelection(buffer);
			return false;
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
