/*
 * Tests for the local media flow: snapshots and recordings made on the camera screen, then browsed
 * in the folder screen, the image pager and the video viewer. setUp starts the server, prepares
 * the phone's folders in a temporary directory with VideoStageActivityTest.phone, signs in and
 * opens the camera at list position 2. Each viewer finishes with a result that Robolectric does
 * not deliver on its own. confirmAndReturn presses the dialog's positive button and hands that
 * result to the folder screen, which then re-reads its list.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static com.dalmeza.guanker.activity.VideoStageActivityTest.files;
import static com.dalmeza.guanker.activity.VideoStageActivityTest.text;
import static com.dalmeza.guanker.activity.VideoStageActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The camera screen opened in setUp, used to take snapshots and make recordings.
	 */
	private VideoStageActivity vsa;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		VideoStageActivityTest.phone(tmp);
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		ListView rows = (ListView) home.findViewById(R.id.emp_listview);
		// The list adapter is filled asynchronously; waiting for five rows makes sure position 2
		// exists before it is clicked.
		Phone.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 5);
		rows.performItemClick(null, 2, 2);
		vsa = Phone.next(home, VideoStageActivity.class);
	}

	/** Confirms the latest dialog and hands the viewer's result back to the folder. */
	private static void confirmAndReturn(LookFolderActivity folder, Activity viewer) {
		// Idling after the click lets the viewer finish before the test checks it and reads its
		// result.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(viewer.isFinishing());
		shadowOf(folder).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
	}

	/**
	 * The title tells the share sheet from the delete confirmation.
	 */
	private static String sheetTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void snapshotsOpenInThePagerToSwipeShareAndDelete() {
		// Each capture waits until the file count reaches n, so there are two separate files
		// before the folder opens.
		for (int n = 1; n <= 2; n++) {
			final int count = n;
			vsa.findViewById(R.id.ivCapture).performClick();
			Phone.waitFor(() -> files(MainActivity.GUANKER_PHOTO_DIR, "GuanKer.*\\.jpg").length == count);
		}
		vsa.findViewById(R.id.ivFileManage).performClick();
		LookFolderActivity folder = Phone.next(vsa, LookFolderActivity.class);
		assertEquals(2, folder.photoAdapter.getCount());
		// The adapter lists the newest file first, so item 1 is the older snapshot.
		File newest = folder.photoAdapter.getItem(0), older = folder.photoAdapter.getItem(1);

		folder.photoGrid.performItemClick(null, 0, 0);
		ImagePagerActivity pager = Phone.next(folder, ImagePagerActivity.class);
		assertEquals("1/2", text(pager, R.id.indicator));
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		long t = SystemClock.uptimeMillis();
		int w = pages.getWidth();
		// Drags from the right edge to x=10 in five equal steps; for w=480 the step is
		// (480-20)/5=92, so x goes 470, 378, 286, 194, 102 and then up at 10.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
		for (int i = 1; i <= 5; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 5, 100, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 100, 0));
		tick(1000);
		assertEquals("2/2", text(pager, R.id.indicator));

		pager.findViewById(R.id.detail_fx).performClick();
		assertEquals(pager.getString(R.string.share2), sheetTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		pager.findViewById(R.id.detail_delete).performClick();
		assertEquals(pager.getString(R.string.tcdl3), sheetTitle());
		// Deleting the second page removes the older snapshot, and the folder keeps only the
		// newest.
		confirmAndReturn(folder, pager);
		assertFalse(older.exists());
		assertEquals(1, folder.photoAdapter.getCount());
		assertEquals(newest, folder.photoAdapter.getItem(0));
	}

	@Test
	public void recordingPlaysPausesSeeksSharesAndDeletes() {
		vsa.findViewById(R.id.ivRecord).performClick();
		// The first click starts a recording and the second stops it, which leaves one video file.
		vsa.findViewById(R.id.ivRecord).performClick();
		vsa.findViewById(R.id.ivFileManage).performClick();
		LookFolderActivity folder = Phone.next(vsa, LookFolderActivity.class);
		assertEquals(1, folder.videoAdapter.getCount());
		File video = folder.videoAdapter.getItem(0);

		folder.videoGrid.performItemClick(null, 0, 0);
		VideoLookActivity look = Phone.next(folder, VideoLookActivity.class);
		VideoView player = (VideoView) look.findViewById(R.id.video_look_videoview);
		assertEquals(video.getPath(), shadowOf(player).getVideoPath());
		// The shadow VideoView has no real media, so its duration is set to 4000 ms, which the
		// total-time label shows as "00:04".
		shadowOf(player).setDuration(4000);
		tick(1000);
		assertTrue(player.isPlaying());
		assertEquals("00:04", text(look, R.id.video_look_time2));
		View play = look.findViewById(R.id.video_look_play);
		play.performClick();
		assertFalse(player.isPlaying());
		play.performClick();
		assertTrue(player.isPlaying());

		SeekBar bar = (SeekBar) look.findViewById(R.id.video_look_progress);
		// The touch lands at 75% of the track inside the padding, so the seek target is
		// 0.75*4000=3000 ms; the 200 ms tolerance covers pixel rounding.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2, 0));
		assertEquals(3000, player.getCurrentPosition(), 200);
		assertEquals("00:03", text(look, R.id.video_look_time1));

		look.findViewById(R.id.video_look_fx).performClick();
		assertEquals(look.getString(R.string.share3), sheetTitle());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		look.findViewById(R.id.video_look_delete).performClick();
		assertEquals(look.getString(R.string.tcd3), sheetTitle());
		confirmAndReturn(folder, look);
		assertFalse(video.exists());
		assertEquals(0, folder.videoAdapter.getCount());
	}
}
