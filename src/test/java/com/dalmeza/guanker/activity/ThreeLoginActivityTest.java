/*
 * Exercises third-party sign-in from the start screen through ShareSDK under Robolectric. A test
 * taps a platform button and plays the platform's authorisation prompt in MobUIShell activities.
 * It then follows the app from ThreeLoginActivity through WaitActivity to the home screen. The
 * local server binds each platform user id to an account, and reachesHome checks that binding
 * against the name MyApplication holds after sign-in. The failure paths (missing client, cancelled
 * prompt, no network) must end with the start screen starting nothing more.
 */
package com.dalmeza.guanker.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.mob.tools.MobUIShell;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreeLoginActivityTest {

	private Context app;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		app = RuntimeEnvironment.getApplication();
		// setup() takes the start screen through create, start and resume, so its buttons can be
		// clicked.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the start screen's button and answers the platform's prompt; returns the sign-in screen. */
	private ThreeLoginActivity signInWith(int button, int answer) {
		main.findViewById(button).performClick();
		ThreeLoginActivity three = Phone.next(main, ThreeLoginActivity.class);
		// Started intents come latest first: the prompt, then the page below it, created once the prompt closes.
		Intent prompt = shadowOf(main).getNextStartedActivity(), page = shadowOf(main).getNextStartedActivity();
		ActivityController<MobUIShell> shell = Robolectric.buildActivity(MobUIShell.class, prompt).setup();
		// answer is a DialogInterface button constant: BUTTON_POSITIVE grants the prompt and
		// BUTTON_NEGATIVE cancels it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick();
		// Runs the callbacks the answer posted before the page activity is built.
		Phone.idle();
		Robolectric.buildActivity(MobUIShell.class, page).setup();
		shell.pause().stop().destroy();
		return three;
	}

	/** Signs in through the button to home and checks the account the server bound to that platform user. */
	private void reachesHome(int button, String type, String platform) {
		ThreeLoginActivity three = signInWith(button, DialogInterface.BUTTON_POSITIVE);
		WaitActivity wait = Phone.next(three, WaitActivity.class);
		// The sign-in screen finishes itself as soon as the wait screen starts.
		assertTrue(three.isFinishing());
		assertEquals(app.getString(R.string.login_success), Phone.toast());
		// The server looks the account up by the user id ShareSDK stored for the platform. That
		// account's name must be the signed-in name, with is_pass_md5 set.
		String userId = ShareSDK.getPlatform(app, platform).getDb().getUserId();
		assertEquals(Phone.server.getState().extLogin(type, userId).user, MyApplication.yName);
		assertTrue(MyApplication.account.is_pass_md5);
		Phone.next(wait, EmphasisActivity.class);
	}

	@Test
	public void qqSignsInWithTheBoundAccountAndGetsItAgainNextTime() {
		reachesHome(R.id.denglu_qq, "QQ", QQ.NAME);
		String first = MyApplication.yName;

		// A second sign-in as the same platform user must land on the same account instead of a
		// new one.
		ThreeLoginActivity three = signInWith(R.id.denglu_qq, DialogInterface.BUTTON_POSITIVE);
		Phone.next(three, WaitActivity.class);
		assertEquals(first, MyApplication.yName);
	}

	@Test
	public void weiboSignsInAsSB() {
		reachesHome(R.id.denglu_weibo, "SB", SinaWeibo.NAME);
	}

	@Test
	public void wechatSignsInAsWXWhenItsClientIsInstalled() {
		PackageInfo wechat = new PackageInfo();
		// Installing a package under the client's package name makes the app treat the client as
		// present.
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		reachesHome(R.id.denglu_weixing, "WX", Wechat.NAME);
	}

	@Test
	public void wechatWithoutItsClientFailsBackToTheStartScreen() {
		ThreeLoginActivity three = signInWith(R.id.denglu_weixing, DialogInterface.BUTTON_POSITIVE);
		Phone.waitFor(three::isFinishing);
		assertEquals(app.getString(R.string.auth_error2), Phone.toast());
		// A failed sign-in must leave no token stored for the platform.
		assertNull(ShareSDK.getPlatform(app, Wechat.NAME).getDb().getToken());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cancelledAuthorisationReturnsToTheStartScreen() {
		ThreeLoginActivity three = signInWith(R.id.denglu_qq, DialogInterface.BUTTON_NEGATIVE);
		Phone.waitFor(three::isFinishing);
		assertEquals(app.getString(R.string.auth_cancel), Phone.toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void offlineTheButtonsOnlySayTheNetworkIsDown() {
		// A null active network reads as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int id : new int[] { R.id.denglu_qq, R.id.denglu_weibo, R.id.denglu_weixing }) {
			// Toasts are reset each round, so each button's toast is checked on its own.
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals(app.getString(R.string.username_err3), Phone.toast());
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}
}
