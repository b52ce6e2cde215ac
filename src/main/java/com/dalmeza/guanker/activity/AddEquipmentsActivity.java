/*
 * First screen of the add-device flow: an underlined help link and a next button that opens the
 * second step and finishes this screen, so Back from step two skips it.
 */
package com.dalmeza.guanker.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;

public class AddEquipmentsActivity extends BaseActivity{
	private TextView help;
	private Button next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_equipments_activity);
		initView();
	}
	
	private void initView(){
		help=(TextView) findViewById(R.id.add_equ_help);
		next=(Button) findViewById(R.id.add_equ_next);
		// Underlines the help text so it reads as a link.
		help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoActivity(AddEquipments_2_Activity.class);
				finish();
			}
		});
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}
}
