/*
 * Lets a logged-in user change their password. It checks the old password against the current
 * account locally and checks that the two new entries match, then sends an XML change request to
 * the account's CMS server through WebDataLoadTask. The task calls back onPreExecute to show a
 * progress dialog and onPostExecute with the reply, which is parsed for the RESULT element's
 * Value. Only on "OK" is the locally held account password updated and the screen closed.
 */
package com.dalmeza.guanker.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.Account;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChangePasswordActivity extends BaseActivity implements
		WebDataLoadTask.OnWebDataLoadCallback {

	private EditText oldPwd, newPwd, confirmPwd;
	private Button btn_ok;
	private ProgressDialog progressDialog;
	private Account account;
	private CheckBox showPwdCb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		initView();
	}

	private void initView() {
		oldPwd = (EditText) findViewById(R.id.edit_old_pwd);
		newPwd = (EditText) findViewById(R.id.edit_new_pwd);
		confirmPwd = (EditText) findViewById(R.id.edit_confirm_new_pwd);
		btn_ok = (Button) findViewById(R.id.change_password_wc);

		showPwdCb = (CheckBox) findViewById(R.id.checkBox_show_pwd);
		// Switches all three fields together between visible and masked password input.
		showPwdCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (oldPwd != null)
						oldPwd.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if (newPwd != null)
						newPwd.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if (confirmPwd != null)
						confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

				} else {
					if (oldPwd != null)
						oldPwd.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if (newPwd != null)
						newPwd.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					if (confirmPwd != null)
						confirmPwd.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkOldPwd()) {
					modifyPwd();
				}
			}
		});
	}

	/**
	 * The old password is compared ignoring case, and the new and confirm fields must match
	 * exactly; each failure shows its own toast.
	 */
	private boolean checkOldPwd() {
		// Stored in a field so onPostExecute can update the same account object.
		account = AccountManager.getInstance().getCurrentAccount();
		if (account != null
				&& account.password.equalsIgnoreCase(oldPwd.getText()
						.toString())) {
			if (newPwd.getText().toString()
					.equals(confirmPwd.getText().toString())) {
				return true;
			} else {
				toast(R.string.input_wrong_old_pwd2);
				return false;
			}
		} else {
			toast(R.string.input_wrong_old_pwd);
			return false;
		}
	}

	private void modifyPwd() {
		if (!AccountManager.getInstance().isLogined(getApplicationContext())) {
			toast(R.string.did_not_login);
			return;
		}

		// User text goes through htmlEncode so quotes, < or & can't break the attribute values.
		// NewPassword takes the confirm field, which checkOldPwd already matched to the new one.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n"
				+ "<MESSAGE Version=\"1.0\">\n"
				+ "<CV_HEADER MsgType=\"VISS_MSG_CHANGE_PASSWORD_REQ\" MsgSeq=\"12345678\" />\n"
				+ "<RESULT Value=\"OK\" ErrorCode=\"0\" />\n"
				+ "<CHANGE_PASSWORD_INFO OldPassword=\""
				+ TextUtils.htmlEncode(oldPwd.getText().toString())
				+ "\" NewPassword=\"" + TextUtils.htmlEncode(confirmPwd.getText().toString())
				+ "\"/>\n</MESSAGE>";

		String url = AccountManager.getInstance().getServers().getCms();
		// This activity is the callback, and the request runs on AsyncTask's shared thread pool.
		WebDataLoadTask.request(url, xml, this,
				AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());

	}

	@Override
	public void onPostExecute(String result, boolean isError) {
		// progressDialog is created in onPreExecute, so this relies on the task calling that
		// first.
		this.progressDialog.dismiss();
		// isError isn't checked, so a failed request ends up here and is judged only by parsing
		// result.
		if (isModifySuccess(result)) {
			toast(R.string.modify_password_success);
			// Keeps the in-memory account in step with the server so a later change checks against
			// the new password.
			account.password = confirmPwd.getText().toString();
			finish();
		} else {
			toast(R.string.modify_password_fail);
		}

	}

	@Override
	public void onPreExecute() {
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getText(R.string.progress_modify_pwd));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Walks the reply with a pull parser and decides on the first RESULT element, returning true
	 * only if its Value is exactly "OK". A null reply, a parse or read error, or a document with
	 * no RESULT gives false.
	 */
	public boolean isModifySuccess(String result) {
		if (result != null) {
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(new StringReader(result));
				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {

					switch (event) {
					case XmlPullParser.START_TAG:

						if (parser.getName().equals("RESULT")) {

							String resultValue = parser.getAttributeValue(null,
									"Value");
							String ErrorCode = parser.getAttributeValue(null,
									"ErrorCode");
							// match the result is ok
							if (resultValue.equals("OK")) {

								return true;
							} else {
								return false;
							}
						}
					}

					// Advances past non-RESULT events until the end of the document.
					event = parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
