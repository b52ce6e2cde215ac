package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dalmeza.guanker.R;

/**
 * 描述. No message saves a camera description, so 完成 only closes the page.
 */
public class DescribeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.describe_activity);
		findViewById(R.id.describe_wc).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
