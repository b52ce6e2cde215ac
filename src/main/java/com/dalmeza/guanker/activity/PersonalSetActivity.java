package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.view.Head_Hurdle_view;

public class PersonalSetActivity extends BaseActivity {

	
	private TextView tv;
	private EditText ed;
	private Button finishButton;
	private Head_Hurdle_view head;
	
	/**
	 * Keys for the title text and the prefilled value; gotoSystemSetActivity writes both.
	 */
	private static final String NAMETH="SystemSetActivity";
	private static final String NAMETH2="SystemSetActivity2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_set_activity);
		
		initView();
	}

	private void initView() {
		
		tv=(TextView) findViewById(R.id.system_set_tv);
		head=(Head_Hurdle_view) findViewById(R.id.system_set_head);
		ed=(EditText) findViewById(R.id.system_set_ed);
		
		Intent in=getIntent();
		String na=in.getStringExtra(NAMETH);
		tv.setText(na);
		head.setTextString(na);
		// NAMETH2 must always be supplied: an absent extra is null and this equals call would
		// throw. An empty value leaves the field unfilled.
		if(!in.getStringExtra(NAMETH2).equals("")){
			String na2=in.getStringExtra(NAMETH2);
			ed.setText(na2);
		}
			
		
		finishButton=(Button) findViewById(R.id.system_set_wc);
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes without passing the edited text back to the caller.
				finish();
			}
		});
	}
	
	
	/**
	 * s becomes both the label and the header title; name prefills the edit field.
	 */
	public static void gotoSystemSetActivity(Activity contenxt,String s,String name){
		
		Intent in=new Intent(contenxt, PersonalSetActivity.class);
		in.putExtra(NAMETH, s);
		in.putExtra(NAMETH2, name);
		contenxt.startActivity(in);
	}
	
	
}
