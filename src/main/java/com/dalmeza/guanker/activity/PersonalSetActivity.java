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
	 * Keys for the title text and the prefilled value; gotoPersonalSetActivity writes both.
	 */
	private static final String EXTRA_TITLE="SystemSetActivity";
	private static final String EXTRA_VALUE="SystemSetActivity2";
	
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
		String title=in.getStringExtra(EXTRA_TITLE);
		tv.setText(title);
		head.setTextString(title);
		// EXTRA_VALUE must always be supplied: an absent extra is null and this equals call would
		// throw. An empty value leaves the field unfilled.
		if(!in.getStringExtra(EXTRA_VALUE).equals("")){
			String value=in.getStringExtra(EXTRA_VALUE);
			ed.setText(value);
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
	 * title becomes both the label and the header title; value prefills the edit field.
	 */
	public static void gotoPersonalSetActivity(Activity context,String title,String value){
		
		Intent in=new Intent(context, PersonalSetActivity.class);
		in.putExtra(EXTRA_TITLE, title);
		in.putExtra(EXTRA_VALUE, value);
		context.startActivity(in);
	}
	
	
}
