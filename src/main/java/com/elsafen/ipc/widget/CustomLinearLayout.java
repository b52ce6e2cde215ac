package com.elsafen.ipc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The wrap of the camera's manage buttons (cllManageWrap) on the video screen. */
public class CustomLinearLayout extends LinearLayout {

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
