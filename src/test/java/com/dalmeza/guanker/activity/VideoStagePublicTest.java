/*
 * Covers the public view of a camera in VideoStageActivity, opened from the find tab's grid
 * instead of the owner's home list. setUp seeds extra comments so the list spans two pages. Tests
 * drive paging, pull-to-refresh, posts and replies, likes, a guest's limits, the danmaku overlay
 * and the tool strip. Each is checked against both the screen's adapter and the server's
 * PlatformState. It reuses VideoStageActivityTest's phone setup, camera id, file listing and
 * looper tick.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.CommentMan;
import com.dalmeza.guanker.tool.XListView;
import com.dalmeza.guanker.view.CloudEditText;
import com.elsafen.ipc.proxy.IpcProxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import platform.PlatformServer;
import platform.PlatformState;

import static com.dalmeza.guanker.activity.VideoStageActivityTest.LIVING_ROOM;
import static com.dalmeza.guanker.activity.VideoStageActivityTest.files;
import static com.dalmeza.guanker.activity.VideoStageActivityTest.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Legacy graphics mode is needed by drawn, which reads text from ShadowLegacyCanvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class VideoStagePublicTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PlatformServer server;
	private PlatformState.Camera camera;
	private IpcProxy proxy;

	@Before
	public void setUp() throws Exception {
		server = Phone.startServer();
		proxy = VideoStageActivityTest.phone(tmp);
		camera = server.getState().camera(LIVING_ROOM);
		// 2 seeded comments and 12 more: two pages of 10
		for (int i = 1; i <= 12; i++) {
			// Every extra comment comes from one fixed seeded account, so page counts do not
			// depend on who signs in.
			server.getState().addComment(server.getState().account("bob"), camera, "评论" + i, null);
		}
	}

	/**
	 * Depth-first search returning the first view under v, v included, that is an instance of cls,
	 * or null if there is none.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Taps the find tab, then the living room's cell, and waits for the screen's first comment page. */
	private static VideoStageActivity openPublic(Activity home) {
		View root = home.getWindow().getDecorView();
		home.findViewById(R.id.find_ll).performClick();
		// The grid fills asynchronously. The wait rescans it until the living room cell appears,
		// keeping its position in a one-slot array for use outside the lambda.
		int[] cell = {-1};
		Phone.waitFor(() -> {
			GridView grid = find(root, GridView.class);
			for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
				if (LIVING_ROOM.equals(((CameraModel) grid.getAdapter().getItem(i)).getId())) {
					cell[0] = i;
				}
			}
			return cell[0] >= 0;
		});
		find(root, GridView.class).performItemClick(null, cell[0], cell[0]);
		VideoStageActivity vsa = Phone.next(home, VideoStageActivity.class);
		// Returns only once the first comment page is in the adapter.
		Phone.waitFor(() -> comments(vsa).getCount() > 0);
		return vsa;
	}

	private static VideoStageActivity.MyBaseAdapter comments(VideoStageActivity vsa) {
		XListView list = (XListView) vsa.findViewById(R.id.video_stage_listview);
		// XListView wraps the adapter with its header and footer. Unwrapping gives the screen's
		// own adapter, which counts comments only.
		return (VideoStageActivity.MyBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> texts(VideoStageActivity vsa) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < comments(vsa).getCount(); i++) {
			list.add(comments(vsa).getItem(i).getVal());
		}
		return list;
	}

	/**
	 * Down, four even moves and up over 50 ms. From 10 to 400, each step is 97.5 pixels, enough
	 * for the list to refresh.
	 */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, fromY + (toY - fromY) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	@Test
	public void commentsComeInPagesOfTenUntilNextIndexIsMinusOneAndPullingRefreshes() {
		VideoStageActivity vsa = openPublic(Phone.signIn("alice", "alice123"));
		// The first page holds the 10 newest, newest first. Its last item's next index, 10, points
		// at the following page.
		assertEquals(10, comments(vsa).getCount());
		assertEquals("评论12", comments(vsa).getItem(0).getVal());
		assertEquals(10, comments(vsa).getItem(9).getNextIndex());
		assertEquals(View.GONE, vsa.findViewById(R.id.video_stage_zsmy).getVisibility());

		XListView list = (XListView) vsa.findViewById(R.id.video_stage_listview);
		// The footer loads the remaining 4 comments. The last is a seeded one with next index -1.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.waitFor(() -> comments(vsa).getCount() == 14);
		assertEquals("好清楚", comments(vsa).getItem(13).getVal());
		assertEquals(-1, comments(vsa).getItem(13).getNextIndex());
		// With next index -1, a further tap only toasts pl_ll_13 and loads nothing.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals(vsa.getString(R.string.pl_ll_13), Phone.toast());
		assertEquals(14, comments(vsa).getCount());

		// After a new comment is added, the list scrolls to the top and the layout settles.
		// Pulling down then reloads a first page of 10 headed by that comment.
		server.getState().addComment(server.getState().account("carol"), camera, "新来的", null);
		list.setSelection(0);
		tick(100);
		drag(list, 10, 400);
		Phone.waitFor(() -> comments(vsa).getCount() == 10 && "新来的".equals(comments(vsa).getItem(0).getVal()));
	}

	@Test
	public void aPageThatFailsIsAskedForAgainOnTheNextLoad() throws Exception {
		VideoStageActivity vsa = openPublic(Phone.signIn("alice", "alice123"));
		XListView list = (XListView) vsa.findViewById(R.id.video_stage_listview);
		// Deleting the camera's VCU makes the page request fail with the pl_ll_12 toast.
		server.getState().delete(camera.vcu);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.waitFor(() -> vsa.getString(R.string.pl_ll_12).equals(Phone.toast()));

		setUp(); // the platform is back with the same comments
		// The failed page is requested again, and the list reaches 14 with the seeded comment
		// last.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.waitFor(() -> comments(vsa).getCount() == 14);
		assertEquals("好清楚", comments(vsa).getItem(13).getVal());
	}

	@Test
	public void aTappedCommentIsRepliedToAndPostsGoOnTop() {
		VideoStageActivity vsa = openPublic(Phone.signIn("alice", "alice123"));
		CloudEditText box = (CloudEditText) vsa.findViewById(R.id.video_st_fabu_ed);
		// A plain post clears the box, toasts pl_ll_6 and goes to the top of the list. It is
		// stored under the poster with no replyTo.
		box.setText("大家好");
		vsa.findViewById(R.id.video_st_fabu_f).performClick();
		Phone.waitFor(() -> "大家好".equals(comments(vsa).getItem(0).getVal()));
		assertEquals("", box.getText().toString());
		assertEquals(vsa.getString(R.string.pl_ll_6), Phone.toast());
		PlatformState.Comment plain = server.getState().comments(LIVING_ROOM).get(0);
		assertEquals("大家好", plain.content);
		assertEquals("alice", plain.user.user);
		assertNull(plain.replyTo);

		CommentMan parent = comments(vsa).getItem(1);
		tick(100);
		XListView list = (XListView) vsa.findViewById(R.id.video_stage_listview);
		// Adapter item 1 sits after the header rows. Subtracting the first visible position turns
		// that into a child index of the list.
		View row = list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition());
		// Tapping a row's reply button fills the box with @ and the author's display name, held as
		// a single returned token.
		row.findViewById(R.id.item_comment_pl).performClick();
		assertEquals("@" + parent.getDisplayName(), box.getText().toString());
		assertEquals(1, box.getAllReturnStringList().size());
		// Only the text after the token is posted. The new top comment points at the parent, both
		// in the adapter and on the server.
		box.append(" 谢谢");
		vsa.findViewById(R.id.video_st_fabu_f).performClick();
		Phone.waitFor(() -> comments(vsa).getItem(0).getCm() != null);
		assertEquals(" 谢谢", comments(vsa).getItem(0).getVal());
		assertEquals(parent.getId(), comments(vsa).getItem(0).getCm().getId());
		assertEquals(parent.getId(), server.getState().comments(LIVING_ROOM).get(0).replyTo.id);
		assertEquals("", box.getText().toString());
	}

	@Test
	public void likeStateIsPerUserAndALikeIsKept() {
		// bob liked the living room in the seed, alice did not
		VideoStageActivity vsa = openPublic(Phone.signIn("alice", "alice123"));
		TextView label = (TextView) vsa.findViewById(R.id.video_sta_dz_zan);
		// the like state has been read
		Phone.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		Phone.idle();
		assertEquals(vsa.getString(R.string.zan), label.getText().toString());
		// The like stores one entry for this user, two in all with the seeded like.
		vsa.findViewById(R.id.video_sta_dz_zan_im).performClick();
		Phone.waitFor(() -> vsa.getString(R.string.zan2).equals(label.getText().toString()));
		assertEquals(1, server.getState().likes(server.getState().account("alice"), LIVING_ROOM).size());
		assertEquals(2, server.getState().likes(null, LIVING_ROOM).size());

		// The other account sees its own seeded like as zan2.
		VideoStageActivity bobs = openPublic(Phone.signIn("bob", "bob123"));
		TextView bobLabel = (TextView) bobs.findViewById(R.id.video_sta_dz_zan);
		Phone.waitFor(() -> bobs.getString(R.string.zan2).equals(bobLabel.getText().toString()));
	}

	@Test
	public void aGuestReadsButCannotCommentOrLike() {
		VideoStageActivity vsa = openPublic(Phone.lookAsGuest());
		// A guest gets the first page, but posting toasts pl_ll_5 and liking toasts pl_ll_14. The
		// server still holds 14 comments and 1 like.
		assertEquals(10, comments(vsa).getCount());
		((TextView) vsa.findViewById(R.id.video_st_fabu_ed)).setText("hi");
		vsa.findViewById(R.id.video_st_fabu_f).performClick();
		assertEquals(vsa.getString(R.string.pl_ll_5), Phone.toast());
		vsa.findViewById(R.id.video_sta_dz_zan_im).performClick();
		assertEquals(vsa.getString(R.string.pl_ll_14), Phone.toast());
		tick(1000);
		assertEquals(14, server.getState().comments(LIVING_ROOM).size());
		assertEquals(1, server.getState().likes(null, LIVING_ROOM).size());
	}

	/** The texts the danmaku view draws now. */
	private static List<String> drawn(View danmaku) {
		// Draws the view into a fresh bitmap of its own size. The legacy canvas shadow records
		// each drawn text, which is read back in order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(danmaku.getWidth(), danmaku.getHeight(), Bitmap.Config.ARGB_8888));
		danmaku.draw(canvas);
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			list.add(shadow.getDrawnTextEvent(i).text);
		}
		return list;
	}

	@Test
	public void danmakuShowsTheLoadedCommentsUntilItsSwitchIsClosed() {
		VideoStageActivity vsa = openPublic(Phone.signIn("alice", "alice123"));
		View danmaku = vsa.findViewById(R.id.sv_danmaku);
		assertEquals(View.VISIBLE, danmaku.getVisibility());
		// After four seconds, at least one drawn text must be a loaded comment.
		tick(4000);
		List<String> shown = drawn(danmaku);
		shown.retainAll(texts(vsa));
		assertFalse(shown.isEmpty());

		// A tap on the switch hides the overlay, after which nothing is drawn.
		View slide = vsa.findViewById(R.id.slideSwitch_dm);
		long t = SystemClock.uptimeMillis();
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		slide.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.GONE, danmaku.getVisibility());
		tick(1000);
		assertTrue(drawn(danmaku).isEmpty());
	}

	@Test
	public void theToolStripTakesSnapshotsRecordsOpensMediaAndShares() {
		VideoStageActivity vsa = openPublic(Phone.signIn("alice", "alice123"));
		// In public view the comment strip shows and the timeline stays hidden.
		assertEquals(View.VISIBLE, vsa.findViewById(R.id.video_sta_pl_ll).getVisibility());
		assertEquals(View.GONE, vsa.findViewById(R.id.llTimeLine).getVisibility());
		vsa.findViewById(R.id.pl_jt).performClick();
		assertEquals(vsa.getString(R.string.abgz5), Phone.toast());
		Phone.waitFor(() -> files(MainActivity.GUANKER_PHOTO_DIR, "GuanKer\\d{16,17}\\.jpg").length == 1);
		vsa.findViewById(R.id.pl_lx).performClick();
		assertTrue(proxy.isRecording());
		assertEquals(View.VISIBLE, vsa.findViewById(R.id.video_rec).getVisibility());
		vsa.findViewById(R.id.pl_lx).performClick();
		assertFalse(proxy.isRecording());
		assertEquals(1, files(MainActivity.GUANKER_VIDEO_DIR, "GuanKer\\d{16,17}\\.mp4").length);

		// The media folder screen lists the one snapshot and one recording just made.
		vsa.findViewById(R.id.pl_wj).performClick();
		LookFolderActivity folder = Phone.next(vsa, LookFolderActivity.class);
		assertEquals(1, folder.photoAdapter.getCount());
		assertEquals(1, folder.videoAdapter.getCount());

		// The share sheet's message must carry the living room's share link.
		vsa.findViewById(R.id.pl_fx).performClick();
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(shadowOf(ShadowAlertDialog
				.getLatestAlertDialog()).getMessage()).contains("http://" + vsa.getString(R.string.server_1) + "/share/" + LIVING_ROOM));
	}
}
