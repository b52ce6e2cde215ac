/*
 * Rename screen for a device held in EmphasisLayout.list at the index passed by goToThis. Pressing
 * finish sends an XML rename request with the device id and new name to the URL from
 * MyApplication.personalManagement through WebDataLoadTask, showing a progress dialog in
 * onPreExecute. The reply is walked with a pull parser. A RESULT tag whose Value is OK updates the
 * list entry, returns the name as "data_name" and closes the screen. Other replies show an error
 * toast.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.view.EmphasisLayout;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 设置名称
 */
public class ItemSetNameActivity extends BaseActivity {
	/**
	 * Intent extra keys for the current name and the list index.
	 */
	private static final String ITEMSETNAM = "ITEMSETNAM";
	private static final String ITEMSETNAM2 = "ITEMSETNAM2";

	private Button finish;
	private EditText name;
	/**
	 * Index into EmphasisLayout.list, defaulting to 0 when the extra is missing.
	 */
	private int post;// 参数位置
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_set_name_activity);
		initView();
	}

	private void initView() {
		context = this;

		Intent in = getIntent();
		String s = in.getStringExtra(ITEMSETNAM);
		post = in.getIntExtra(ITEMSETNAM2, 0);

		name = (EditText) findViewById(R.id.item_set_name_ed);
		name.setText(s);
		Editable etable = name.getText();
		// Puts the cursor after the prefilled name so typing appends to it.
		Selection.setSelection(etable, etable.length());
		finish = (Button) findViewById(R.id.item_set_wc);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = MyApplication.personalManagement.getUrl();
				// htmlEncode escapes characters such as quotes and < in the new name so it stays
				// inside the NewName attribute value.
				String xml2 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" 
								+ "<MESSAGE Version=\"1.0\">" 
								+ "<CV_HEADER MsgType=\"VISS_MSG_RENAME_DEVICE_REQ\" MsgSeq=\"12345678\" />" 
								+ "<RESULT Value=\"OK\" ErrorCode=\"0\" />"
								+ "<RENAME_INFO DeviceId=\""+EmphasisLayout.list.get(post).getId()+"\" NewName=\""+TextUtils.htmlEncode(name.getText().toString())+"\"/></MESSAGE>";
				WebDataLoadTask.request(url, xml2, new WebDataLoadTask.OnWebDataLoadCallback() {
					// Created in onPreExecute and dismissed in onPostExecute, so onPreExecute must
					// run before any result arrives.
					private ProgressDialog progressDialog;
					
					@Override
					public void onPostExecute(String result, boolean isError) {
						// A reply shorter than 10 characters, such as a 3-character one, is
						// treated as a network failure without being parsed.
						if (result.length() < 10) {//网络问题
							progressDialog.dismiss();
							Toast.makeText(context, R.string.gengai_name6, 1000).show();
						}else{
							XmlPullParser parser = Xml.newPullParser();
							try {
								parser.setInput(new StringReader(result));
								int i = parser.getEventType();
								String parserName = null;
								while (i != XmlPullParser.END_DOCUMENT) {
									switch (i) {
									case XmlPullParser.START_TAG: 
										parserName = parser.getName();
										// Only START_TAG events named RESULT are acted on; every
										// other event just advances the parser.
										if(parserName.equals("RESULT")){
											// A missing Value attribute counts as failure; OK
											// matches in any letter case.
											if(parser.getAttributeValue(null, "Value")!=null
													&&parser.getAttributeValue(null, "Value").equalsIgnoreCase("OK")){
												progressDialog.dismiss();
												// Updates the in-memory list entry before returning
												// the new name to the caller.
												EmphasisLayout.list.get(post).setName(name.getText().toString());
												//返回修改后的名称
										        Intent in=new Intent();
										        in.putExtra("data_name", name.getText().toString());
										        setResult(RESULT_OK,in);
												finish();
												toast(R.string.gengai_name3);
											}else{
												progressDialog.dismiss();
												toast(R.string.gengai_name6);
											}
										}
										break;
									}
									i = parser.next();
								}
							} catch (XmlPullParserException e) {
								e.printStackTrace();
								progressDialog.dismiss();
								toast(R.string.gengai_name6);
							} catch (IOException e) {
								e.printStackTrace();
							}
							
						}
					}
					
					@Override
					public void onPreExecute() {
						progressDialog = new ProgressDialog(context);
						progressDialog.setMessage(context.getText(R.string.progress_load_data_message));
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(true);
						progressDialog.show();
					}
				}, AsyncTask.THREAD_POOL_EXECUTOR, context);
			}
		});
	}

	/**
	 * context must be an Activity because of the cast; request code 1 identifies this result in
	 * the caller's onActivityResult.
	 */
	public static void goToThis(Context context, String s, int post) {
		Intent in = new Intent(context, ItemSetNameActivity.class);
		in.putExtra(ITEMSETNAM, s);
		in.putExtra(ITEMSETNAM2, post);
		((Activity) context).startActivityForResult(in, 1);
	}
}
