/*
 * A header bar with a back icon and a title, filled from head_hurdle_layout when declared in XML.
 * The (Context, AttributeSet) constructor reads the title from the myString attribute of the butt
 * styleable and makes the back icon finish the hosting activity; setTextString replaces that title
 * later.
 */
package com.dalmeza.guanker.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeza.guanker.R;

public class Head_Hurdle_view extends LinearLayout
{

	/**
	 * Does not inflate the header, so titleView stays null; setTextString needs the two-argument
	 * constructor.
	 */
	public Head_Hurdle_view(Context context)
	{
		super(context);
	}

	public Head_Hurdle_view(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public Head_Hurdle_view(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.activityContext = context;
		LayoutInflater.from(context).inflate(R.layout.head_hurdle_layout, this);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.butt);
		String title = a.getString(R.styleable.butt_myString);
		ImageView backIcon = (ImageView) findViewById(R.id.hh_im);
		titleView = (TextView) findViewById(R.id.hh_tv);
		titleView.setText(title);
		// The click casts the context, so this view must sit in an Activity.
		backIcon.setOnClickListener(new android.view.View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((Activity) activityContext).finish();
			}
		});
		// The TypedArray is recycled only after the title has been read from it.
		a.recycle();
	}

	public void setTextString(String s)
	{
		titleView.setText(s);
	}

	
	private Context activityContext;

	private TextView titleView;
}
