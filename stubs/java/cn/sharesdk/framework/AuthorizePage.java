// Stand-in for ShareSDK's authorisation page: a plain prompt hosted by MobUIShell.
package cn.sharesdk.framework;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mob.tools.FakeActivity;

import java.util.HashMap;

class AuthorizePage extends FakeActivity {

	private static final int CANCELLED = 0;
	private static final int DONE = 1;
	private static final int NO_CLIENT = 2;

	private final Platform platform;
	private int result = CANCELLED;

	AuthorizePage(Platform platform) {
		this.platform = platform;
	}

	public void onCreate() {
		AlertDialog.Builder b = new AlertDialog.Builder(activity)
				.setTitle(platform.getName())
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
		if (platform.needsClient() && !platform.isClientValid()) {
			result = NO_CLIENT;
			b.setMessage("未安装" + platform.getName() + "客户端").setPositiveButton(android.R.string.ok, null);
		} else {
			b.setMessage("允许使用" + platform.getName() + "账号登录？")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							platform.getDb().authorize();
							result = DONE;
						}
					})
					.setNegativeButton(android.R.string.cancel, null);
		}
		b.show();
	}

	/**
	 * Reports from a new thread once the page is gone, as the real service reports off the UI
	 * thread; by then the page below (e.g. ThirdPartyLogin) has been created.
	 */
	public void onDestroy() {
		final PlatformActionListener l = platform.listener;
		final int r = result;
		new Thread() {
			public void run() {
				if (r == DONE) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("id", platform.getDb().getUserId());
					l.onComplete(platform, Platform.ACTION_USER_INFOR, res);
				} else if (r == NO_CLIENT) {
					l.onError(platform, Platform.ACTION_USER_INFOR, new IllegalStateException(platform.getName() + " client not installed"));
				} else {
					l.onCancel(platform, Platform.ACTION_USER_INFOR);
				}
			}
		}.start();
	}
}
