/*
 * Tests for the personal tab: the rows that open other screens, password changes, sign-out
 * listeners, the follow list and the edit screen. setUp signs in the test account and switches to
 * the personal tab. Password changes are checked both in the toasts shown and in the server's
 * stored account, and signing in again with the new password shows the change took effect.
 */
package com.dalmeza.guanker.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.Account;
import com.dalmeza.guanker.handler.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
	private EmphasisActivity home;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		home = Phone.signIn("alice", "alice123");
		home.findViewById(R.id.personal_ll).performClick();
		// Lets the tab switch finish before the tests read the page.
		Phone.idle();
	}

	private String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void personalPageShowsTheNameAndOpensItsRows() {
		assertEquals("alice", text(home, R.id.personal_name));
		home.findViewById(R.id.per_guanzhu).performClick();
		Phone.next(home, AttentionActivity.class);
		home.findViewById(R.id.personal_nc).performClick();
		Phone.next(home, PersonalSetActivity.class);
		home.findViewById(R.id.personal_xgmm).performClick();
		Phone.next(home, ChangePasswordActivity.class);
		home.findViewById(R.id.personal_xt).performClick();
		Phone.next(home, SystemActivity.class);
	}

	@Test
	public void changePasswordChecksTheInputThenChangesItOnTheServer() {
		home.findViewById(R.id.personal_xgmm).performClick();
		ChangePasswordActivity cp = Phone.next(home, ChangePasswordActivity.class);
		EditText old = (EditText) cp.findViewById(R.id.edit_old_pwd);
		EditText pwd = (EditText) cp.findViewById(R.id.edit_new_pwd);
		EditText confirm = (EditText) cp.findViewById(R.id.edit_confirm_new_pwd);
		View ok = cp.findViewById(R.id.change_password_wc);

		// A wrong old password is refused before anything is sent to the server.
		old.setText("wrong");
		ok.performClick();
		assertEquals(cp.getString(R.string.input_wrong_old_pwd), Phone.toast());

		old.setText("alice123");
		pwd.setText("alice456");
		// A confirmation that differs from the new password is refused with its own toast.
		confirm.setText("alice457");
		ok.performClick();
		assertEquals(cp.getString(R.string.input_wrong_old_pwd2), Phone.toast());

		// the local check ignores case, the server does not: it answers FAIL
		old.setText("ALICE123");
		confirm.setText("alice456");
		ok.performClick();
		Phone.waitFor(() -> cp.getString(R.string.modify_password_fail).equals(Phone.toast()));
		// The server refused the change, so the stored password is still the old one.
		assertEquals("alice123", Phone.server.getState().account("alice").password);

		old.setText("alice123");
		ok.performClick();
		Phone.waitFor(() -> cp.getString(R.string.modify_password_success).equals(Phone.toast()));
		assertTrue(cp.isFinishing());
		assertEquals("alice456", Phone.server.getState().account("alice").password);

		// Signing in with the new password only works if the server stored it.
		Phone.signIn("alice", "alice456");
	}

	@Test
	public void signOutTellsTheListenersWhoSignedOut() {
		// A one-element array lets the anonymous listener pass the signed-out account back to the
		// test.
		Account[] out = new Account[1];
		AccountManager.OnAccountStateChanged listener = new AccountManager.OnAccountStateChanged() {
			public void onLogin(Account account) {
			}

			public void onLogout(Account account) {
				out[0] = account;
			}
		};
		AccountManager.getInstance().addAccountStateChangedListener(listener);
		home.findViewById(R.id.personal_tcdl).performClick();
		// The manager is a shared instance, so the listener is removed as soon as the click has
		// been checked.
		AccountManager.getInstance().removeAccountStateChangedListener(listener);
		assertEquals("alice", out[0].account);
	}

	@Test
	public void followsAndTheEditFieldShowWhatTheirCodeGives() {
		home.findViewById(R.id.per_guanzhu).performClick();
		AttentionActivity att = Phone.next(home, AttentionActivity.class);
		ListView list = (ListView) att.findViewById(R.id.attention_listview);
		// The follow list has seven rows; row 1 shows its name and R.string.abgz followed by
		// "9991".
		assertEquals(7, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("狼王", ((TextView) row.findViewById(R.id.item_per_att_name)).getText().toString());
		assertEquals(att.getString(R.string.abgz) + "9991", ((TextView) row.findViewById(R.id.item_per_att_bgz)).getText().toString());

		home.findViewById(R.id.personal_nc).performClick();
		PersonalSetActivity set = Phone.next(home, PersonalSetActivity.class);
		// In nickname mode both labels show R.string.nc, and the field is filled with the current
		// name.
		assertEquals(set.getString(R.string.nc), text(set, R.id.system_set_tv));
		assertEquals(set.getString(R.string.nc), text(set, R.id.hh_tv));
		assertEquals("alice", text(set, R.id.system_set_ed));
		set.findViewById(R.id.system_set_wc).performClick();
		assertTrue(set.isFinishing());

		home.findViewById(R.id.personal_mail).performClick();
		PersonalSetActivity mail = Phone.next(home, PersonalSetActivity.class);
		assertEquals(mail.getString(R.string.e_mail), text(mail, R.id.system_set_tv));
		// The email field starts empty; the hh_im icon closes only the edit screen and leaves home
		// open.
		assertEquals("", text(mail, R.id.system_set_ed));
		mail.findViewById(R.id.hh_im).performClick();
		assertTrue(mail.isFinishing());
		assertFalse(home.isFinishing());
	}
}
