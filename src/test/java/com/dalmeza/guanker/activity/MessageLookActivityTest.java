/*
 * Tests for deleting alarms in the message detail list, one at a time or in edit mode. setUp
 * records three alarms A1 to A3 for LIVING through EmphasisLayoutTest.alarm, then opens the
 * messages screen and its first row to reach MessageLookActivity. stored(id) reports how many
 * copies of an alarm are still stored, so each test can check both the rows shown and the stored
 * data.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.dalmeza.guanker.view.EmphasisLayoutTest.LIVING;
import static com.dalmeza.guanker.view.EmphasisLayoutTest.alarm;
import static com.dalmeza.guanker.view.EmphasisLayoutTest.stored;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageLookActivityTest {
	private MessageLookActivity look;
	private ListView alarms;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		alarm(LIVING, "A1");
		alarm(LIVING, "A2");
		alarm(LIVING, "A3");
		home.findViewById(R.id.emp_sz).performClick();
		MessageActivity messages = Phone.next(home, MessageActivity.class);
		((ListView) messages.findViewById(R.id.message_mylistview)).performItemClick(null, 0, 0);
		look = Phone.next(messages, MessageLookActivity.class);
		alarms = (ListView) look.findViewById(R.id.message_look_mylistview);
	}

	private View row(int position) {
		// Builds a new row view from the adapter, so clicks reach the listeners bound for that
		// position.
		return alarms.getAdapter().getView(position, null, alarms);
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
	}

	@Test
	public void deletingOneAlarmAfterConfirmingDropsItsRow() {
		row(0).findViewById(R.id.item_message_set_del).performClick();
		confirm();
		assertEquals(2, alarms.getAdapter().getCount());
		// Deleting row 0 removes A3 and leaves A1, so the list shows the newest alarm first.
		assertEquals(0, stored("A3"));
		assertEquals(1, stored("A1"));
	}

	@Test
	public void editModeDeletesTheSelectedAlarms() throws Exception {
		View bar = look.findViewById(R.id.item_message_look_rel);
		look.findViewById(R.id.item_message_look_bj).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		look.findViewById(R.id.item_message_look_sc).performClick();
		// Deleting in edit mode with nothing selected only shows the R.string.qxzxcx_111 toast.
		assertEquals(look.getString(R.string.qxzxcx_111), Phone.toast());

		row(1).findViewById(R.id.item_message_set_box).performClick();
		look.findViewById(R.id.item_message_look_sc).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper one task at a time until the dialog closes keeps the list update that
		// the delete posts from being handled yet.
		while (ask.isShowing()) {
			shadowOf(Looper.getMainLooper()).runOneTask(); // the click, and nothing the delete posts
		}
		// Polls for at most 500×10 ms, about 5 s, until message 1111 is queued on the activity's
		// handler.
		for (int i = 0; i < 500 && !look.handler.hasMessages(1111); i++) {
			Thread.sleep(10); // the delete runs on its own thread
		}
		assertEquals(3, alarms.getAdapter().getCount()); // the rows change only when the list is told
		Phone.waitFor(() -> bar.getVisibility() == View.GONE);
		assertEquals(2, alarms.getAdapter().getCount());
		assertEquals(0, stored("A2"));

		look.findViewById(R.id.item_message_look_bj).performClick();
		// Select-all followed by delete removes the two remaining alarms.
		look.findViewById(R.id.item_message_look_qunxuan).performClick();
		look.findViewById(R.id.item_message_look_sc).performClick();
		confirm();
		Phone.waitFor(() -> alarms.getAdapter().getCount() == 0);
		assertEquals(0, stored("A1") + stored("A3"));
	}
}
