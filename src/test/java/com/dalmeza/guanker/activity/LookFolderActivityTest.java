/*
 * A single test builds photo and video folders in a temporary directory with chosen modification
 * times and points MainActivity's folder paths at them. It then checks that LookFolderActivity
 * lists only the .jpg files as photos and the .mp4 files as videos, newest first. It opens each
 * viewer from the grids, deletes the file on disk and passes a result back, and checks that the
 * list is re-read and the empty view shows when no photos are left.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dalmeza.guanker.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LookFolderActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates an empty file and sets its modification time, which is what the folder screen sorts
	 * on.
	 */
	private File file(File dir, String name, long modified) throws IOException {
		File f = new File(dir, name);
		f.createNewFile();
		f.setLastModified(modified);
		return f;
	}

	@Test
	public void listsPhotosAndVideosNewestFirstAndDropsDeletedFilesAfterTheViewers() throws IOException {
		File photos = tmp.newFolder("Photo");
		File videos = tmp.newFolder("Video");
		File a = file(photos, "GuanKer1.jpg", 1000000L);
		File b = file(photos, "GuanKer2.jpg", 3000000L);
		// These are newer than any photo but of the other type, so a correct filter leaves the
		// photo order as b then a.
		file(photos, "note.png", 4000000L);
		file(photos, "clip.mp4", 5000000L);
		File v1 = file(videos, "GuanKer1.mp4", 2000000L);
		File v2 = file(videos, "GuanKer2.mp4", 6000000L);
		file(videos, "shot.jpg", 7000000L);
		// The paths are set before the activity is built, because the lists are read while it is
		// being set up.
		MainActivity.GUANKER_PHOTO_DIR = photos.getPath();
		MainActivity.GUANKER_VIDEO_DIR = videos.getPath();

		LookFolderActivity activity = Robolectric.buildActivity(LookFolderActivity.class).setup().get();
		assertEquals(Arrays.asList(b, a), activity.photoAdapter.files);
		assertEquals(Arrays.asList(v2, v1), activity.videoAdapter.files);
		assertEquals(View.GONE, activity.photoEmpty.getVisibility());

		ShadowActivity shadow = shadowOf(activity);
		activity.photoGrid.performItemClick(null, 1, 1);
		Intent viewer = shadow.getNextStartedActivityForResult().intent;
		// Clicking position 1 passes index 1 along with the full path and name lists in display
		// order.
		assertEquals(1, viewer.getIntExtra("image_index", -1));
		assertEquals(Arrays.asList(b.getPath(), a.getPath()), viewer.getStringArrayListExtra("image_urls"));
		assertEquals(Arrays.asList(b.getName(), a.getName()), viewer.getStringArrayListExtra("image_name"));
		// The file is removed on disk before the result arrives, so re-reading the folder drops it
		// from the list.
		a.delete();
		shadow.receiveResult(viewer, Activity.RESULT_OK, new Intent().putExtra("data_del", 1));
		assertEquals(Arrays.asList(b), activity.photoAdapter.files);

		activity.videoGrid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult video = shadow.getNextStartedActivityForResult();
		assertEquals(500, video.requestCode);
		v2.delete();
		// The video viewer uses request code 500; result code 1, not RESULT_OK, still leads to the
		// list being refreshed.
		shadow.receiveResult(video.intent, 1, new Intent().putExtra("data_del2", 0));
		assertEquals(Arrays.asList(v1), activity.videoAdapter.files);

		b.delete();
		activity.photoGrid.performItemClick(null, 0, 0);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data_del", 0));
		assertEquals(0, activity.photoAdapter.getCount());
		assertEquals(View.VISIBLE, activity.photoEmpty.getVisibility());
	}
}
