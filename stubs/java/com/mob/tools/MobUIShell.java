// Stand-in for com.mob.tools.MobUIShell (MobTools): the Activity that hosts a FakeActivity.
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

public class MobUIShell extends Activity {

	private FakeActivity fake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fake = FakeActivity.pages.get(getIntent().getIntExtra(FakeActivity.EXTRA_PAGE, 0));
		fake.activity = this;
		fake.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		fake.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fake.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fake.onDestroy();
		if (isFinishing()) {
			FakeActivity.pages.remove(getIntent().getIntExtra(FakeActivity.EXTRA_PAGE, 0));
		}
	}
}
