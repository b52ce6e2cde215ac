package cn.sharesdk.tpl;

import com.mob.tools.FakeActivity;

/** Sign-up after a third-party sign-in: hands the user's info to the listener. */
public class SignupPage extends FakeActivity {

	private OnLoginListener signupListener;
	private String platform;

	public void setOnLoginListener(OnLoginListener l) {
		signupListener = l;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void onCreate() {
		activity.setTitle(platform);
		if (signupListener.onSignUp(new UserInfo())) {
			finish();
		}
	}
}
