/*
 * Static list of activities; removeAll finishes each and then empties the list.
 */
package com.dalmeza.guanker.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open BaseActivity instances, so that removeAll() can close them all. */
public class myActivityManage {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	public static void removeAll() {
		// Loops over a copy, so the list can change during finish() without breaking the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
