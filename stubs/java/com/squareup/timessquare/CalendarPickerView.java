// Stand-in for the times-square library's CalendarPickerView: a one-month day grid with month
// arrows, built in code. Days from min up to (not including) max can be picked by a tap; days whose
// "yyyyMMdd" key is in the map given to init are marked.
package com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Unlike the library's CalendarPickerView, which is a ListView scrolling through every month in
 * range, this is a LinearLayout that pages through one month at a time with the arrow cells.
 */
public class CalendarPickerView extends LinearLayout {

	private static final int TEXT = 0xFF333333;
	private static final int TEXT_UNSELECTABLE = 0xFFBBBBBB;
	private static final int MARKED_BG = 0xFFBFE0FF;
	private static final int SELECTED_BG = 0xFF1E78D0;

	private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy-MM");
	private final TextView title;
	private final TextView prev;
	private final TextView next;
	private final TextView[] cells = new TextView[42];
	private Calendar min;
	private Calendar max;
	private HashMap<String, Long> marked = new HashMap<String, Long>();
	/** First day of the month shown. */
	private Calendar month;
	private Date selected;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

		LinearLayout header = new LinearLayout(context);
		prev = headerText(context, "\u2039");
		title = headerText(context, "");
		next = headerText(context, "\u203A");
		header.addView(prev, new LayoutParams(cellHeight, cellHeight));
		header.addView(title, new LayoutParams(0, cellHeight, 1));
		header.addView(next, new LayoutParams(cellHeight, cellHeight));
		addView(header);
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth(month);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth(month);
			}
		});

		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int first = Calendar.getInstance().getFirstDayOfWeek();
		LinearLayout week = new LinearLayout(context);
		for (int i = 0; i < 7; i++) {
			TextView t = cellText(context);
			t.setText(weekdays[(first - 1 + i) % 7 + 1]);
			week.addView(t, new LayoutParams(0, cellHeight, 1));
		}
		addView(week);

		OnClickListener pick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					selected = (Date) v.getTag();
					showMonth(month);
				}
			}
		};
		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				TextView t = cellText(context);
				t.setOnClickListener(pick);
				cells[r * 7 + c] = t;
				row.addView(t, new LayoutParams(0, cellHeight, 1));
			}
			addView(row);
		}
	}

	private TextView headerText(Context context, String text) {
		TextView t = cellText(context);
		t.setText(text);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		return t;
	}

	private TextView cellText(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(TEXT);
		return t;
	}

	private static Calendar dayStart(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Shows the days from minDate (inclusive) to maxDate (exclusive) and marks the days keyed in days. */
	public FluentInitializer init(Date minDate, Date maxDate, HashMap<String, Long> days) {
		// This stub checks no arguments, while the library's init throws IllegalArgumentException
		// for a null date or a minDate after maxDate.
		min = dayStart(minDate);
		max = dayStart(maxDate);
		marked = days;
		selected = null;
		showMonth(min);
		return new FluentInitializer();
	}

	public class FluentInitializer {
		/** Selects the day of date and shows its month. */
		public FluentInitializer withSelectedDate(Date date) {
			// The library rejects a date outside min to max with IllegalArgumentException, but
			// this stub selects it and shows its month anyway.
			Calendar day = dayStart(date);
			selected = day.getTime();
			showMonth(day);
			return this;
		}
	}

	/** The start of the picked day, or null before any pick. */
	public Date getSelectedDate() {
		return selected;
	}

	private void showMonth(Calendar day) {
		month = (Calendar) day.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		title.setText(titleFormat.format(month.getTime()));
		prev.setVisibility(month.after(min) ? VISIBLE : INVISIBLE);
		Calendar following = (Calendar) month.clone();
		following.add(Calendar.MONTH, 1);
		next.setVisibility(following.before(max) ? VISIBLE : INVISIBLE);

		Calendar c = (Calendar) month.clone();
		c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
		for (TextView cell : cells) {
			cell.setTag(null);
			cell.setBackgroundColor(Color.TRANSPARENT);
			cell.setTypeface(Typeface.DEFAULT);
			if (c.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
				cell.setText("");
			} else {
				Date d = c.getTime();
				boolean selectable = !c.before(min) && c.before(max);
				cell.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				cell.setTextColor(selectable ? TEXT : TEXT_UNSELECTABLE);
				if (selectable) {
					cell.setTag(d);
				}
				if (marked.containsKey(keyFormat.format(d))) {
					cell.setTypeface(Typeface.DEFAULT_BOLD);
					cell.setBackgroundColor(MARKED_BG);
				}
				if (d.equals(selected)) {
					cell.setTextColor(Color.WHITE);
					cell.setBackgroundColor(SELECTED_BG);
				}
			}
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
