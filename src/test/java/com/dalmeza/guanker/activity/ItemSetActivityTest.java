/*
 * Tests for the camera settings screen: renaming, description, sharing, reboot, deletion, sound,
 * motion guard and the local alarm switch. setUp starts the server, signs in and swaps the static
 * VideoStageActivity.huidiao2 callback for a lambda. The lambda records the name and deleted flag
 * and forwards them to home.hui_diao, so destroying the settings screen can be checked both for
 * what it reports and for the home list refreshing. open finds a camera in EmphasisLayout.list by
 * id and passes it to ItemSetActivity.goToThis. It checks request code 100 and then builds the
 * activity from that intent, so every test starts the screen the way the app does. The server
 * field keeps the server state, so a test can check that a change reached it.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.Message_gj;
import com.dalmeza.guanker.view.EmphasisLayout;
import com.leaking.slideswitch.SlideSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemSetActivityTest {
	/**
	 * Camera ids the tests expect the server to hold; GARAGE is the one whose switches the tests
	 * expect to be disabled.
	 */
	private static final String LIVING = "100000000000011", GARAGE = "100000000000012", DOOR = "100000000000013";

	private PlatformState server;
	private EmphasisActivity home;
	/**
	 * Filled by the huidiao2 lambda when a settings screen is destroyed; they stay null and false
	 * until then.
	 */
	private String reportedName;
	private boolean reportedDeleted;

	@Before
	public void setUp() throws Exception {
		server = Phone.startServer().getState();
		home = Phone.signIn("alice", "alice123");
		// stands in for the camera screen, which hands the report on to the home screen
		VideoStageActivity.huidiao2 = (name, deleted) -> {
			reportedName = name;
			reportedDeleted = deleted;
			home.hui_diao();
		};
	}

	/**
	 * Linear scan by id that returns the camera's index in EmphasisLayout.list, or -1 when it is
	 * absent, which is how deletion is checked.
	 */
	private int post(String camId) {
		for (int i = 0; i < EmphasisLayout.list.size(); i++) {
			if (EmphasisLayout.list.get(i).getId().equals(camId)) {
				return i;
			}
		}
		return -1;
	}

	/** What the camera screen's settings icon does for this camera. */
	private ActivityController<ItemSetActivity> open(String camId) {
		CameraModel c = EmphasisLayout.list.get(post(camId));
		// The position and ids all come from the same list entry; the last argument is true
		// whenever the camera's status is anything other than 1.
		ItemSetActivity.goToThis(home, c.getName(), post(camId), c.getId(), c.getVcuId(), c.getStatus() != 1);
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		// setup() takes the activity through create, start and resume with the captured intent.
		return Robolectric.buildActivity(ItemSetActivity.class, started.intent).setup();
	}

	/**
	 * Sends a raw down/up pair at (1,1), so the view's touch handling runs and not only its click
	 * listener.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static boolean on(View slideSwitch) {
		// Reads the switch's private isOpen field by reflection, because the test has no other way
		// to read whether the switch is on.
		return ReflectionHelpers.getField(slideSwitch, "isOpen");
	}

	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		Phone.idle();
	}

	private void waitToast(Context c, int resId) {
		Phone.waitFor(() -> c.getString(resId).equals(Phone.toast()));
	}

	/**
	 * Depth-first search for a TextView whose text equals text exactly; the loop condition stops
	 * the search at views that are not ViewGroups.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void renameShowsInSettingsAndGoesBackToTheCameraAndHomeScreens() {
		ActivityController<ItemSetActivity> controller = open(LIVING);
		ItemSetActivity set = controller.get();
		set.findViewById(R.id.item_set_name).performClick();
		ItemSetNameActivity rename = Phone.next(set, ItemSetNameActivity.class);
		EditText ed = rename.findViewById(R.id.item_set_name_ed);
		assertEquals("客厅", ed.getText().toString());

		// A name that is only whitespace is refused with a toast, and the rename screen stays
		// open.
		ed.setText(" ");
		rename.findViewById(R.id.item_set_wc).performClick();
		waitToast(rename, R.string.gengai_name6);
		assertFalse(rename.isFinishing());

		ed.setText("大厅");
		rename.findViewById(R.id.item_set_wc).performClick();
		Phone.waitFor(rename::isFinishing);
		assertEquals("大厅", server.camera(LIVING).name);
		// Robolectric does not send one activity's result to another on its own, so the rename
		// result is handed to the settings screen here.
		shadowOf(set).receiveResult(rename.getIntent(), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
		assertEquals("大厅", ((TextView) set.findViewById(R.id.item_set_name_tv)).getText().toString());

		// Destroying the settings screen fires huidiao2, which fills the report fields and
		// refreshes the home list.
		controller.pause().stop().destroy();
		assertEquals("大厅", reportedName);
		assertFalse(reportedDeleted);
		Phone.waitFor(() -> shows(home.findViewById(R.id.emp_listview), "大厅"));
	}

	@Test
	public void descriptionRowOpensTheDescriptionScreen() {
		ItemSetActivity set = open(LIVING).get();
		set.findViewById(R.id.item_set_ms).performClick();
		Phone.next(set, DescribeActivity.class);
	}

	@Test
	public void cancelShareAndRebootAfterConfirming() {
		ItemSetActivity set = open(LIVING).get();
		View publicIcon = set.findViewById(R.id.item_set_qx);
		Phone.waitFor(() -> publicIcon.getVisibility() == View.VISIBLE);
		// Turning sharing off updates the server's shareState and also hides the public icon.
		set.findViewById(R.id.slideSwitch_fx).performClick();
		waitToast(set, R.string.pl_ll_20);
		assertEquals("OFF", server.camera(LIVING).shareState);
		assertEquals(View.GONE, publicIcon.getVisibility());

		set.findViewById(R.id.slideSwitch_cq).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitToast(set, R.string.reboot3);

		// With the server stopped, the same confirmed reboot fails with the reboot2 toast and not
		// the success toast.
		Phone.server.stop();
		set.findViewById(R.id.slideSwitch_cq).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitToast(set, R.string.reboot2);
	}

	@Test
	public void deleteAfterConfirmingDropsTheCameraAndItsRedDotsAndClosesTheCameraScreen() {
		// Each of the two cameras gets one unread message, so after DOOR is deleted a dian_num of
		// 1 shows that only LIVING's dot is left.
		EmphasisLayout.list.get(post(DOOR)).getList_message_no().add(new Message_gj());
		EmphasisLayout.list.get(post(LIVING)).getList_message_no().add(new Message_gj());
		ActivityController<ItemSetActivity> controller = open(DOOR);
		ItemSetActivity set = controller.get();
		View delete = set.findViewById(R.id.slideSwitch_sc);

		tap(delete);
		// Refusing the confirmation leaves the switch off and all three cameras listed.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(on(delete));
		assertEquals(3, EmphasisLayout.list.size());

		tap(delete);
		answer(DialogInterface.BUTTON_POSITIVE);
		Phone.waitFor(set::isFinishing);
		assertNull(server.camera(DOOR));
		assertEquals(2, EmphasisLayout.list.size());
		assertEquals(-1, post(DOOR));
		assertEquals(1, EmphasisLayout.dian_num);

		controller.pause().stop().destroy();
		assertTrue(reportedDeleted);
		// The home list no longer shows "门口", the name the test expects for DOOR.
		Phone.waitFor(() -> !shows(home.findViewById(R.id.emp_listview), "门口"));
	}

	@Test
	public void deleteWithTheServerDownKeepsTheCameraAndSaysSo() {
		ItemSetActivity set = open(DOOR).get();
		Phone.server.stop();
		tap(set.findViewById(R.id.slideSwitch_sc));
		answer(DialogInterface.BUTTON_POSITIVE);
		waitToast(set, R.string.shanchugood2);
		assertEquals(3, EmphasisLayout.list.size());
		assertFalse(set.isFinishing());
	}

	@Test
	public void soundAndMotionGuardStartFromTheCameraAndChangesStickOnTheServer() {
		ItemSetActivity set = open(DOOR).get();
		View sound = set.findViewById(R.id.slideSwitch_sy), guard = set.findViewById(R.id.slideSwitch_ydzc);
		Phone.waitFor(() -> sound.getVisibility() == View.VISIBLE && guard.getVisibility() == View.VISIBLE);
		// Both switches start on, read from DOOR's current settings once they become visible.
		assertTrue(on(sound));
		assertTrue(on(guard));

		tap(sound);
		waitToast(set, R.string.gengai_name10);
		// Turning sound off sets the camera's encode entry VideoType to "0" on the server.
		assertEquals("0", server.camera(DOOR).encode.get("VideoType"));
		tap(guard);
		waitToast(set, R.string.gengai_name55);
		assertEquals("UNGUARD", server.vcu(DOOR).guard);
		assertFalse(on(sound));
		assertFalse(on(guard));

		// Opening GARAGE shows that its sound, guard and reboot switches are disabled.
		ItemSetActivity offline = open(GARAGE).get();
		assertFalse(offline.findViewById(R.id.slideSwitch_sy).isEnabled());
		assertFalse(offline.findViewById(R.id.slideSwitch_ydzc).isEnabled());
		assertFalse(offline.findViewById(R.id.slideSwitch_cq).isEnabled());
	}

	@Test
	public void aRefusedChangePutsTheSwitchBack() {
		ItemSetActivity set = open(LIVING).get();
		View sound = set.findViewById(R.id.slideSwitch_sy), guard = set.findViewById(R.id.slideSwitch_ydzc);
		Phone.waitFor(() -> sound.getVisibility() == View.VISIBLE && guard.getVisibility() == View.VISIBLE);
		// With the VCU record deleted the server refuses both changes, and each switch ends in the
		// state asserted below.
		server.delete(server.vcu(LIVING));

		tap(sound);
		waitToast(set, R.string.gengai_name9);
		assertTrue(on(sound));
		tap(guard);
		waitToast(set, R.string.gengai_name5);
		assertFalse(on(guard));
	}

	@Test
	public void aSoundChangeThatGetsNoAnswerLetsTheNextOneThrough() throws Exception {
		ItemSetActivity set = open(DOOR).get();
		View sound = set.findViewById(R.id.slideSwitch_sy);
		Phone.waitFor(() -> sound.getVisibility() == View.VISIBLE);
		// With the server down, the sound change gets the failure toast and the switch stays on.
		Phone.server.stop();
		tap(sound);
		waitToast(set, R.string.gengai_name9);
		assertTrue(on(sound));

		// A new server means a new state object, so the field is replaced before the second change
		// is checked against it.
		server = Phone.startServer().getState();
		tap(sound);
		waitToast(set, R.string.gengai_name10);
		assertEquals("0", server.camera(DOOR).encode.get("VideoType"));
	}

	@Test
	public void alarmSwitchWritesThePrefTheAlarmPathReads() {
		ItemSetActivity set = open(LIVING).get();
		View alarm = set.findViewById(R.id.slideSwitch_xx);
		assertTrue(on(alarm));
		tap(alarm);
		// Turning the alarm switch off writes "1" under the camera id in TF_XX; the read's default
		// of "0" makes a missing key fail the test.
		assertEquals("1", set.getSharedPreferences("TF_XX", Activity.MODE_PRIVATE).getString(LIVING, "0"));

		// A second settings screen reads the pref and starts with the switch off; tapping it
		// writes "0", and the default is flipped to "1" so the check still fails if nothing was
		// written.
		View again = open(LIVING).get().findViewById(R.id.slideSwitch_xx);
		assertFalse(on(again));
		tap(again);
		assertEquals("0", set.getSharedPreferences("TF_XX", Activity.MODE_PRIVATE).getString(LIVING, "1"));
	}
}
