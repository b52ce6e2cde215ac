/*
 * Feedback form opened through goToThis, which puts the chosen topic in the FEEDBACK extra. On
 * creation the form reads that extra back. An empty topic hides the topic label and sets one
 * header title; any other text is shown in the label under a different title.
 */
package com.dalmeza.guanker.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.view.Head_Hurdle_view;

/**
 * 意见反馈2
 */
public class FeedbackOpinionActivity extends BaseActivity{
	private Head_Hurdle_view head;
	private TextView tv;
	private EditText ed;
	private Button button;
	
	/**
	 * Extra key shared by goToThis, which writes it, and initView, which reads it.
	 */
	static final String FEEDBACK = "FEEDBACK";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_opinion_activity);
		initView();
	}

	private void initView() {
		head=(Head_Hurdle_view)findViewById(R.id.opinion_head);
		tv=(TextView)findViewById(R.id.opinion_tv);
		ed=(EditText)findViewById(R.id.opinion_ed);
		button=(Button)findViewById(R.id.opinion_button);
		
		// goToThis always puts this extra, so topic is not null when the form is launched that
		// way.
		String topic=getIntent().getStringExtra(FEEDBACK);
		if(topic.equals("")){
			tv.setVisibility(View.GONE);
			head.setTextString(getString(R.string.tjfeek));
		}else{
			tv.setText(topic);
			head.setTextString(getString(R.string.feek_2));
		}
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}
	/**
	 * Opens the feedback form with topic preset. Pass "" for a free-form entry.
	 */
	public static void goToThis(Context context, String topic){
		Intent in = new Intent(context, FeedbackOpinionActivity.class);
		in.putExtra(FEEDBACK, topic);
		context.startActivity(in);
	}
}
