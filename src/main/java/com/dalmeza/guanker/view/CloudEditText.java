package com.dalmeza.guanker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dalmeza.guanker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * EditText that holds "@name" spans: each shows its text on the mentions background and keeps a
 * returned string. A span whose text is deleted goes away with it.
 */
public class CloudEditText extends EditText {

	public CloudEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Inserts shown at the cursor as one span that returns returned. */
	public void addSpan(String shown, String returned) {
		Editable text = getText();
		int start = Math.max(getSelectionStart(), 0);
		text.insert(start, shown);
		text.setSpan(new MentionSpan(getResources().getDrawable(R.drawable.cloud_edittext_common_mentions_background), returned),
				start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setSelection(start + shown.length());
	}

	/** The returned strings of the spans in the text, or null when there is none. */
	public List<String> getAllReturnStringList() {
		MentionSpan[] spans = getText().getSpans(0, getText().length(), MentionSpan.class);
		if (spans.length == 0) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (MentionSpan span : spans) {
			list.add(span.returned);
		}
		return list;
	}

	/** text without the first occurrence of span: the reply marker is not posted. */
	public String getStrText(String span, String text) {
		int i = text.indexOf(span);
		if (span.length() == 0 || i < 0) {
			return text;
		}
		return text.substring(0, i) + text.substring(i + span.length());
	}

	static class MentionSpan extends ReplacementSpan {
		private Drawable background;
		final String returned;

		MentionSpan(Drawable background, String returned) {
			this.background = background;
			this.returned = returned;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
			if (fm != null) {
				paint.getFontMetricsInt(fm);
			}
			return Math.round(paint.measureText(text, start, end));
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
			background.setBounds((int) x, top, (int) x + getSize(paint, text, start, end, null), bottom);
			background.draw(canvas);
			canvas.drawText(text, start, end, x, y, paint);
		}
	}
}
