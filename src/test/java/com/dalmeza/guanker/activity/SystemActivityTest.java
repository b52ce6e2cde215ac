/*
 * Drives the system settings screen under Robolectric against a local platform server. Each test
 * signs a seeded account in, opens the screen from the home screen's personal tab, and checks the
 * version label, cache clearing, the update check and download, and the feedback and about
 * entries. Tests steer what the app fetches by editing the server's PlatformState before a click.
 * Phone supplies the server, the last toast and waiting on async work. All update tests go through
 * updateDialog, so the offered version and NeedUpdate must be set before check-for-update is
 * tapped.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

import platform.PlatformState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {
	private EmphasisActivity home;
	private SystemActivity system;
	/**
	 * Path where the update download is expected. The install intent's data path, the file length
	 * and the refusal test's deletion check are all compared against it.
	 */
	private final File apk = new File(Environment.getExternalStorageDirectory(), "guanker.apk");

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		// External storage is reported mounted before any screen starts, so code that checks the
		// storage state finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home = Phone.signIn("alice", "alice123");
		// Two taps: the personal tab, then the entry on it that starts SystemActivity. Phone.next
		// then picks up the started screen.
		home.findViewById(R.id.personal_ll).performClick();
		home.findViewById(R.id.personal_xt).performClick();
		system = Phone.next(home, SystemActivity.class);
	}

	/**
	 * Drains the application's started-activity queue until an intent with this action turns up.
	 * Intents passed over are consumed and cannot be seen by a later call, and null means none
	 * matched.
	 */
	private Intent started(String action) {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	/** The server offers version 1.1 with this NeedUpdate; "check for update" opens its dialog. */
	private AlertDialog updateDialog(String needUpdate) {
		PlatformState state = Phone.server.getState();
		state.latestVersion = "1.1";
		state.needUpdate = needUpdate;
		system.findViewById(R.id.system_gx).performClick();
		// The wait requires the update_ok button in the latest dialog, so an earlier toast or an
		// unrelated dialog does not end it.
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_ok) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void versionLabelAndClearCache() throws Exception {
		// The label is the banbenxx string followed by the installed version 1.0, which is below
		// the 1.1 that the update tests offer.
		assertEquals(system.getString(R.string.banbenxx) + "1.0", ((TextView) system.findViewById(R.id.system_bb)).getText().toString());
		// One entry goes into each image cache, memory and disk, so clearing can be seen on both.
		MyApplication.imageLoader.getMemoryCache().put("k", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
		MyApplication.imageLoader.getDiskCache().save("http://x/1.png", new ByteArrayInputStream(new byte[] { 1 }), null);
		File cached = MyApplication.imageLoader.getDiskCache().get("http://x/1.png");
		assertTrue(cached.exists());

		// Both caches are checked while the progress dialog still shows, so clearing must happen
		// before that dialog is dismissed. The final wait lets it close so it does not outlive the
		// test.
		system.findViewById(R.id.system_qchc).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertNull(MyApplication.imageLoader.getMemoryCache().get("k"));
		assertFalse(cached.exists());
		Phone.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void checkForUpdateSaysUpToDateOrOffersTheNewVersion() {
		// Before the server state is changed, the check ends in the wxsj toast instead of a
		// dialog.
		system.findViewById(R.id.system_gx).performClick();
		Phone.waitFor(() -> system.getString(R.string.wxsj).equals(Phone.toast()));

		// NeedUpdate "2" gives an optional update: update_no simply dismisses the dialog.
		AlertDialog dialog = updateDialog("2");
		dialog.findViewById(R.id.update_no).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forcedUpdateRefusesLaterFromHomeAndFromSystem() {
		// NeedUpdate "1" makes the update forced: update_no only toasts xzjdq2 and the dialog
		// stays up.
		AlertDialog dialog = updateDialog("1");
		dialog.findViewById(R.id.update_no).performClick();
		assertEquals(system.getString(R.string.xzjdq2), Phone.toast());
		assertTrue(dialog.isShowing());

		// Signing in again repeats the check on the home screen. The wait needs a different dialog
		// object, so the one still showing on the system screen does not count.
		Phone.signIn("alice", "alice123");
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.update_no) != null);
		AlertDialog atHome = ShadowAlertDialog.getLatestAlertDialog();
		atHome.findViewById(R.id.update_no).performClick();
		assertEquals(system.getString(R.string.xzjdq2), Phone.toast());
		assertTrue(atHome.isShowing());
	}

	@Test
	public void updateNowDownloadsTheApkAndInstallsItWhenItsSignatureIsTheApps() throws Exception {
		PackageManager pm = system.getPackageManager();
		// The installed app and the archive at apk get the same signature, so the downloaded file
		// passes the comparison and is installed.
		Signature[] sig = { new Signature("0123456789abcdef") };
		shadowOf(pm).getInternalMutablePackageInfo(system.getPackageName()).signatures = sig;
		PackageInfo archive = new PackageInfo();
		archive.packageName = system.getPackageName();
		archive.signatures = sig;
		shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

		AlertDialog dialog = updateDialog("2");
		dialog.findViewById(R.id.update_ok).performClick();
		// A lambda can only write through an array, so this one-slot array carries the found
		// intent out of the wait.
		Intent[] install = new Intent[1];
		Phone.waitFor(() -> (install[0] = started(Intent.ACTION_VIEW)) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		assertTrue(apk.length() > 0);
		assertFalse(dialog.isShowing());
		NotificationManager nm = (NotificationManager) system.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification with id 0 must be cleared once the install intent has been
		// sent.
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void downloadedApkIsRefusedWhenItsSignatureDiffers() {
		// Without the matching signatures set up, the download is refused: the error toast shows,
		// the file is removed and no install intent starts.
		AlertDialog dialog = updateDialog("2");
		dialog.findViewById(R.id.update_ok).performClick();
		Phone.waitFor(() -> system.getString(R.string.error).equals(Phone.toast()));
		assertFalse(apk.exists());
		assertNull(started(Intent.ACTION_VIEW));
	}

	@Test
	public void aFailedDownloadToastsAndClearsItsProgressNotification() {
		AlertDialog dialog = updateDialog("2");
		// Stopping the server after the dialog has its data makes only the download itself fail.
		Phone.server.stop();
		dialog.findViewById(R.id.update_ok).performClick();
		Phone.waitFor(() -> system.getString(R.string.error).equals(Phone.toast()));
		NotificationManager nm = (NotificationManager) system.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(0));
	}

	@Test
	public void feedbackTopicsAndAbout() {
		// feedback_3 opens a topic screen titled feekback_3 with hint feek_2. feed_1 opens the
		// free form, which hides the title view and shows the tjfeek hint.
		system.findViewById(R.id.system_fk).performClick();
		FeedbackActivity feedback = Phone.next(system, FeedbackActivity.class);
		feedback.findViewById(R.id.feedback_3).performClick();
		FeedbackOpinionActivity topic = Phone.next(feedback, FeedbackOpinionActivity.class);
		assertEquals(topic.getString(R.string.feekback_3), ((TextView) topic.findViewById(R.id.opinion_tv)).getText().toString());
		assertEquals(topic.getString(R.string.feek_2), ((TextView) topic.findViewById(R.id.hh_tv)).getText().toString());
		feedback.findViewById(R.id.feed_1).performClick();
		FeedbackOpinionActivity free = Phone.next(feedback, FeedbackOpinionActivity.class);
		assertEquals(View.GONE, free.findViewById(R.id.opinion_tv).getVisibility());
		assertEquals(free.getString(R.string.tjfeek), ((TextView) free.findViewById(R.id.hh_tv)).getText().toString());

		// The about entry starts an ACTION_VIEW intent for the product web page.
		system.findViewById(R.id.system_gy).performClick();
		Intent about = started(Intent.ACTION_VIEW);
		assertNotNull(about);
		assertEquals("http://www.product.example", about.getDataString());
	}
}
