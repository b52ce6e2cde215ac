/*
 * Shows a list of feedback topics and opens the feedback form for the row tapped. Eight rows share
 * one click listener that dispatches on the view id. The free-form row passes an empty topic. Each
 * of the seven preset rows passes its topic text, which the form shows as a label.
 */
package com.dalmeza.guanker.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.BaseActivity;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity{
	/**
	 * Set in initView and used by the click listener as the launch context, so initView must run
	 * before any row can be clicked.
	 */
	private Context context;
	
	/**
	 * feed is the free-form row; feedback1 to feedback7 each map to one preset topic string.
	 */
	private	LinearLayout feed,feedback1,feedback2,feedback3,feedback4,feedback5,feedback6,feedback7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initView();
	}


	private void initView() {
		
		context=this;
		feed=(LinearLayout)findViewById(R.id.feed_1);
		feedback1=(LinearLayout)findViewById(R.id.feedback_1);
		feedback2=(LinearLayout)findViewById(R.id.feedback_2);
		feedback3=(LinearLayout)findViewById(R.id.feedback_3);
		feedback4=(LinearLayout)findViewById(R.id.feedback_4);
		feedback5=(LinearLayout)findViewById(R.id.feedback_5);
		feedback6=(LinearLayout)findViewById(R.id.feedback_6);
		feedback7=(LinearLayout)findViewById(R.id.feedback_7);
		
	    feed.setOnClickListener(clickListener);
	    feedback1.setOnClickListener(clickListener);
	    feedback2.setOnClickListener(clickListener);
	    feedback3.setOnClickListener(clickListener);
	    feedback4.setOnClickListener(clickListener);
	    feedback5.setOnClickListener(clickListener);
	    feedback6.setOnClickListener(clickListener);
	    feedback7.setOnClickListener(clickListener);
	   
	}

	/**
	 * 选择反馈选项
	 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the eight ids below do anything; a click from any other view falls through the
			// switch.
			switch(v.getId()){
			case R.id.feed_1:
				// An empty topic makes the form hide its topic label and use its free-form title.
				FeedbackOpinionActivity.goToThis(context,"");
				break;
			case R.id.feedback_1:
				FeedbackOpinionActivity.goToThis(context,getStr(R.string.feekback_1));
				break;
			case R.id.feedback_2:
				FeedbackOpinionActivity.goToThis(context,getStr(R.string.feekback_2));
				break;
			case R.id.feedback_3:
				FeedbackOpinionActivity.goToThis(context,getStr(R.string.feekback_3));
				break;
			case R.id.feedback_4:
				FeedbackOpinionActivity.goToThis(context,getStr(R.string.feekback_4));
				break;
			case R.id.feedback_5:
				FeedbackOpinionActivity.goToThis(context,getStr(R.string.feekback_5));
				break;
			case R.id.feedback_6:
				FeedbackOpinionActivity.goToThis(context,getStr(R.string.feekback_6));
				break;
			case R.id.feedback_7:
				FeedbackOpinionActivity.goToThis(context,getStr(R.string.feekback_7));
				break;
			}
		}
	};
}
