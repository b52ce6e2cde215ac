/*
 * Second add-device step: scans Wi-Fi, fills one spinner with every SSID and another with only
 * SSIDs beginning "zxelec", and collects the password for the chosen network, optionally
 * remembering it in private preferences. The next button passes both choices, their positions and
 * the current network id to the registration screen. startSetupThread is a separate path: a worker
 * thread joins the network chosen in the first spinner, polls deviceSetup.waitForDhcp, then posts
 * the Wi-Fi settings over HTTP to the .1 address of the joined subnet. Progress reaches the dialog
 * through handler messages on the UI thread. list/scanId and wifi/scanResults are parallel lists
 * indexed by post and mpost.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.dialog.ProgressDialg_add;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.AddDeviceSetup;
import com.dalmeza.guanker.handler.SecurityUtil;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.tool.WifiAdmin;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class AddEquipments_2_Activity extends BaseActivity implements AddDeviceSetup.OnApScanCompleted {

	/**
	 * Preference keys for the remembered network; PASSWORD_SUFFIX is also mixed into the hash in
	 * getVCamPassword, so renaming it changes both.
	 */
	private static final String NAME_SUFFIX = "NAME4CameraWifi";
	private static final String PASSWORD_SUFFIX = "Password4CameraWifi";
	private TextView help, sx2;
	private Button next;
	private EditText password;
	private Spinner spinner_id, spinner_wifi;
	private ArrayAdapter<String> adapter_id, adapter_wifi;
	private WifiAdmin wifiadmin;
	private ImageView sx, zy;
	private List<String> list, wifi;
	/**
	 * true while the password is hidden; each tap on zy flips it and switches the input type.
	 */
	private boolean zyZt = true;
	/**
	 * Static and replaced on every scan; the setup thread reads them by position, so they must
	 * stay in step with the spinner lists.
	 */
	public static List<ScanResult> scanId;
	public static List<ScanResult> scanResults;
	/**
	 * post indexes list and scanId; mpost indexes wifi and scanResults.
	 */
	private int post, mpost;
	private Context context;
	private String mCameraSsid, mWifiname, mWifiPass, dWifiname;
	private int oldNetworkId;
	private CheckBox check;

	private SharedPreferences preferences;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_equ_shuxin:
				v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.xz));
				shuaxinWifi();
				break;
			case R.id.add_equ_shuxin2:
				shuaxinWifi();
				break;
			case R.id.add_equ_zy:
				if (zyZt) {
					zyZt = zyZt ? false : true;
					zy.setImageResource(R.drawable.switch_in_show);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = password.getText();
					// Puts the cursor back at the end of the text after the input type changes.
					Selection.setSelection(etable, etable.length());
				} else {
					zyZt = zyZt ? false : true;
					zy.setImageResource(R.drawable.switch_in_hide);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// 获取文本框的内容
					Editable etable = password.getText();
					// 因为某些文本框可能会录入值，所以获取当前文本框的内容
					Selection.setSelection(etable, etable.length());
				}
				break;

			case R.id.add_equ_next2:
				// Login is checked first, then that a network is selected in spinner_id;
				// mCameraSsid is null when that spinner has nothing selected.
				if (!AccountManager.getInstance().isLogined(context)) {
					Toast.makeText(context, R.string.did_not_login, 1000).show();
					return;
				}

				if (mCameraSsid == null) {
					toast(R.string.add1111);
					return;
				}

				// Remembers the network in use now so it can be re-enabled after setup.
				oldNetworkId = wifiadmin.getCurrentNetworkId();
				mWifiPass = getStr(password);
				dWifiname = wifiadmin.getSSid();

				// Only one name/password pair is kept, under fixed keys, so each save overwrites
				// the previous one.
				if (check.isChecked()) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(NAME_SUFFIX, mWifiname);
					editor.putString(PASSWORD_SUFFIX, mWifiPass);
					editor.commit();
				}

				AddEquipments_Zhuce_Activity.goToThis(context, mCameraSsid, mWifiname, mWifiPass, post, mpost, oldNetworkId);

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_equipments2_actuvity);
		context = this;
		initView();
	}

	private void initView() {
		// Private preferences file holding the remembered network name and password.
		preferences = getSharedPreferences("ADDEQUi", MODE_PRIVATE);
		deviceSetup = new AddDeviceSetup(context);
		check = (CheckBox) findViewById(R.id.add_equ_checkbox);
		help = (TextView) findViewById(R.id.add_equ_help2);
		help.setOnClickListener(clickListener);
		help.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		next = (Button) findViewById(R.id.add_equ_next2);
		next.setOnClickListener(clickListener);
		sx = (ImageView) findViewById(R.id.add_equ_shuxin);
		sx.setOnClickListener(clickListener);
		sx2 = (TextView) findViewById(R.id.add_equ_shuxin2);
		sx2.setOnClickListener(clickListener);
		zy = (ImageView) findViewById(R.id.add_equ_zy);
		zy.setOnClickListener(clickListener);
		password = (EditText) findViewById(R.id.add_equ_password);
		spinner_id = (Spinner) findViewById(R.id.add_equ_spinner_id);
		spinner_wifi = (Spinner) findViewById(R.id.add_equ_spinner_wifi);

		wifiadmin = new WifiAdmin(context);
		wifiadmin.openWifi();
		wifiadmin.startScan();

		list = new ArrayList<String>();
		wifi = new ArrayList<String>();
		scanId = new ArrayList<ScanResult>();
		List<ScanResult> sca = wifiadmin.getWifiList();
		scanResults = sca;
		for (int i = 0; i < sca.size(); i++) {
			wifi.add(sca.get(i).SSID);
			String s = sca.get(i).SSID;
			// Keeps SSIDs longer than six characters whose first six are "zxelec": "zxelec01"
			// passes, "zxelec" alone does not. list and scanId are filled together so a spinner
			// position also indexes scanId.
			if (s.length() > 6 && s.substring(0, 6).equals("zxelec")) {
				list.add(s);
				scanId.add(sca.get(i));
			}
		}

		adapter_id = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter_id.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_id.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mCameraSsid = parent.getItemAtPosition(position).toString();
				post = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				mCameraSsid = null;
			}
		});

		spinner_id.setAdapter(adapter_id);
		adapter_wifi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, wifi);
		adapter_wifi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_wifi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mWifiname = parent.getItemAtPosition(position).toString();
				mpost = position;
				// Prefills the stored password only when the chosen name equals the stored name:
				// stored "Home" and choosing "Home" fills it, choosing "Office" clears the field.
				if (mWifiname.equals(preferences.getString(NAME_SUFFIX, ""))) {
					password.setText(preferences.getString(PASSWORD_SUFFIX, ""));
				} else {
					password.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner_wifi.setAdapter(adapter_wifi);

		// Shows a message when openWifi reports false.
		if (!wifiadmin.openWifi()) {
			toast(R.string.add10);
		}
	}

	private void shuaxinWifi() {
		wifiadmin.startScan();
		if (list.size() != 0) {
            // Empties list and scanId together so they stay parallel.
            list.removeAll(list);
            scanId.clear();
		}
		if (wifi.size() != 0) {
			wifi.clear();
		}

		List<ScanResult> sca = wifiadmin.getWifiList();
		scanResults = sca;
		for (int i = 0; i < sca.size(); i++) {
			wifi.add(sca.get(i).SSID);
			String s = sca.get(i).SSID;
			if (s.length() > 6 && s.substring(0, 6).equals("zxelec")) {
				list.add(s);
				scanId.add(sca.get(i));
			}
		}

		// The adapters hold these same list objects, so notifying redraws the spinners with the
		// new scan.
		adapter_id.notifyDataSetChanged();
		adapter_wifi.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceSetup.destroy();
	}

	/**
	 * Created in initView and released in onDestroy; the setup thread uses its waitForDhcp and
	 * connectingSsid fields as shared state.
	 */
	private AddDeviceSetup deviceSetup;

	/**
	 * Checks WEP before PSK and returns 1 for WEP, 2 for PSK, 3 otherwise; capabilities
	 * "[WPA2-PSK-CCMP][ESS]" give 2. The number is used for the joined network's config and as
	 * Wifi_SecurityMode.
	 */
	public int getAuthType(ScanResult ss) {
		String capability = ss.capabilities;
		if (capability.contains("WEP")) {
			return 1;
		}

		if (capability.contains("PSK")) {
			return 2;
		}

		return 3;
	}

	public String getVCamPassword(String ssid) {
		// Password derived from the SSID: MD5 of ssid + "Password4CameraWifi", first eight
		// characters, e.g. hashing "zxelec01Password4CameraWifi" for SSID "zxelec01".
		return SecurityUtil.getMD5forString(ssid + PASSWORD_SUFFIX).substring(0, 8);
	}

	@Override
	public void onCompleted(List<ScanResult> apList) {
	}

	/**
	 * Sends data as a UTF-8 body with 30-second connect and read timeouts; returns true only for
	 * status 200, and IOExceptions from execute reach the caller.
	 */
	public boolean doPost(String url, String data) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		StringEntity postdata = new StringEntity(data, "UTF-8");
		httpPost.setEntity(postdata);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
		HttpResponse response = httpClient.execute(httpPost);
		int statusCode = response.getStatusLine().getStatusCode();

		Header[] headers = response.getAllHeaders();

		for (Header h : headers) {
		}
		httpClient.getConnectionManager().shutdown();

		if (statusCode == 200) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and start activities.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// Codes: 1 is 25%, 2 is 50%, 3 is 75%, 4 completes and opens step three, 6 and 7 are
			// failures; 4, 6 and 7 each close the dialog and re-enable oldNetworkId.
			case 1:
				add.setP(25);
				add.setT(R.string.err_setup_connect_device);
				break;
			case 2:
				add.setP(50);
				break;
			case 3:
				add.setP(75);
				add.setT(R.string.setup_device_registe);
				break;
			case 4:
				add.setP(100);
				ad.dismiss();
				toast(R.string.dev_setup_wait);
				wifiadmin.EnableNetwork(oldNetworkId);
				gotoActivity(AddEquipments_3_Activity.class);
				break;
			case 6:
				toast(R.string.err_send_info_2_device_err2);
				ad.dismiss();
				wifiadmin.EnableNetwork(oldNetworkId);
				break;
			case 7:
				toast(R.string.err_send_info_2);
				ad.dismiss();
				wifiadmin.EnableNetwork(oldNetworkId);
				break;
			}
		}
	};

	/**
	 * Set by startSetupThread before the worker starts, then read by the handler.
	 */
	private AlertDialog ad;
	private ProgressDialg_add add;

	public void startSetupThread() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.addequ_1);
		add = new ProgressDialg_add(context);
		builder.setView(add);
		// The dialog is shown before the thread starts, so add and ad exist when the first message
		// arrives.
		ad = builder.show();

		new Thread(new Runnable() {

			@Override
			public void run() {

				deviceSetup.connectingSsid = mCameraSsid;

				handler.sendEmptyMessageDelayed(1, 0);

				// Joins the network chosen in spinner_id with the derived password and the auth
				// type of scanId at post.
				wifiadmin.addNetwork(
						wifiadmin.createWifiConfig(mCameraSsid, getVCamPassword(mCameraSsid), getAuthType(scanId.get(post))));
				int timeout_con = 0;

				try {
					// Checks once per second; after 31 sleeps timeout_con exceeds 30 and message 6
					// ends the run.
					while (deviceSetup.waitForDhcp) {

						if (timeout_con > 30) {
							deviceSetup.waitForDhcp = true;
							handler.sendEmptyMessageDelayed(6, 0);
							return;
						}
						Thread.sleep(1000);
						timeout_con++;
					}
				} catch (InterruptedException e) {
					deviceSetup.waitForDhcp = true;

					handler.sendEmptyMessageDelayed(6, 0);
					return;
				}

				// Sets the flag back to true after the wait, as every exit path does, so the next
				// run polls again.
				deviceSetup.waitForDhcp = true;

				handler.sendEmptyMessageDelayed(2, 0);
				// send info 2 device

				String wifiCfg = "action=write&cfg_content=tcpip&lang=chs&Wifi_enable=1&Wifi_GetIPMode="
						+ "1" + "&Wifi_ApEssid=" + URLEncoder.encode(mWifiname) + "&Wifi_SecurityMode="
						+ URLEncoder.encode("" + getAuthType(scanResults.get(mpost))) + "&Wifi_SecurityKey="
						+ URLEncoder.encode(mWifiPass) + "&Dev_OwnerId="
						+ URLEncoder.encode(MyApplication.personalManagement.getScId()) + "&Platform_ExtInfo1="
						+ "yyyy";
				try {

					WifiInfo wifiInfo = wifiadmin.getWifiInfo();
					String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
					// the device acts as gateway: x.x.x.1 of the current subnet
					ip = ip.substring(0, ip.lastIndexOf(".") + 1) + "1";
					String urls = "http://" + ip + "/cgi-bin/action";

					// A non-200 reply throws here and lands in the catch below as message 7.
					if (!doPost(urls, wifiCfg)) {
						System.out.println("8888888888888888888");
						throw new IllegalStateException("post config to IPC fail");
					}

					handler.sendEmptyMessageDelayed(3, 0);

					// Waits five seconds between the 75% and 100% steps.
					Thread.sleep(5000);

					handler.sendEmptyMessageDelayed(4, 0);

					if (check.isChecked()) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(NAME_SUFFIX, mWifiname);
						editor.putString(PASSWORD_SUFFIX, mWifiPass);
						editor.commit();
					}

				} catch (Exception e) {
					// Any failure after the wait clears connectingSsid, resets the flag and sends
					// message 7.
					deviceSetup.waitForDhcp = true;
					deviceSetup.connectingSsid = null;
					handler.sendEmptyMessageDelayed(7, 0);
				}
			}
		}).start();
	}
}
