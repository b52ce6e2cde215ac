// Stand-in for ShareSDK's PlatformDb: the stored sign-in of one platform.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {

	private final SharedPreferences sp;

	PlatformDb(Context context, String platform) {
		sp = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return sp.getString("userId", null);
	}

	public String getToken() {
		return sp.getString("token", null);
	}

	/** Signs in: the same user id every time, a new token each time. */
	void authorize() {
		SharedPreferences.Editor e = sp.edit();
		if (getUserId() == null) {
			e.putString("userId", UUID.randomUUID().toString());
		}
		e.putString("token", UUID.randomUUID().toString()).apply();
	}

	void removeAccount() {
		sp.edit().remove("token").apply();
	}
}
