// Stand-in for com.mob.tools.FakeActivity (MobTools): a page object hosted by MobUIShell.
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

public class FakeActivity {

	static final String EXTRA_PAGE = "com.mob.tools.page";
	static final SparseArray<FakeActivity> pages = new SparseArray<FakeActivity>();
	private static int nextPage;

	protected Activity activity;

	public void onCreate() {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void finish() {
		activity.finish();
	}

	/** Starts a MobUIShell that hosts this page; the shell then runs onCreate. */
	public void show(Context context, Intent i) {
		if (i == null) {
			i = new Intent();
		}
		i.setClass(context, MobUIShell.class);
		if (!(context instanceof Activity)) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		int id = ++nextPage;
		pages.put(id, this);
		i.putExtra(EXTRA_PAGE, id);
		context.startActivity(i);
	}
}
