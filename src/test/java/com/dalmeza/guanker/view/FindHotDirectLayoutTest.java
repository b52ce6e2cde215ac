/*
 * Robolectric tests of the camera grid on the home screen's find page, run against a local test
 * server started by Phone. Each test begins as a guest whose grid has been filled with two public
 * online cameras. Some tests change the server's PlatformState first, so that a pull-to-refresh
 * gesture must bring back new likes and a newly public camera. The other tests cover opening a
 * cell, switching title tabs and search, the camera XML parser's VCU filter, and leaving during a
 * refresh.
 */
package com.dalmeza.guanker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.activity.DirectActivityTest;
import com.dalmeza.guanker.activity.EmphasisActivity;
import com.dalmeza.guanker.activity.Seek_Activity;
import com.dalmeza.guanker.activity.VideoStageActivity;
import com.dalmeza.guanker.tool.CameraModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import platform.PlatformState;

@RunWith(RobolectricTestRunner.class)
public class FindHotDirectLayoutTest {
	private EmphasisActivity home;
	private MyGridView grid;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		home = Phone.lookAsGuest();
		// The grid is filled asynchronously from the server, so setUp waits for both cells before
		// any test reads them.
		grid = (MyGridView) home.findViewById(R.id.direct_gtidview);
		Phone.waitFor(() -> grid.getChildCount() == 2);
	}

	/**
	 * Reads a TextView from the i-th laid-out child, so a cell must already be on screen before
	 * its text is read.
	 */
	private String cell(int i, int id) {
		return ((TextView) grid.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void guestSeesOnlyTheFindPageWithPublicOnlineCamerasLikesAndThumbnails() {
		// A guest's home pager holds a single page.
		assertEquals(1, ((ViewPager) home.findViewById(R.id.vPager)).getAdapter().getCount());
		assertEquals("客厅", cell(0, R.id.item_direct_name));
		assertEquals("赞：1", cell(0, R.id.item_direct_liulan));
		assertEquals("街景", cell(1, R.id.item_direct_name));
		assertEquals("赞：0", cell(1, R.id.item_direct_liulan));
		// Thumbnails load after the text, so the test polls for both of them.
		Phone.waitFor(() -> thumbnailShown(0) && thumbnailShown(1));
		CameraModel first = (CameraModel) grid.getAdapter().getItem(0);
		// The thumbnail URL ends with the id of the first cell's camera.
		assertTrue(first.getThumbUrl().endsWith("cameraid=100000000000011"));
	}

	private boolean thumbnailShown(int i) {
		return DirectActivityTest.shown((ImageView) grid.getChildAt(i).findViewById(R.id.item_direct_im));
	}

	@Test
	public void pullingTheGridReloadsIt() {
		PlatformState state = Phone.server.getState();
		// One more like on camera 200000000000021 turns the second cell's "赞：0" into "赞：1". Making
		// camera 100000000000013 public adds a third cell.
		state.like(state.account("carol"), state.camera("200000000000021"));
		state.camera("100000000000013").shareState = "ON_PUB";
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t: a drag from y 10 to y 800 within 100 ms is the pull
		// that starts the refresh.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 800, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 800, 0));
		Phone.waitFor(() -> grid.getChildCount() == 3);
		assertEquals(home.getString(R.string.sxwb), Phone.toast());
		assertEquals("赞：1", cell(1, R.id.item_direct_liulan));
		assertEquals("门口", cell(2, R.id.item_direct_name));
	}

	@Test
	public void cellOpensTheCameraScreenInPublicMode() {
		// Clicks position 1, the "街景" cell.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent;
		// Skips other activities started earlier. If none is VideoStageActivity,
		// getNextStartedActivity returns null and the test fails with a NullPointerException.
		do {
			intent = shadowOf(home).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(VideoStageActivity.class.getName()));
		DirectActivityTest.assertOpensTheStreetInPublicMode(intent);
	}

	@Test
	public void titleTabsSwitchPagesAndSearchOpensSeek() {
		ViewPager pager = (ViewPager) home.findViewById(R.id.find_vPager);
		TextView hot = (TextView) home.findViewById(R.id.find_rm), follow = (TextView) home.findViewById(R.id.find_gz);
		follow.performClick();
		// The follow click is checked only after pending main-looper work has run. The hot click
		// is checked at once.
		Phone.idle();
		assertEquals(1, pager.getCurrentItem());
		// The selected tab is drawn with the larger text.
		assertTrue(follow.getTextSize() > hot.getTextSize());
		assertEquals(View.VISIBLE, home.findViewById(R.id.find_atten_ll).getVisibility());
		hot.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(hot.getTextSize() > follow.getTextSize());

		home.findViewById(R.id.seek_ed).performClick();
		Phone.next(home, Seek_Activity.class);
	}

	@Test
	public void onlyCamerasOnAnOnlineVcuAreListed() {
		// Trace: V1 has Status 0 and V2 has Status 2, so both are dropped. Only V3, with Status 1,
		// keeps its camera, whose Likes is "5".
		List<CameraModel> list = CameraModel.cameraParser2("<MESSAGE><VCU_LIST>"
				+ "<VCU VcuId=\"V1\" Status=\"0\"><CAMERA_LIST><CAMERA Id=\"100000000000001\" Name=\"a\" Likes=\"2\"/></CAMERA_LIST></VCU>"
				+ "<VCU VcuId=\"V2\" Status=\"2\"><CAMERA_LIST><CAMERA Id=\"100000000000002\" Name=\"b\"/></CAMERA_LIST></VCU>"
				+ "<VCU VcuId=\"V3\" Status=\"1\"><CAMERA_LIST><CAMERA Id=\"100000000000003\" Name=\"c\" Likes=\"5\"/></CAMERA_LIST></VCU>"
				+ "</VCU_LIST></MESSAGE>");
		assertEquals(1, list.size());
		assertEquals("100000000000003", list.get(0).getId());
		assertEquals("5", list.get(0).getLikes());
	}

	@Test
	public void leavingTheFollowPageDuringItsRefreshIsQuiet() throws Exception {
		EmphasisActivity signedIn = Phone.signIn("alice", "alice123");
		signedIn.findViewById(R.id.find_ll).performClick();
		signedIn.findViewById(R.id.find_gz).performClick();
		Phone.idle();
		View list = signedIn.findViewById(R.id.find_attention_myListView1);
		long t = SystemClock.uptimeMillis();
		// Events 20 ms apart: DOWN at 100, MOVE to 150, 200 and 2000, then UP at 2000. This 1900
		// px pull starts the follow list's refresh.
		int[] ys = { 100, 150, 200, 2000, 2000 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
		}
		// The screen is left while the refresh is still pending.
		Phone.leaveHome();
		// The wait is in real time, so background work can finish. idle then runs whatever it
		// posted to the main looper. The test passes if that work runs on the destroyed activity
		// without throwing.
		Thread.sleep(1500);
		Phone.idle();
		assertTrue(signedIn.isDestroyed());
	}
}
