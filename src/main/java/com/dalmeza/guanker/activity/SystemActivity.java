/*
 * Settings screen with four tappable rows and a version label. Clearing the cache wipes the image
 * loader's memory and disk caches behind a non-cancelable progress dialog, which the handler han
 * relabels and then closes on two 500 ms delayed messages. The update row builds an XML request
 * carrying the server ScId and the installed versionName, posts it to the servers' CMS address
 * through WebDataLoadTask, and parses the XML reply in the callback. The fields banben, updateZt,
 * sNeedUpdate and updateUrl carry state between the parsing steps. The other rows start
 * FeedbackActivity or hand a web address to an app that handles VIEW intents.
 */
package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Xml;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.dialog.Dialo_Update_layout;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.ServerModel;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.tool.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SystemActivity extends BaseActivity {

	private RelativeLayout clean, update, feedback, aboutUs;
	private TextView bb;
	private Context context;
	/**
	 * Shared by all four rows and dispatched by view id, so a view whose id matches none of the
	 * cases does nothing.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.system_qchc:
				// Uses the activity's progressDialog field, which han later closes; the update
				// callback keeps a separate dialog of its own.
				progressDialog = new ProgressDialog(SystemActivity.this);
				progressDialog.setMessage(context.getText(R.string.zzqc));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.show();
				// 清除缓存图片
				MyApplication.imageLoader.clearMemoryCache();
				MyApplication.imageLoader.clearDiscCache();
				// The caches are cleared synchronously above, so the delay only keeps the dialog
				// visible. Message 1 fires after 500 ms and posts message 2 for another 500 ms, so
				// the dialog closes about one second after the tap.
				han.sendEmptyMessageDelayed(1, 500);
				break;
			case R.id.system_gx:
				update();
				break;
			case R.id.system_fk:
				gotoActivity(FeedbackActivity.class);
				break;
			case R.id.system_gy:
				String urlPath = "http://www.product.example";
				// Any installed app that handles the VIEW action for this address opens it.
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(urlPath));
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	private ProgressDialog progressDialog;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the dialog. Only the
	 * what values 1 and 2 are used, and both come from the cache-clearing branch.
	 */
	Handler han = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				progressDialog.setMessage(Html.fromHtml("<font color=green>" + context.getText(R.string.qcwb) + "</font>"));
				han.sendEmptyMessageDelayed(2, 500);
				break;
			case 2:
				progressDialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_activity);
		initView();
	}

	private void initView() {
		// Set before any listener can fire, because the click listener and han both read context.
		context = this;
		clean = (RelativeLayout) findViewById(R.id.system_qchc);
		update = (RelativeLayout) findViewById(R.id.system_gx);
		feedback = (RelativeLayout) findViewById(R.id.system_fk);
		aboutUs = (RelativeLayout) findViewById(R.id.system_gy);
		bb = (TextView) findViewById(R.id.system_bb);

		clean.setOnClickListener(click);
		update.setOnClickListener(click);
		feedback.setOnClickListener(click);
		aboutUs.setOnClickListener(click);
		// getVersion returns null if the package lookup throws, and string concatenation then
		// appends the text null.
		bb.setText(getStr(R.string.banbenxx) + getVersion());
	}

	/**
	 * These are fields, so values from an earlier check stay until a new reply overwrites them.
	 */
	private String banben = "";
	private boolean updateZt = false;
	private String sNeedUpdate;
	private String updateUrl = "";

	public void update() {
		banben = getVersion();

		LogUtil.d("qqq", banben);
		ServerModel servers = AccountManager.getInstance().getServers();
		// The request carries the server ScId and the installed versionName read just above.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "" + "\n<MESSAGE Version=\"1.0\">" + "\n<CV_HEADER MsgType=\"MSG_SC_GET_UPDATE_INFO_REQ\" MsgSeq=\"1234\" />" + "\n<SC_INFO ScId=\"" + servers.getScId() + "\" SCType=\"2\" IP=\"10.10.10.10\" Version=\""
				+ banben + "\"\n" + "Fac=\"ZXE_ANDROID\" />" + "\n</MESSAGE>";
		LogUtil.d("qqq", "+xml+   " + xml);

		String url = servers.getCms();
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {
			// This dialog shadows the activity's progressDialog field. onPreExecute creates it and
			// onPostExecute dismisses it on every path.
			ProgressDialog progressDialog;

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", result + "   " + isError);
				if (!isError) {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						int eventType = parser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								String tagName = parser.getName();
								if (tagName.equals("RESULT")) {
									String value = parser.getAttributeValue(null, "Value");
									parser.getAttributeValue(null, "ErrorCode");
									// Any RESULT value other than OK stops parsing at once. The
									// return skips the dismiss at the end, so the dialog is closed
									// here.
									if (!value.equals("OK")) {
										toast(R.string.shanchugood3);
										progressDialog.dismiss();
										return;
									}
								} else if (tagName.equals("UPDATE_INFO")) {
									LogUtil.d("qqq", parser.getAttributeValue("", "NeedUpdate"));
									sNeedUpdate = parser.getAttributeValue("", "NeedUpdate");
									// A NeedUpdate of 1 or 2 marks an update as available, and any
									// other value clears the flag. The raw value is kept in
									// sNeedUpdate for the update dialog.
									if (parser.getAttributeValue("", "NeedUpdate").equals("1")) {
										updateZt = true;
									} else if (parser.getAttributeValue("", "NeedUpdate").equals("2")) {
										updateZt = true;
									} else {
										updateZt = false;
									}

								} else if (tagName.equals("URL")) {
									// nextText reads the element's text and leaves the parser on
									// its end tag. The URL element must come before the
									// UPDATE_INFO end tag for the dialog below to use it;
									// otherwise updateUrl still holds the previous value.
									updateUrl = parser.nextText();
									LogUtil.d("qqq", updateUrl);
								}
								break;
							case XmlPullParser.END_TAG:
								String name = parser.getName();
								// The decision is made at the end tag, so a URL element inside
								// UPDATE_INFO has already been read. If the reply has no
								// UPDATE_INFO, neither the dialog nor the no-update toast appears.
								if (name.equals("UPDATE_INFO")) {
									if (updateZt) {
										AlertDialog.Builder builder = new AlertDialog.Builder(SystemActivity.this);
										// 得到自定义对话框
										Dialo_Update_layout view = new Dialo_Update_layout(context);
										builder.setView(view);
										Dialog aDialog = builder.show();
										// The custom view receives the shown dialog, the download
										// address and the raw NeedUpdate value.
										view.setDialog(aDialog);
										view.setUrl(updateUrl);
										view.setsNeedUpdate(sNeedUpdate);
									} else {
										toast(R.string.wxsj);
									}
								}
								break;
							}
							eventType = parser.next();

						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						// A malformed reply shows the same toast as a network error, and execution
						// then reaches the dismiss below.
						toast(R.string.shanchugood3);
					} catch (IOException e) {
						e.printStackTrace();
						toast(R.string.shanchugood3);
					}
				} else {
					toast(R.string.shanchugood3);
				}
				progressDialog.dismiss();
			}

			@Override
			public void onPreExecute() {
				progressDialog = new ProgressDialog(SystemActivity.this);
				progressDialog.setMessage(getText(R.string.progress_load_data_message));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.show();
			}
		}, AsyncTask.THREAD_POOL_EXECUTOR, SystemActivity.this);

	}

	/**
	 * 获取当前应用程序的版本号
	 */
	public String getVersion() {
		// Stays null if the package lookup throws, so callers may receive null.
		String version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
