package com.dalmeza.guanker.activity;

import android.app.Activity;

public class SplashActivity extends Activity {
	/**
	 * The activity in front, set by the screens that open the share dialog.
	 */
	public static Activity frontActivity;
}
