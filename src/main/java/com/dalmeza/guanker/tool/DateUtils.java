package com.dalmeza.guanker.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Parses text with pattern, ignoring surrounding blanks ("2015-03-04 " with "yyyy-MM-dd").
	 * Returns null when the text does not match.
	 */
	public static Date getDate(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
