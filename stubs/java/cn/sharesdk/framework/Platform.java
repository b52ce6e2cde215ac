// Stand-in for ShareSDK's Platform: a third-party account; sign-in is a local prompt (AuthorizePage).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final Context context;
	private final String name;
	private final String clientPackage;
	private final PlatformDb db;
	PlatformActionListener listener;

	protected Platform(Context context, String name, String clientPackage) {
		this.context = context;
		this.name = name;
		this.clientPackage = clientPackage;
		db = new PlatformDb(context, name);
	}

	public static class ShareParams {
	}

	public String getName() {
		return name;
	}

	public Context getContext() {
		return context;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disable) {
		// the stand-in has a single sign-in prompt, so there is no SSO to switch
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void removeAccount() {
		db.removeAccount();
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	public boolean isClientValid() {
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** True if signing in needs the platform's client app. */
	protected boolean needsClient() {
		return false;
	}

	/** Asks the user to sign in; the result reaches the listener as ACTION_USER_INFOR. */
	public void showUser(String account) {
		new AuthorizePage(this).show(context, null);
	}
}
