/*
 * Opens DirectActivity for a public camera from a guest home whose find grid has loaded both
 * thumbnails, and checks what the page shows and does. The tests cover its title and picture and
 * the camera-screen intent its picture starts. They also cover an intro that folds and unfolds
 * only when its last character is touched, comment rows that drop replies left over from
 * recycling, and the share sheet. street is the grid's second cell;
 * assertOpensTheStreetInPublicMode and shown are public static so other tests can use them.
 */
package com.dalmeza.guanker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.tool.CameraModel;
import com.dalmeza.guanker.tool.CommentMan;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DirectActivityTest {
	private EmphasisActivity home;
	private CameraModel street;

	/** A guest start whose find grid has loaded both public cameras' thumbnails. */
	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		home = Phone.lookAsGuest();
		final android.widget.GridView grid = (android.widget.GridView) home.findViewById(R.id.direct_gtidview);
		// Waiting for both cells to show bitmaps also means the image loader has already fetched
		// the street thumbnail, which the test without a thumbnail URL depends on.
		Phone.waitFor(() -> grid.getChildCount() == 2 && shown((ImageView) grid.getChildAt(0).findViewById(R.id.item_direct_im))
				&& shown((ImageView) grid.getChildAt(1).findViewById(R.id.item_direct_im)));
		street = (CameraModel) grid.getAdapter().getItem(1);
	}

	public static boolean shown(ImageView im) {
		// Only a loaded bitmap counts; any other drawable, or none, counts as not shown.
		return im.getDrawable() instanceof BitmapDrawable;
	}

	private DirectActivity open(CameraModel camera, int index) {
		// goToThis starts the page from home with the camera and its grid index, and Phone.next
		// returns the page started from home.
		DirectActivity.goToThis(home, camera, index);
		return Phone.next(home, DirectActivity.class);
	}

	@Test
	public void showsTitleAndThumbnailAndPictureOpensCameraScreenInPublicMode() {
		DirectActivity page = open(street, 1);
		assertEquals("街景", ((TextView) page.findViewById(R.id.direck_tv)).getText().toString());
		ImageView picture = (ImageView) page.findViewById(R.id.dir_imv);
		Phone.waitFor(() -> shown(picture));

		picture.performClick();
		assertOpensTheStreetInPublicMode(shadowOf(page).getNextStartedActivity());
	}

	/** The camera screen's intent for the seeded street camera, the find grid's second cell. */
	public static void assertOpensTheStreetInPublicMode(Intent intent) {
		assertEquals(VideoStageActivity.class.getName(), intent.getComponent().getClassName());
		// Preview type 0 and the bool extra set to true are what this camera's public-mode intent
		// carries.
		assertEquals(0, intent.getIntExtra("previewtype", -1));
		assertEquals("V2001", intent.getStringExtra("vcuid"));
		assertEquals("200000000000021", intent.getStringExtra("camid"));
		assertEquals("街景", intent.getStringExtra("name"));
		// inder carries the grid index passed to open, here 1.
		assertEquals(1, intent.getIntExtra("inder", -1));
		assertTrue(intent.getBooleanExtra("bool", false));
		// getExtras().get is used because getBooleanExtra would return false even if the extra
		// were missing; this requires an actual Boolean false.
		assertEquals(Boolean.FALSE, intent.getExtras().get("lixian"));
	}

	/**
	 * A camera whose thumbnail URL has not come yet. On a device its extra comes through a Parcel,
	 * which gives a new empty string.
	 */
	@Test
	public void cameraWithoutThumbnailUrlShowsTheImageCachedUnderItsId() {
		CameraModel delivered = new CameraModel();
		delivered.setId(street.getId());
		delivered.setName(street.getName());
		// new String() gives an empty string that is a different object from the "" literal, so an
		// identity check against "" would see it as a different value.
		delivered.setThumbUrl(new String());
		// The memory cache is cleared so the picture cannot simply come from memory and has to be
		// found again by camera id.
		ImageLoader.getInstance().clearMemoryCache();

		DirectActivity page = open(delivered, 0);
		ImageView picture = (ImageView) page.findViewById(R.id.dir_imv);
		Phone.waitFor(() -> shown(picture));
	}

	@Test
	public void introFoldsAndUnfoldsThroughItsArrowOnly() {
		DirectActivity page = open(street, 1);
		TextView intro = (TextView) page.findViewById(R.id.direct_jianjie);
		String folded = intro.getText().toString();
		// The folded intro is 54 characters and ends with "..." and the arrow character.
		assertEquals(54, folded.length());
		assertTrue(folded.endsWith("...s"));

		// Tapping the first character leaves the text unchanged; only the last character toggles
		// folding.
		tap(intro, 0);
		assertEquals(folded, intro.getText().toString());
		tap(intro, intro.getText().length() - 1);
		String unfolded = intro.getText().toString();
		assertTrue(unfolded.length() > 54);
		assertFalse(unfolded.contains("..."));
		tap(intro, intro.getText().length() - 1);
		assertEquals(folded, intro.getText().toString());
	}

	private static void tap(TextView view, int offset) {
		Layout layout = view.getLayout();
		int line = layout.getLineForOffset(offset);
		// One pixel right of the character's leading edge and at the middle of its line, so the
		// touch lands on that character.
		float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 1;
		float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap; Phone.idle then runs the work
		// the tap posted.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Phone.idle();
	}

	/** The comment list's rows, recycled between a comment with a reply and one without. */
	@Test
	public void aRecycledCommentRowShowsOnlyItsOwnReplies() {
		DirectActivity page = open(street, 1);
		CommentMan reply = new CommentMan(), answered = new CommentMan(), plain = new CommentMan();
		reply.setVal("先说的");
		answered.setVal("回复");
		answered.setCm(reply);
		plain.setVal("没有回复");
		// MyAdapter is an inner class, so it is created through the page instance.
		DirectActivity.MyAdapter adapter = page.new MyAdapter(Arrays.asList(answered, plain), page);
		ListView parent = new ListView(page);
		View row = adapter.getView(0, null, parent);
		LinearLayout replies = (LinearLayout) row.findViewById(R.id.item_comment_ll);
		assertEquals(1, replies.getChildCount());
		// The row built for the answered comment is reused for the plain one, which must drop the
		// old reply view, and reused again for the answered one, which must show one reply and not
		// two.
		assertEquals(0, ((LinearLayout) adapter.getView(1, row, parent).findViewById(R.id.item_comment_ll)).getChildCount());
		assertEquals(1, ((LinearLayout) adapter.getView(0, row, parent).findViewById(R.id.item_comment_ll)).getChildCount());
	}

	@Test
	public void shareButtonOpensTheShareSheet() {
		DirectActivity page = open(street, 1);
		page.findViewById(R.id.direck_shake).performClick();
		AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(sheet.isShowing());
		assertEquals("分享", shadowOf(sheet).getTitle().toString());
	}
}
