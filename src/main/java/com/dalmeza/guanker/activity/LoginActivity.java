/*
 * Runs the login screen: it prefills the name list and password from the private "Login1"
 * preferences, checks connectivity when the login button is pressed, and sends a fixed XML
 * server-query request through WebDataLoadTask with the typed account. A click goes through
 * checkNetworkStateAndLogin, then loginAskingOnMobileData, then login, and the task reports back
 * through loginCallback. On success the callback passes the parsed servers and the account to
 * AccountManager, rewrites the saved names, stores or clears the password, and opens WaitActivity.
 * The account field is set by login and read by the callback, and the static isActive flag stops
 * callbacks from touching the screen after onDestroy.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.Account;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.ServerModel;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;

public class LoginActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every instance: onCreate sets it true and onDestroy sets it
	 * false, and both task callbacks return at once while it is false.
	 */
	public static boolean isActive = true;
	private Button login;// 登录
	private TextView wjmm;// 忘记密码
	private AutoCompleteTextView name;// 用户名
	private EditText password;// 密码
	private ConnectivityManager manager;// 测试网络连接状态用
	ArrayAdapter<String> adapter;
	private CheckBox box;// 是否记住密码的选择框
	private SharedPreferences sharedPreferences;
	/**
	 * Keys in the "Login1" preferences; NAME holds every remembered user name joined by %, with
	 * the most recent last, e.g. "ann%bob" after bob logged in.
	 */
	private final String LOGIN_NAME = "NAME";
	private final String LOGIN_PASSWORD = "PASSWORD";
	private final String LOGIN_BOX = "BOX";
	private SpotsDialog progressDialog;
	String savedNames;
	String savedNameArray[];

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.login_wjmm:
				String url = "https://www.account-portal.example/forgetpsw.jsp";
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
				break;
			case R.id.login_dl:
				String user = getStr(name);
				String pass = getStr(password);
				// Only the user name is checked; the password goes on as typed, even if empty.
				if (isNull(user)) {
					toast(R.string.login_1);
					return;
				}
				checkNetworkStateAndLogin("", 0, user, pass, true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		isActive = true;
		initView();
	}

	private void initView() {
		sharedPreferences = getSharedPreferences("Login1",
                Context.MODE_PRIVATE);
		savedNames = sharedPreferences.getString(LOGIN_NAME, "");
		// "".split("%") yields one empty element, not zero, so the code below tests
		// savedNames.length() rather than the array length to detect "nothing saved".
		savedNameArray = savedNames.split("%");
		String ps = sharedPreferences.getString(LOGIN_PASSWORD, "");
		// Defaults to true, so on first launch the remember-password box starts checked.
		boolean boxZt = sharedPreferences.getBoolean(LOGIN_BOX, true);
		name = (AutoCompleteTextView) findView(R.id.login_account);
		adapter = new ArrayAdapter<String>(this.getApplicationContext(),
				R.layout.autocompletetextview_item);
		if(savedNames.length() >= 1)
		{
			// The last element is the name of the latest successful login, because the callback
			// always appends the current name at the end.
			name.setText(savedNameArray[savedNameArray.length - 1]);
			for (int i = 0; i < savedNameArray.length; i++) {
				adapter.add(savedNameArray[i]);
			}
		}
		name.setAdapter(adapter);
		password = (EditText) findView(R.id.login_password);
		password.setText(ps);

		login = (Button) findView(R.id.login_dl);
		box = (CheckBox) findViewById(R.id.login_checkBox_show_pwd);
		box.setChecked(boxZt);

		login.setOnClickListener(click);
		wjmm = (TextView) findViewById(R.id.login_wjmm);
		wjmm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		wjmm.setOnClickListener(click);
	}

	/**
	 * Assigned in login() before the task starts, and read in onPostExecute to stamp lastLogin; a
	 * second login replaces it.
	 */
	Account account = null;
	/**
	 * Passed to AccountManager.login; nothing in this class changes it from false.
	 */
	boolean m_bNotSave = false;

	// 用户登录
	public void login(String name, String pass) {
		MyApplication.yName = name;
		account = new Account(name, pass);
		MyApplication.account = account;

		// The request body carries no credentials; the account reaches the server only through
		// task.setAccount below.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+ "<MESSAGE Version=\"1.0\">\n"
				+ "<CV_HEADER MsgType=\"VISS_MSG_QUERY_SERVER_REQ\" MsgSeq=\"1\" />\n"
				+ "</MESSAGE>";
		String url = "http://" + MainActivity.Main_Server
				+ "/ussp/report!handle.do";
		WebDataLoadTask task = new WebDataLoadTask(url, xml, loginCallback);
		task.setAccount(account);
		// Runs on the thread pool instead of the default serial executor, so the request does not
		// wait behind other AsyncTasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	boolean m_bFirst = true;
	boolean tmp_bNotSave = false;

	WebDataLoadTask.OnWebDataLoadCallback loginCallback = new WebDataLoadTask.OnWebDataLoadCallback() {

		@Override
		public void onPreExecute() {
			if (!isActive) {
				return;
			}
			// A new dialog is made for each request and dismissed in onPostExecute.
			progressDialog = new SpotsDialog(LoginActivity.this);
			progressDialog.show();
		}

		@Override
		public void onPostExecute(String result, boolean isError) {
			if (!isActive) {
				return;
			}
			progressDialog.dismiss();
			// A null result from getServers marks failure; the literal result "401" picks the
			// wrong-credentials message instead of the generic one.
			ServerModel servers = ServerModel.getServers(result);
			AccountManager manager = AccountManager.getInstance();
			if (servers == null) {
				int err = R.string.login_fail;
				if(result.equals("401"))
				{
					err = R.string.username_err;
				}
				Toast.makeText(LoginActivity.this, err,
					1000).show();
				manager.logout();
				// Returning here skips every preference write, so saved names, password and box
				// state stay as they were after a failed login.
				return;
			}
			account.lastLogin = System.currentTimeMillis();
			// Servers and SIP host are handed over before AccountManager.login is called with the
			// account.
			manager.setServers(servers);
			manager.setSipHost(servers.getSipHost(), servers.getSipPort());
			manager.login(account, LoginActivity.this, m_bNotSave);

			Toast.makeText(LoginActivity.this, R.string.login_success,
					1000).show();

			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			// 已保存的用户名以 % 分隔，当前用户名移到最后
			StringBuilder sbBuilder = new StringBuilder();
			// Worked example: saved "ann%bob%cy" and current name "bob" gives "ann%cy%bob", since
			// matching entries are dropped and the name is appended. If "bob" was the only entry,
			// the builder stays empty and no leading % is added.
			if (savedNames.length() >= 1) {
				for (int i = 0; i < savedNameArray.length; i++) {
					if (!getStr(name).equals(savedNameArray[i])) {
						if (sbBuilder.length() == 0) {
							sbBuilder.append(savedNameArray[i]);
						} else {
							sbBuilder.append("%" + savedNameArray[i]);
						}
					}
				}

				sbBuilder.append((sbBuilder.length() == 0 ? "" : "%") + getStr(name));
			} else {
				sbBuilder.append(getStr(name));
			}
			editor.putString(LOGIN_NAME, sbBuilder.toString());
			// The password is kept only while the box is checked; otherwise it is overwritten with
			// "", so the next launch shows an empty field.
			if (box.isChecked()) {
				editor.putString(LOGIN_PASSWORD, getStr(password));
			} else {
				editor.putString(LOGIN_PASSWORD, "");
			}
			editor.putBoolean(LOGIN_BOX, box.isChecked());

			// commit writes synchronously, so the new values are on disk before WaitActivity is
			// opened.
			editor.commit();
			
			MyApplication.personalManagement.setScId(servers.getScId());
			gotoActivity(WaitActivity.class);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this the flag blocks any pending task callback from using this screen's dialog and
		// views.
		isActive = false;
	}

	public void checkNetworkStateAndLogin(String host, int hostPos,
			String name, String pwd, boolean bNotSave) {
		manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean available = false;
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// unavailable.
		if (manager.getActiveNetworkInfo() != null) {
			available = manager.getActiveNetworkInfo().isAvailable();
		}
		if (!available) {
			showNetworkSettingsDialog();
		} else {
			loginAskingOnMobileData(name, pwd);
		}
	}

	private void showNetworkSettingsDialog() {
		Toast.makeText(this, R.string.net_closed, Toast.LENGTH_SHORT).show();
		Dialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.home_no_network_icon)
				.setTitle(R.string.network_tip)
				.setMessage(R.string.pls_set_network)
				.setPositiveButton(R.string.config,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent;
								// Above API 10 the public Wi-Fi settings action is used; older
								// devices get the settings app's WirelessSettings screen opened by
								// explicit component.
								if (android.os.Build.VERSION.SDK_INT > 10) {
									intent = new Intent(
											Settings.ACTION_WIFI_SETTINGS);
								} else {
									intent = new Intent();
									ComponentName component = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(component);
									intent.setAction("android.intent.action.VIEW");
								}
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							// Left empty because AlertDialog closes itself when a button is
							// pressed.
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		dialog.show();
	}

	private void loginAskingOnMobileData(final String name, final String pwd) {
		// The mobile entry can be null on devices without a mobile radio, so it is treated as
		// DISCONNECTED.
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State gprs = mobile == null ? State.DISCONNECTED : mobile.getState();
		State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Wi-Fi connected or connecting logs in at once, and mobile data first asks the user to
		// confirm. If neither is connected or connecting, nothing happens and no message is shown.
		if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			login(name, pwd);
		} else if (gprs == State.CONNECTED
				|| gprs == State.CONNECTING) {
			Dialog alertDialog = new AlertDialog.Builder(LoginActivity.this)
					.setTitle(R.string.alert_dialog_title)
					.setMessage(R.string.can_net_go_on)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									login(name, pwd);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			alertDialog.show();
		}
	}
}
