/*
 * Runs a third-party sign-in and turns it into an app login in three chained steps. On creation,
 * the platform name from the intent extra goes to ThirdPartyLogin. Its sign-in callback passes the
 * platform token and id to zuce, which posts them and reads a Username and Password from the
 * USER_INFO reply. login then stores a new Account in MyApplication and sends a server query with
 * it. loginCallback registers the returned servers with AccountManager and moves to WaitActivity,
 * while each failure shows a toast and finishes the activity.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.widget.Toast;

import cn.sharesdk.tpl.OnLoginListener;
import cn.sharesdk.tpl.ThirdPartyLogin;
import cn.sharesdk.tpl.UserInfo;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.Account;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.ServerModel;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThreeLoginActivity extends BaseActivity {

	private static final String ThreeLogon = "ThreeLogon";
	private ThirdPartyLogin tpl;
	Account account;
	
	private String name = "";
	private String password = "";

	private boolean loginZt = false;
	boolean m_bFirst = true;
	boolean m_bNotSave = false;
	boolean tmp_bNotSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.thirdpartlogin);
		startThirdPartyLogin();
	}

	/**
	 * cont must be an Activity, or the cast throws. The caller receives the result under request
	 * code 100.
	 */
	public static void goToThis(Context cont, String platform) {
		Intent in = new Intent(cont, ThreeLoginActivity.class);
		in.putExtra(ThreeLogon, platform);
		((Activity) cont).startActivityForResult(in, 100);
	}

	/** Opens the chosen platform's sign-in; on success zuce sends its token to the server. */
	private void startThirdPartyLogin() {
		Intent in = getIntent();
		String strLogin = in.getStringExtra(ThreeLogon);

		// Kept in a field because the sign-in callback reads the token and id from it.
		tpl = new ThirdPartyLogin();
		tpl.setAct(this);

		// 监听登陆
		tpl.setOnLoginListener(new OnLoginListener() {

			@Override
			public boolean onSignin(String platform, HashMap<String, Object> res) {
				String platformType = "";
				// Only QQ and SinaWeibo are matched by name, so any other platform string is sent
				// as WX.
				if (platform.equals("QQ")) {
					platformType = "QQ";
				} else if (platform.equals("SinaWeibo")) {
					platformType = "SB";
				} else {
					platformType = "WX";
				}
				String access_token = tpl.getToken();// 三方平台的获取的access_token
				String openid = tpl.getId();// 平台ID（比如QQ号和微信号）
				zuce(access_token, openid, platformType);

				return false;
			}

			@Override
			public boolean onSignUp(UserInfo info) {
				return true;
			}
		});
		tpl.show(this);
		tpl.startLogin(strLogin);
	}
	
	public void zuce(String access_token, String openid, final String platformType) {
		// The token and openid go into Data1 and Data2 of USER_LOGIN_INFO, along with the short
		// platform code.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" + "<MESSAGE Version=\"1.0\">" + "\n<CV_HEADER MsgType=\"VISS_MSG_EXT_USER_LOGIN_REQ\" MsgSeq=\"1234\" />" + "\n<USER_LOGIN_INFO Data1=\"" + access_token + "\" Data2=\"" + openid + "\" ExtPlatformType=\"" + platformType + "\"/>"
				+ "</MESSAGE>";
		String url = "http://" + MainActivity.Main_Server + "/ussp/report!handleNoDig.do";
		// No account is attached here, because one is created only in login from this reply's
		// credentials.
		WebDataLoadTask.requestWithoutAccount(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {
			ProgressDialog progressDialog;

			@Override
			public void onPostExecute(String result, boolean isError) {
				progressDialog.dismiss();
				System.out.println(" ++++++++++++++  " + isError);
				if (isError) {
					// A transport error ends the activity right away, without any parsing.
					Toast.makeText(ThreeLoginActivity.this, R.string.signup_failed8, 1000).show();
					finish();
				} else {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						int eventType = parser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagName = parser.getName();
								// Each USER_INFO start tag starts a login with its Username and
								// Password, and loginZt records that at least one was found.
								if (tagName.equals("USER_INFO")) {
									loginZt = true;
									name = parser.getAttributeValue(null, "Username");
									password = parser.getAttributeValue(null, "Password");
									login(name, password);
								}
								break;

							}
							eventType = parser.next();
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// If there is no USER_INFO element, or a parse exception occurs before one,
					// loginZt stays false and the activity closes with a failure toast.
					if (!loginZt) {
						Toast.makeText(ThreeLoginActivity.this, R.string.signup_failed9, 1000).show();
						finish();
					}
				}

			}

			@Override
			public void onPreExecute() {
				progressDialog = new ProgressDialog(ThreeLoginActivity.this);// 显示登录等待进度


				progressDialog.setMessage(getText(R.string.progress_logining2));

				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}, AsyncTask.THREAD_POOL_EXECUTOR, SplashActivity.frontActivity);
	}
	
	public void login(final String name, String pass) {

		MyApplication.yName = name;
		account = new Account(name, pass);
		// The password from the server reply is flagged through is_pass_md5, and the account is
		// published in MyApplication before the request runs.
		account.is_pass_md5 = true;
		MyApplication.account = account;

		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "\n<MESSAGE Version=\"1.0\">" + "\n<CV_HEADER MsgType=\"VISS_MSG_QUERY_SERVER_REQ\" MsgSeq=\"1\" />" + "\n</MESSAGE>";
		String url = "http://" + MainActivity.Main_Server + "/ussp/report!handle.do";

		WebDataLoadTask task = new WebDataLoadTask(url, xml, loginCallback);
		// Unlike the zuce request, this one carries the account built from the credentials that
		// zuce returned.
		task.setAccount(account);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
	
	WebDataLoadTask.OnWebDataLoadCallback loginCallback = new WebDataLoadTask.OnWebDataLoadCallback() {
		ProgressDialog progressDialog;

		@Override
		public void onPostExecute(String result, boolean isError) {

			progressDialog.dismiss();

			// A null ServerModel counts as failure. Otherwise the servers, SIP host and port are
			// stored before AccountManager.login, which receives m_bNotSave (always false in this
			// class).
			ServerModel servers = ServerModel.getServers(result);
			AccountManager am = AccountManager.getInstance();
			if (servers != null) {
				account.lastLogin = System.currentTimeMillis();
				am.setServers(servers);
				am.setSipHost(servers.getSipHost(), servers.getSipPort());

				am.login(account, ThreeLoginActivity.this, m_bNotSave);

				Toast.makeText(ThreeLoginActivity.this, R.string.login_success, 1000).show();
				MyApplication.personalManagement.setScId(servers.getScId());
				gotoActivity(WaitActivity.class);
				ThreeLoginActivity.this.finish();
			} else {
				int err = R.string.login_fail;
				// A result of 401 selects the username error message and any other failure shows
				// the general one. The account manager is logged out either way.
				if (result.equals("401")) {
					err = R.string.username_err;
				}
				Toast.makeText(ThreeLoginActivity.this, err, 1000).show();
				am.logout();
				ThreeLoginActivity.this.finish();
			}
		}

		/* 登录等待进度 */
		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(ThreeLoginActivity.this);
			progressDialog.setMessage(getText(R.string.progress_logining));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
			// Shown as cancelable and then made non-cancelable, so the dialog ends up ignoring the
			// back key while the login runs.
			progressDialog.setCancelable(false);
		}
	};
}
