package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalmeza.guanker.R;

/**
 * 搜索. The protocol has no search message, so seek_ok only leaves the page.
 */
public class Seek_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seek_activity);
		findViewById(R.id.seek_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
