/*
 * Robolectric tests for the signed-in home screen: its three tabs, the first-run guide, the menu
 * popup and the back-key exit. Each test starts a fresh test server in setUp and keeps its
 * PlatformState, so a test can change what the server reports, such as the latest app version,
 * before it acts. The helpers press keys by calling onKeyDown directly and read Robolectric's
 * shadows to get the latest popup, dialog or started activity. nextStarted takes the queued intent
 * off the queue, so each call returns the next activity started after the last one read.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import platform.PlatformState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmphasisActivityTest {
	/**
	 * Shared with the running server, so setting latestVersion here changes the answer to the next
	 * update check.
	 */
	private PlatformState state;

	@Before
	public void setUp() throws Exception {
		state = Phone.startServer().getState();
	}

	@Test
	public void tabsAndSwipesMarkThePageAndTheGuideStaysHidden() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		ViewPager pager = (ViewPager) home.findViewById(R.id.vPager);
		// The pager opens on index 1, the middle tab, and not on the first page.
		assertEquals(1, pager.getCurrentItem());
		assertMarked(home, R.id.emphasis_text, R.id.emphasis, R.drawable.tab1_1);

		home.findViewById(R.id.find_ll).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertMarked(home, R.id.find_text, R.id.find, R.drawable.tab3_1);

		// Each swipe moves one page, so two swipes from index 0 end at index 2.
		swipeLeft(pager);
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		assertMarked(home, R.id.personal_text, R.id.personal, R.drawable.tab4_1);

		View guide = home.findViewById(R.id.emp_ac_im);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// A second sign-in still shows the guide hidden, so dismissing it lasts beyond this
		// activity instance.
		assertEquals(View.GONE, Phone.signIn("alice", "alice123").findViewById(R.id.emp_ac_im).getVisibility());
	}

	@Test
	public void guestHasNoTabsAndNoGuide() {
		EmphasisActivity home = Phone.lookAsGuest();
		assertEquals(View.GONE, home.findViewById(R.id.emp_ac_ll).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.emp_ac_im).getVisibility());
	}

	@Test
	public void menuChecksForUpdatesSignsInAgainAndExits() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		View menu = openMenu(home);
		menu.findViewById(R.id.pop_gx).performClick();
		// Before latestVersion is raised, the update item only shows the R.string.wxsj toast; the
		// update check is asynchronous, so the test waits for it.
		Phone.waitFor(() -> home.getString(R.string.wxsj).equals(Phone.toast()));

		state.latestVersion = "1.1";
		menu.findViewById(R.id.pop_gx).performClick();
		// With "1.1" on the server, the same item opens the update dialog; it is dismissed so the
		// later clicks reach the menu again.
		updateDialog().dismiss();

		menu.findViewById(R.id.pop_fk).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
		menu.findViewById(R.id.pop_menu_qx).performClick();
		assertFalse(latestPopup().isShowing());

		// The cancel item closed the popup, so the menu is opened again before the sign-in item is
		// pressed.
		openMenu(home).findViewById(R.id.pop_menu_dl).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void optionalUpdateAtStartCanBePutOff() {
		state.latestVersion = "1.1";
		Phone.signIn("alice", "alice123");
		AlertDialog update = updateDialog();
		update.findViewById(R.id.update_no).performClick();
		assertFalse(update.isShowing());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		back(home);
		assertEquals(home.getString(R.string.muilty_quit), Phone.toast());
		// Idling 2100 ms goes past the two-second window, so the next back press counts as a first
		// press again and only the third one finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		back(home);
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	/**
	 * Checks that only the label passed as text has the R.color.main_sel colour, and that the
	 * given tab image was inflated from drawable; for example, after the find tab is clicked,
	 * find_text is the only label in that colour.
	 */
	private static void assertMarked(EmphasisActivity home, int text, int image, int drawable) {
		int sel = home.getResources().getColor(R.color.main_sel);
		for (int id : new int[] { R.id.find_text, R.id.emphasis_text, R.id.personal_text }) {
			assertEquals(id == text, ((TextView) home.findViewById(id)).getCurrentTextColor() == sel);
		}
		assertEquals(drawable, shadowOf(((ImageView) home.findViewById(image)).getDrawable()).getCreatedFromResId());
	}

	/**
	 * Drags from 90% to 10% of the width in eight 10 ms steps of 10% each, which the pager reads
	 * as a swipe to the next page; the 1 s idle lets the page scroll settle.
	 */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static AlertDialog updateDialog() {
		// Waits for a dialog that contains update_no, so an older dialog that Robolectric still
		// reports as the latest is not taken by mistake.
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_no) != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		return update;
	}

	private static View openMenu(EmphasisActivity home) {
		home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void back(EmphasisActivity home) {
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
