/*
 * With the seeded account signed in before each test, the tests use the app's background pieces
 * directly. They read and write AccountProvider's saved sign-ins through a ContentResolver, bind
 * MyService and read its notification, and click each Dialo_Share button. Those clicks call the
 * server and change a camera's shareState in Phone.server's state, so the test reads that state
 * back after each toast.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.Service.MyService;
import com.dalmeza.guanker.dialog.Dialo_Share;
import com.dalmeza.guanker.providers.AccountProvider;
import com.dalmeza.guanker.providers.AccountProvider.AccountColumn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import platform.PlatformState.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerJobsTest {
	private EmphasisActivity home;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		home = Phone.signIn("alice", "alice123");
	}

	@Test
	public void accountProviderQueriesTheSignInRowsNewestFirstAndInsertsUpdatesAndDeletesOne() {
		ContentResolver cr = home.getContentResolver();
		// With a null sort order the provider returns rows newest sign-in first; the sign-in in
		// setUp has stored the name, password and sign-in time as columns 1 to 3.
		Cursor c = cr.query(AccountProvider.CONTENT_URI, AccountProvider.DEFAULT_PROJECT, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("alice", c.getString(1));
		assertEquals("alice123", c.getString(2));
		long signedIn = c.getLong(3);
		c.close();

		ContentValues v = new ContentValues();
		v.put(AccountColumn.COLUMN_NAME_USER, "carol");
		v.put(AccountColumn.COLUMN_NAME_PASSWORD, "carol123");
		// A sign-in time one past the existing row's makes the inserted row the newest, so it must
		// come first.
		v.put(AccountColumn.COLUMN_NAME_LAST_LOGIN_TIME, signedIn + 1);
		Uri row = cr.insert(AccountProvider.CONTENT_URI, v);
		c = cr.query(AccountProvider.CONTENT_URI, AccountProvider.DEFAULT_PROJECT, null, null, null);
		assertTrue(c.moveToFirst());
		// Column 0 is the row id, which must match the id in the URI insert returned.
		assertEquals(ContentUris.parseId(row), c.getLong(0));
		assertEquals("carol", c.getString(1));
		assertTrue(c.moveToNext());
		assertEquals("alice", c.getString(1));
		c.close();

		// Querying the item URI narrows the result to that single row.
		c = cr.query(row, AccountProvider.DEFAULT_PROJECT, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("carol", c.getString(1));
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(AccountProvider.CONTENT_ITEM_TYPE, cr.getType(row));
		assertEquals(1, cr.update(row, v, null, null));
		// The notified-URI count is taken before the delete so index seen is the delete's own
		// notification, which must be the item URI.
		int seen = shadowOf(cr).getNotifiedUris().size();
		assertEquals(1, cr.delete(row, null, null));
		assertEquals(row, shadowOf(cr).getNotifiedUris().get(seen).uri);
	}

	@Test
	public void myServiceBoundThroughItsBinderPostsItsNotification() {
		MyService service = Robolectric.buildService(MyService.class).create().get();
		assertSame(service, ((MyService.MyBinder) service.onBind(new Intent(home, MyService.class))).getSer());
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the service alone posts notification 110, titled with the button string.
		Notification n = shadowOf(nm).getNotification(110);
		assertEquals(home.getString(R.string.button), shadowOf(n).getContentTitle().toString());
	}

	private void click(Camera cam, String state, int button) {
		Dialo_Share view = new Dialo_Share(home);
		AlertDialog dialog = new AlertDialog.Builder(home).setView(view).show();
		// The view gets its dialog before any click, so a button handler can act on the dialog
		// that holds it.
		view.setDialog(dialog);
		view.setShareInfo(cam.id, state, home.getString(R.string.server_1) + "/share/" + cam.id);
		view.findViewById(button).performClick();
	}

	@Test
	public void shareButtonsPublishStopAndShareThroughTheServer() {
		// Publishing the public street camera, which the account does not own, is answered with
		// pl_ll_18; its share state is not checked.
		click(Phone.server.getState().camera("200000000000021"), "ON", R.id.fx_rm);
		Phone.waitFor(() -> home.getString(R.string.pl_ll_18).equals(Phone.toast()));

		Camera door = Phone.server.getState().camera("100000000000013");
		click(door, "ON", R.id.fx_rm);
		Phone.waitFor(() -> home.getString(R.string.pl_ll_21).equals(Phone.toast()));
		// Publishing an owned camera in state ON moves it to ON_PUB.
		assertEquals("ON_PUB", door.shareState);

		click(door, "ON_PUB", R.id.fx_rm);
		// A camera already in ON_PUB is answered at once with fx_dsf1, with no server wait.
		assertEquals(home.getString(R.string.fx_dsf1), Phone.toast());

		click(door, "ON_PUB", R.id.fx_qx);
		Phone.waitFor(() -> home.getString(R.string.pl_ll_20).equals(Phone.toast()));
		assertEquals("OFF", door.shareState);

		click(door, "OFF", R.id.fx_dsf);
		Phone.waitFor(() -> home.getString(R.string.pl_ll_22).equals(Phone.toast()));
		assertEquals("ON", door.shareState);
		String sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(sheet, sheet.endsWith("http://" + home.getString(R.string.server_1) + "/share/" + door.id));
	}
}
