/*
 * Two-option server picker whose result is the label text of the checked radio button, worked out
 * each time getServerAddress is called.
 */
package com.dalmeza.guanker.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalmeza.guanker.R;

/**
 * 功能描述：本地服务器配置对话框
 */
public class Dialog_Server_Settings extends LinearLayout {
	
	private Context context;
	private RadioGroup radioGroup;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	/**
	 * Holds the last value returned by getServerAddress.
	 */
	private String serverAddress;

	public Dialog_Server_Settings(Context context) {
		super(context);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.dialog_server_settings, this);
		radioGroup=(RadioGroup) findViewById(R.id.dialog_server_set_radioGroup);
		radioButton1=(RadioButton)findViewById(R.id.dialog_server_set_RadioButton1);
		radioButton2=(RadioButton)findViewById(R.id.dialog_server_set_RadioButton2);
		
		// The selection is read only through getServerAddress, not tracked here.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				
			}
		});
	}

	public String getServerAddress() {
		// Anything other than the first button being checked returns the second button's label,
		// even when neither is checked.
		if (radioButton1.isChecked()) {
			serverAddress=radioButton1.getText().toString();
		}else {
			serverAddress=radioButton2.getText().toString();
		}
		return serverAddress;
	}

}
