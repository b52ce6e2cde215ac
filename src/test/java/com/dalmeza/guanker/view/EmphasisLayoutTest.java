/*
 * Drives the signed-in home screen end to end against a platform server from Phone.startServer.
 * Each test edits the server's PlatformState to change what the app receives. Phone.signIn opens
 * EmphasisActivity for an account. The tests then read the camera list, its slideshow header, the
 * red-dot count and notifications, and check the Intents that clicks start. alarm sends a push on
 * the local broadcast manager, and stored counts the matching rows in the per-user alarm table.
 */
package com.dalmeza.guanker.view;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.activity.AddEquipmentsActivity;
import com.dalmeza.guanker.activity.EmphasisActivity;
import com.dalmeza.guanker.activity.MessageActivity;
import com.dalmeza.guanker.activity.MessageLookActivity;
import com.dalmeza.guanker.activity.VideoStageActivity;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import platform.PlatformState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmphasisLayoutTest {
	/**
	 * The two cameras the server gives alice: 客厅 in camera row 0 and 车库 in camera row 1.
	 */
	public static final String LIVING = "100000000000011", GARAGE = "100000000000012";
	private PlatformState state;

	@Before
	public void setUp() throws Exception {
		// A fresh server for each test. Its state is kept so tests can rename cameras, register
		// new ones or change passwords behind the app's back.
		state = Phone.startServer().getState();
	}

	private static Intent push(String camId, String alarmId) {
		Intent push = new Intent("发送广播");
		// The alarm XML goes in the yaner extra. Time, VcuId and type are fixed, and only the
		// camera and AlarmID vary.
		push.putExtra("yaner", "<MESSAGE><ALARM DeviceId=\"" + camId + "\" VcuId=\"V1001\" AlarmType=\"ALARM_TYPE_MOVE_DECTION\""
				+ " AlarmTime=\"2024-05-01 10:00:00\" Action=\"START\" AlarmID=\"" + alarmId + "\" Addition=\"\"/></MESSAGE>");
		return push;
	}

	/** What the app's SIP push layer does when the platform reports an alarm of a camera. */
	public static void alarm(String camId, String alarmId) {
		// Sent on the local manager; a test shows that the same Intent sent as an app-wide
		// broadcast is not stored.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(push(camId, alarmId));
		Phone.idle();
	}

	/** How many stored alarms have this id. */
	public static int stored(String alarmId) {
		// Database and table names come from MyApplication.yName, as in the app for the signed-in
		// user.
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), MyApplication.yName, 1, MyApplication.yName);
		SQLiteDatabase db = helper.getReadableDatabase();
		// Counts rows with this message_alarmid, so a dropped alarm gives 0 and one stored twice
		// gives 2.
		Cursor c = db.query(MyApplication.yName, null, "message_alarmid=?", new String[] { alarmId }, null, null, null);
		int n = c.getCount();
		c.close();
		helper.close();
		return n;
	}

	private static String dot(EmphasisActivity home) {
		TextView dot = (TextView) home.findViewById(R.id.emp_dian_tv);
		// A hidden dot reads as "", so tests can check for no count before any alarm arrives.
		return dot.getVisibility() == View.VISIBLE ? dot.getText().toString() : "";
	}

	private static Intent started(Class<?> cls) {
		Intent intent;
		// Takes started Intents off the queue until one for cls appears and discards the others.
		// Each Intent is used up, so a later call sees only later starts.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	private static HeaderViewListAdapter rows(EmphasisActivity home) {
		// The list has header rows, so its adapter is a HeaderViewListAdapter. getWrappedAdapter
		// gives the camera rows alone.
		return (HeaderViewListAdapter) ((ListView) home.findViewById(R.id.emp_listview)).getAdapter();
	}

	@Test
	public void listAndSlideshowShowTheCamerasAndARowOpensItsCamera() {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true); // a phone used by finger
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		ListView list = (ListView) home.findViewById(R.id.emp_listview);
		ListAdapter cameras = rows(home).getWrappedAdapter();
		// Wrapped positions exclude headers, so alice's three cameras are rows 0 to 2.
		assertEquals(3, cameras.getCount());
		View living = cameras.getView(0, null, list), garage = cameras.getView(1, null, list);
		assertEquals("客厅", ((TextView) living.findViewById(R.id.item_name)).getText().toString());
		// Each row's icon is checked by the resource id its drawable was made from.
		assertEquals(R.drawable.ui_input_39, shadowOf(((ImageView) living.findViewById(R.id.item_emp_im)).getDrawable()).getCreatedFromResId());
		assertEquals("车库", ((TextView) garage.findViewById(R.id.item_name)).getText().toString());
		assertEquals(R.drawable.ui_input_40, shadowOf(((ImageView) garage.findViewById(R.id.item_emp_im)).getDrawable()).getCreatedFromResId());

		// Full-list position 1 is the slideshow header; its ViewPager has one page for each of the
		// three cameras.
		ViewPager slides = (ViewPager) rows(home).getView(1, null, list).findViewById(R.id.sl_viewPager);
		TextView name = (TextView) home.findViewById(R.id.emp_sxt_name);
		assertEquals(3, slides.getAdapter().getCount());
		assertEquals("客厅", name.getText().toString());
		// Moving the main looper on by 4 seconds turns the slideshow to the next camera, and
		// emp_sxt_name follows it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("车库", name.getText().toString());

		// Headers take positions 0 and 1, so position 3 is camera row 1, the garage, which the
		// inder extra reports as 1.
		list.performItemClick(null, 3, 3);
		Intent open = started(VideoStageActivity.class);
		assertEquals(GARAGE, open.getStringExtra("camid"));
		assertEquals("V1002", open.getStringExtra("vcuid"));
		assertEquals("车库", open.getStringExtra("name"));
		assertEquals(1, open.getIntExtra("inder", -1));
		assertTrue(open.getBooleanExtra("lixian", false));

		home.findViewById(R.id.emp_jia).performClick();
		started(AddEquipmentsActivity.class);

		// Scroll away from the top first, so the emp_fanhui click has something to undo.
		list.setSelection(4);
		Phone.waitFor(() -> list.getFirstVisiblePosition() > 0);
		home.findViewById(R.id.emp_fanhui).performClick();
		Phone.waitFor(() -> list.getFirstVisiblePosition() == 0);
	}

	@Test
	public void pullingTheListReloadsItFromTheServer() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		// Renamed on the server only, so the new name can appear only after a reload.
		state.camera(GARAGE).name = "仓库";
		ListView list = (ListView) home.findViewById(R.id.emp_listview);
		long t = SystemClock.uptimeMillis();
		// One down, three moves and one up, dragging from y 100 to 2000. Action is chosen by
		// index: 0 is DOWN, the last is UP, and the rest are MOVE, each 20 ms apart.
		int[] ys = { 100, 150, 200, 2000, 2000 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
		}
		// The sxwb toast marks the end of the reload. The renamed garage is then camera row 0, so
		// the reload also reorders the rows.
		Phone.waitFor(() -> home.getString(R.string.sxwb).equals(Phone.toast()));
		assertEquals("仓库", ((CameraModel) rows(home).getWrappedAdapter().getItem(0)).getName());
	}

	@Test
	public void anAccountWithoutCamerasSeesTheHintUntilARefreshFindsOne() {
		EmphasisActivity home = Phone.signIn("carol", "carol123");
		View none = home.findViewById(R.id.emp_no_ll);
		// carol has no cameras, so the hint is shown and the list is hidden.
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.emp_listview).getVisibility());

		// A camera now exists under SC0003 on the server; the emp_sx click reloads the list and
		// finds it.
		state.registerCamera("SC0003");
		home.findViewById(R.id.emp_sx).performClick();
		Phone.waitFor(() -> none.getVisibility() == View.GONE);
		assertEquals(home.getString(R.string.sxwb), Phone.toast());
		assertEquals(1, rows(home).getWrappedAdapter().getCount());
	}

	@Test
	public void anAlarmIsNotifiedStoredCountedAndListedUnderItsCamera() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		assertEquals("", dot(home));
		// Same Intent, but sent app-wide instead of through the local manager; stored("A0") must
		// stay 0.
		RuntimeEnvironment.getApplication().sendBroadcast(push(LIVING, "A0")); // another app's broadcast
		Phone.idle();
		assertEquals(0, stored("A0"));
		alarm(LIVING, "A1");

		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1. Its text is the camera name and the alarm time, and tapping it opens
		// MessageActivity.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("客厅 2024-05-01 10:00:00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MessageActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, stored("A1"));
		// The dot update is awaited rather than checked at once.
		Phone.waitFor(() -> "1".equals(dot(home)));

		home.findViewById(R.id.emp_sz).performClick();
		MessageActivity messages = Phone.next(home, MessageActivity.class);
		ListView cams = (ListView) messages.findViewById(R.id.message_mylistview);
		// Row 0 of the message screen is the living room, showing its single new alarm.
		TextView unread = (TextView) cams.getAdapter().getView(0, null, cams).findViewById(R.id.item_message_dian_tv);
		assertEquals("1", unread.getText().toString());
		cams.performItemClick(null, 0, 0);
		MessageLookActivity look = Phone.next(messages, MessageLookActivity.class);
		ListView alarms = (ListView) look.findViewById(R.id.message_look_mylistview);
		assertEquals(1, alarms.getAdapter().getCount());
		// The Item_time label followed by the alarm time.
		assertEquals(look.getString(R.string.Item_time) + "2024-05-01 10:00:00",
				((TextView) alarms.getAdapter().getView(0, null, alarms).findViewById(R.id.item_message_set_time)).getText().toString());
	}

	@Test
	public void anAlarmOfACameraWithItsAlarmSwitchOffIsDropped() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		// Storing "1" under LIVING in TF_XX makes that camera's alarms be dropped, as stored("A1")
		// == 0 shows below.
		home.getSharedPreferences("TF_XX", Context.MODE_PRIVATE).edit().putString(LIVING, "1").commit();
		alarm(LIVING, "A1");
		alarm(GARAGE, "A2");
		// An id outside the account's cameras is neither stored nor notified.
		alarm("100000000000099", "A3"); // not a camera of this account
		assertEquals(0, stored("A3"));
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Of the three alarms only the garage one notifies, and the dot counts it as 1.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(0, stored("A1"));
		assertEquals(1, stored("A2"));
		Phone.waitFor(() -> "1".equals(dot(home)));
	}

	@Test
	public void theRedDotShows99PlusPast99AndAgainAfterTheNextSignIn() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		// 99 garage alarms bring the dot to exactly 99; the 100th turns it into 99+.
		for (int i = 1; i <= 99; i++) {
			alarm(GARAGE, "A" + i);
		}
		Phone.waitFor(() -> "99".equals(dot(home)));
		alarm(GARAGE, "A100");
		assertEquals("99+", dot(home));

		// A new sign-in builds a new screen that still shows 99+, so the count survives it.
		EmphasisActivity again = Phone.signIn("alice", "alice123");
		Phone.waitFor(() -> "99+".equals(dot(again)));
	}

	@Test
	public void aFailedRefreshKeepsTheListAndSaysSo() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		// The password changes on the server only, so the next refresh cannot sign in.
		state.account("alice").password = "changed elsewhere";
		home.findViewById(R.id.emp_sx).performClick();
		// The pl_ll_23 toast reports the failure, and the three rows already shown remain.
		Phone.waitFor(() -> home.getString(R.string.pl_ll_23).equals(Phone.toast()));
		assertEquals(3, rows(home).getWrappedAdapter().getCount());
	}

	@Test
	public void theListPageKeepsItsCamerasWhenItsViewIsMadeAgainAndStopsWithTheScreen() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		// Item 1 of the home ViewPager's adapter is this list page.
		EmphasisLayout page = (EmphasisLayout) ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.vPager)).getAdapter()).getItem(1);
		FragmentManager fm = home.getSupportFragmentManager();
		// Detach then attach destroys and rebuilds the fragment's view while the same fragment
		// object remains.
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		Phone.idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.emp_listview).getVisibility());
		assertEquals(3, rows(home).getWrappedAdapter().getCount());
		alarm(LIVING, "A1");
		assertEquals(1, stored("A1"));
		Phone.waitFor(() -> "1".equals(dot(home)));

		Phone.leaveHome();
		// After leaving the home screen the page's handler holds no pending message 3.
		assertFalse(page.handler.hasMessages(3));
	}
}
