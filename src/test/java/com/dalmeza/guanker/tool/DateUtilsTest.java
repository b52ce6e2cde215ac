package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateUtilsTest {

	/** VideoStageActivity keeps the chosen day as "yyyy-MM-dd " (trailing space). */
	@Test
	public void parsesDayWithTrailingSpace() {
		Calendar expected = new GregorianCalendar(2015, Calendar.MARCH, 4);
		assertEquals(expected.getTime(), DateUtils.getDate("2015-03-04 ", "yyyy-MM-dd"));
	}
}
