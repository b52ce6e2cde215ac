/*
 * Device setup progress view: a bar with a fixed maximum of 100, a percent label, and an info line
 * set from a string resource.
 */
package com.dalmeza.guanker.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalmeza.guanker.R;

/**
 *
 * 功能描述：设备添加进度对话框
 */
public class ProgressDialg_add extends LinearLayout {
	
	private Context context;
	private ProgressBar pro;
	private TextView percent;
	private TextView info;


	public ProgressDialg_add(Context con) {
		super(con);
		this.context=con;
		LayoutInflater.from(con).inflate(R.layout.dialog_setup_device, this);
		info=(TextView) findViewById(R.id.setup_info);
		percent=(TextView) findViewById(R.id.text_progress);
		pro=(ProgressBar) findViewById(R.id.progressBar);
		
		pro.setMax(100);
		percent.setText("0%");
	}

	/**
	 * p is a percent; for example, 40 fills the bar to 40 and shows "40%". The bar clamps values
	 * outside 0 to 100, but the label shows p as given.
	 */
	public void setP(int p) {
		pro.setProgress(p);
		percent.setText(p+"%");
		
	}

	/**
	 * t is a string resource id that setText looks up, not a number to display.
	 */
	public void setT(int t) {
		info.setText(t);
	}

}
