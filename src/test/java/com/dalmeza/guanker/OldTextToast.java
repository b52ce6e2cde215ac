package com.dalmeza.guanker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Stands in for a target-22 phone's text toast, which carries its LinearLayout view; Robolectric's
 * text toasts have none. Registered for every run in robolectric.properties.
 */
@Implements(Toast.class)
public class OldTextToast extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		toast.setView(new LinearLayout(context));
		return toast;
	}

	@Implementation
	protected static Toast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getString(resId), duration);
	}
}
