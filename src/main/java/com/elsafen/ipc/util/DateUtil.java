package com.elsafen.ipc.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/** Local time of a timeline position, e.g. "2015-06-01 14:05:09". */
	public static String formatToCameraProgressStyle(long epochMs) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochMs));
	}
}
