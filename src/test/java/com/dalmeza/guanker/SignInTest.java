package com.dalmeza.guanker;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
	}

	@Test
	public void guestLooksAtThePublicPageOnly() {
		EmphasisActivity home = Phone.lookAsGuest();
		assertTrue(MainActivity.KanKan);
		assertEquals(1, ((android.support.v4.view.ViewPager) home.findViewById(R.id.vPager)).getAdapter().getCount());
	}

	@Test
	public void accountSignInReachesHomeWithItsCameras() {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		assertFalse(MainActivity.KanKan);
		assertEquals("alice", MyApplication.yName);
		assertEquals(3, EmphasisLayout.list.size());
		ListView list = (ListView) home.findViewById(R.id.emp_listview);
		assertEquals(3 + list.getHeaderViewsCount(), list.getAdapter().getCount());

		// signed in again, the next start offers just the saved name
		Phone.signIn("alice", "alice123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.Login).performClick();
		LoginActivity login = Phone.next(main, LoginActivity.class);
		AutoCompleteTextView account = (AutoCompleteTextView) login.findViewById(R.id.login_account);
		assertEquals("alice", account.getText().toString());
		assertEquals(1, account.getAdapter().getCount());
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
		Phone.waitFor(() -> login.getString(R.string.username_err).equals(Phone.toast()));
	}

	@Test
	public void serverSettingsChoiceIsTheServerTheNextSignInTalksTo() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.Main_Server = main.getString(R.string.server_2);
		main.findViewById(R.id.Look).performClick();
		Phone.waitFor(() -> main.getString(R.string.login_fail2).equals(Phone.toast()));
	}
}
