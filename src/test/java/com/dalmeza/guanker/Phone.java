package com.dalmeza.guanker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.dalmeza.guanker.activity.EmphasisActivity;
import com.dalmeza.guanker.activity.LoginActivity;
import com.dalmeza.guanker.activity.WaitActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper that plays the user and the phone around the app's real screens. */
public final class Phone {
	private static final String RUNNING = "guanker.test.server", LOCK = "guanker.test.lock";

	public static PlatformServer server;
	/** The home screen last reached: the app finishes it before it is signed into again. */
	private static ActivityController<?> home;

	private Phone() {
	}

	/** A fresh, seeded platform stand-in on the address of the server_1 setting. */
	public static PlatformServer startServer() throws Exception {
		// One test run at a time on this machine holds the server's address.
		if (!System.getProperties().containsKey(LOCK)) {
			System.getProperties().put(LOCK, FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"),
					"guanker-phone.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock());
		}
		Object old = System.getProperties().get(RUNNING);
		if (old != null) {
			old.getClass().getMethod("stop").invoke(old);
		}
		home = null;
		// each test is a new process: its local broadcasts reach none of an earlier test's screens
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		server = PlatformServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_1));
		System.getProperties().put(RUNNING, server);
		return server;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, with the clock going on, until cond holds. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the app starts cls, then builds it with that intent and brings it to the front. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		ShadowApplication started = shadowOf(RuntimeEnvironment.getApplication());
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent;
			while ((intent = started.getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
					found[0] = intent;
					return true;
				}
			}
			return false;
		});
		ActivityController<T> built = Robolectric.buildActivity(cls, found[0]).setup();
		if (cls == EmphasisActivity.class) {
			home = built;
		}
		idle();
		return built.get();
	}

	/** Signs in through the start screen, the sign-in screen and the loading screen. */
	public static EmphasisActivity signIn(String user, String password) {
		leaveHome();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.Login).performClick();
		LoginActivity login = next(main, LoginActivity.class);
		((TextView) login.findViewById(R.id.login_account)).setText(user);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_dl).performClick();
		mobileDataOk();
		WaitActivity wait = next(login, WaitActivity.class);
		return next(wait, EmphasisActivity.class);
	}

	/** The start screen's "Look" button: the guest view. */
	public static EmphasisActivity lookAsGuest() {
		leaveHome();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.Look).performClick();
		WaitActivity wait = next(main, WaitActivity.class);
		EmphasisActivity home = next(wait, EmphasisActivity.class);
		// settled once the find page has shown its public list
		waitFor(() -> home.findViewById(R.id.find_hot_dir_rel) != null
				&& home.findViewById(R.id.find_hot_dir_rel).getVisibility() == View.GONE);
		return home;
	}

	/** Destroys the last home screen, whose find page would otherwise poll the loading flag. */
	public static void leaveHome() {
		if (home != null && !home.get().isDestroyed()) {
			home.pause().stop().destroy();
		}
		home = null;
	}

	/** The phone is on mobile data: the sign-in screen asks before it goes on. */
	public static void mobileDataOk() {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		if (ask != null && ask.isShowing()) {
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	public static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}
}
