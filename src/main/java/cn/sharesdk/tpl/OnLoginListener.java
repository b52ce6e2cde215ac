package cn.sharesdk.tpl;

import java.util.HashMap;

/** Told about a finished third-party sign-in and about the sign-up page's result. */
public interface OnLoginListener {

	/** Returns true if the user should then go through SignupPage. */
	boolean onSignin(String platform, HashMap<String, Object> res);

	/** Returns true if the sign-up page may close. */
	boolean onSignUp(UserInfo info);
}
