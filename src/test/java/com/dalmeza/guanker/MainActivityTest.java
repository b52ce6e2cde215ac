/*
 * Robolectric test of the start screen: all seven entry views are visible and the server defaults
 * to server_1. Picking the second radio button in the server dialog and confirming it sets the
 * static MainActivity.Main_Server to server_2.
 */
package com.dalmeza.guanker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startScreenShowsItsChoicesAndTheServerDialogPicksTheServer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each of the seven views must be VISIBLE once setup has finished.
		for (int id : new int[] { R.id.Look, R.id.Login, R.id.register, R.id.main_sz,
				R.id.denglu_qq, R.id.denglu_weibo, R.id.denglu_weixing }) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		// The default server is the server_1 string resource.
		assertEquals(activity.getString(R.string.server_1), MainActivity.Main_Server);

		// The settings button opens the server dialog, read back as the latest dialog shown.
		activity.findViewById(R.id.main_sz).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		((RadioButton) dialog.findViewById(R.id.dialog_server_set_RadioButton2)).setChecked(true);
		// The positive button applies the checked choice.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the button posted before the static field is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.server_2), MainActivity.Main_Server);
	}
}
