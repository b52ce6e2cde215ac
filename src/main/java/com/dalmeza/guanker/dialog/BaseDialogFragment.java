/*
 * DialogFragment base that holds a generic positive/negative callback for subclasses, and whose
 * empty onSaveInstanceState skips the superclass's state saving.
 */
package com.dalmeza.guanker.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

	protected BaseDialogFragmentCallback callback = null;

	public static interface BaseDialogFragmentCallback<T> {
		public void positive(T object);

		public void negative(T object);

	}

	public void setCallback(BaseDialogFragmentCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

}
