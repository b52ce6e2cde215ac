/*
 * Drives sign-in end to end under Robolectric against the server that Phone.startServer launches
 * before each test. The tests check what the app leaves in static state after a guest look or an
 * account sign-in: MainActivity.KanKan, MyApplication.yName and EmphasisLayout.list. They also
 * check the single saved-name suggestion on a later login screen, sign-in with only Wi-Fi present,
 * the toasts for an empty name and a wrong password, and that MainActivity.Main_Server set before
 * a click is used by that click's request.
 */
package com.dalmeza.guanker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.dalmeza.guanker.activity.EmphasisActivity;
import com.dalmeza.guanker.activity.LoginActivity;
import com.dalmeza.guanker.view.EmphasisLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
	}

	@Test
	public void guestLooksAtThePublicPageOnly() {
		EmphasisActivity home = Phone.lookAsGuest();
		// A guest look sets KanKan to true and an account sign-in sets it to false, so the flag
		// tells the two modes apart.
		assertTrue(MainActivity.KanKan);
		// A guest's pager holds one page only, so the account pages are never built.
		assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.vPager)).getAdapter().getCount());
	}

	@Test
	public void accountSignInReachesHomeWithItsCameras() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		assertFalse(MainActivity.KanKan);
		assertEquals("alice", MyApplication.yName);
		// The seeded account owns three cameras; the list view's adapter also counts its header
		// views, hence 3 plus the header count on the next assertion.
		assertEquals(3, EmphasisLayout.list.size());
		ListView list = (ListView) home.findViewById(R.id.emp_listview);
		assertEquals(3 + list.getHeaderViewsCount(), list.getAdapter().getCount());

		// signed in again, the next start offers just the saved name
		Phone.signIn("alice", "alice123");
		// setup() runs create, start and resume, so the layout exists before findViewById and the
		// click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.Login).performClick();
		LoginActivity login = Phone.next(main, LoginActivity.class);
		AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.login_account);
		assertEquals("alice", account.getText().toString());
		assertEquals(1, account.getAdapter().getCount());
	}

	@Test
	public void wifiOnlyPhoneSignsIn() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A connected Wi-Fi NetworkInfo is made active, and the mobile entry is null, so sign-in
		// must not require a mobile network; a home screen that is not finishing means the sign-in
		// went through.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		cm.setActiveNetworkInfo(wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(Phone.signIn("alice", "alice123").isFinishing());
	}

	@Test
	public void wrongPasswordAndEmptyNameAreRefused() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.Login).performClick();
		LoginActivity login = Phone.next(main, LoginActivity.class);
		((AutoCompleteTextView) login.findViewById(R.id.login_account)).setText("");
		login.findViewById(R.id.login_dl).performClick();
		assertEquals(login.getString(R.string.login_1), Phone.toast());

		((AutoCompleteTextView) login.findViewById(R.id.login_account)).setText("alice");
		((android.widget.EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_dl).performClick();
		Phone.mobileDataOk();
		// The wrong password is only refused once the server answers, so the toast is polled for
		// rather than read right after the click.
		Phone.waitFor(() -> login.getString(R.string.username_err).equals(Phone.toast()));
	}

	@Test
	public void serverSettingsChoiceIsTheServerTheNextSignInTalksTo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The static server choice is set before the Look click, so that request uses server_2;
		// the expected outcome is the login_fail2 toast.
		MainActivity.Main_Server = main.getString(R.string.server_2);
		main.findViewById(R.id.Look).performClick();
		Phone.waitFor(() -> main.getString(R.string.login_fail2).equals(Phone.toast()));
	}
}
