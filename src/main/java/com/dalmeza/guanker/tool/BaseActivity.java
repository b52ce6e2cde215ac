/*
 * Base for screens: it registers each instance with myActivityManage from creation until
 * destruction and adds shorthands for finding views, starting activities, showing toasts, reading
 * strings and checking for empty text.
 */
package com.dalmeza.guanker.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myActivityManage.add(this);
	}

	@Override
	protected void onDestroy() {
		myActivityManage.remove(this);
		super.onDestroy();
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public String getStr(int resId) {
		return getString(resId);
	}

	/** The text of an EditText (or any TextView). */
	public String getStr(TextView view) {
		return view.getText().toString();
	}

	/**
	 * Only null and "" count as empty; a string of spaces does not.
	 */
	public boolean isNull(String s) {
		return s == null || s.length() == 0;
	}
}
