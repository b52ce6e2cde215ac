package com.dalmeza.guanker.tool;

import android.util.Log;

public class LogUtil {

	/** android.util.Log throws on a null message, so null is logged as "null". */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
