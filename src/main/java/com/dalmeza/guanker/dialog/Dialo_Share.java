/*
 * Share panel whose three buttons each dismiss the host dialog and then act on the camera's share
 * state. The first either requests the state "ON" and opens the share sheet with the URL in the
 * reply, or, when sharing is not off, opens the sheet at once with the stored URL. The second
 * requests "ON_PUB" unless already published, and the third requests "OFF". Requests are XML
 * posted to the CMS address held by AccountManager; replies are read with a pull parser and
 * reported through toasts.
 */
package com.dalmeza.guanker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.LogUtil;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Share panel view. Call setDialog and setShareInfo before any click, because the click handler
 * dereferences both dialog and ShareState.
 */
public class Dialo_Share extends LinearLayout {

	private Context context;
	private TextView tv_qx;
	private LinearLayout layout;
	private Dialog dialog;
	private String camId;
	/**
	 * Holds "OFF", "ON" or "ON_PUB" as handled here.
	 */
	private String ShareState;
	private OnekeyShare oks;
	/**
	 * True only when the state passed to setShareInfo is "ON_PUB".
	 */
	private boolean fx_Zt;
	private String url;

	public Dialo_Share(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.dialog_share, this);
		initView();
	}

	OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fx_dsf:
				dialog.dismiss();
				// Any state other than "OFF" is treated as sharing already on, so no request is
				// sent and the stored URL is shared directly.
				if (ShareState.equals("OFF")) {// 关
					setShareStateAndShare("ON");
				}else{// 开启
					showShare(url);
				}
				break;
			case R.id.fx_rm:
				dialog.dismiss();
				// Already published: only a toast is shown and no request is sent.
				if (fx_Zt) {
					Toast.makeText(context, R.string.fx_dsf1, 1000).show();
				}else{
					setShareState("ON_PUB");
				}
				break;
			case R.id.fx_qx:
				dialog.dismiss();
				setShareState("OFF");
				break;
			}
		}
	};

	private void initView() {
		tv_qx = (TextView) findViewById(R.id.fx_qx);
		layout = (LinearLayout) findViewById(R.id.fx_ll);
		findViewById(R.id.fx_dsf).setOnClickListener(clickListener);
		findViewById(R.id.fx_rm).setOnClickListener(clickListener);
		tv_qx.setOnClickListener(clickListener);
	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
	
	public void setShareInfo(String camId,String ShareState,String url){
		this.camId=camId;
		this.ShareState=ShareState;
		this.url=url;
		
		// ShareState must be non-null, since equals is called on it.
		if (ShareState.equals("ON_PUB")) {
			fx_Zt=true;
		}else{
			fx_Zt=false;
		}
		
	}

	// 第一次开启
	private void setShareStateAndShare(String ShareState) {
		// camId and the state are inserted without escaping, so they must be free of XML special
		// characters for the body to stay well-formed.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"VISS_MSG_SET_SHARE_INFO_REQ\" MsgSeq=\"1234\" /><SET_SHARE_INFO CameraId=\""
				+ camId + "\" ShareState=\"" + ShareState + "\" /></MESSAGE>";
		
		LogUtil.e("qqq", "+++"+xml);
		// The endpoint is the CMS server address, not the url field of this class.
		String url = AccountManager.getInstance().getServers().getCms();
		
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "+++"+result);
				// Replies shorter than ten characters are taken as invalid and only reported by a
				// toast.
				if (result.length()<10) {//判断返回的数据是否有效
					Toast.makeText(context, R.string.pl_ll_23,1000).show();
				}else {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						int eventType = parser.getEventType();
						// Walks the parse events until END_DOCUMENT, looking only at start tags
						// and matching them by name.
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG: {
								String parserName = parser.getName();
								// A SHARE_INFO element carries the ShareURL that opens the share
								// sheet; the ShareState attribute read here is discarded.
								if (parserName.equals("SHARE_INFO")) {
									parser.getAttributeValue(null, "ShareState");
									String ShareURL = parser.getAttributeValue("", "ShareURL");
									LogUtil.d("qqq", "+++"+ShareURL);
									showShare(ShareURL);

								}else if(parserName.equals("RESULT")){
									String ErrorCode = parser.getAttributeValue("", "ErrorCode");
									// ErrorCode "0" means success; any other value shows the
									// failure toast.
									if (!ErrorCode.equals("0")) {
										Toast.makeText(context, R.string.pl_ll_18, 1000).show();
									}else {
										Toast.makeText(context, R.string.pl_ll_22, 1000).show();
									}
									
									LogUtil.d("qqq", "+++"+ErrorCode);
								}
								break;
							}
							}
							eventType = parser.next();
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.pl_ll_18, 1000).show();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}

			

		}, AsyncTask.THREAD_POOL_EXECUTOR,context);
		
	}
	
	/**
	 * Used for "OFF" and "ON_PUB". Unlike setShareStateAndShare, a SHARE_INFO reply is only logged
	 * and no share sheet opens.
	 */
	private void setShareState(String ShareState) {// 关闭或已发布
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><MESSAGE Version=\"1.0\"><CV_HEADER MsgType=\"VISS_MSG_SET_SHARE_INFO_REQ\" MsgSeq=\"1234\" /><SET_SHARE_INFO CameraId=\""
				+ camId + "\" ShareState=\"" + ShareState + "\" /></MESSAGE>";
		LogUtil.e("qqq", "+++"+xml);
		String url = AccountManager.getInstance().getServers().getCms();
		
		WebDataLoadTask.request(url, xml, new WebDataLoadTask.OnWebDataLoadCallback() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(String result, boolean isError) {
				LogUtil.d("qqq", "+++"+result);
				if (result.length()<10) {//判断返回的数据是否有效
					Toast.makeText(context, R.string.pl_ll_23,1000).show();
				}else {
					XmlPullParser parser = Xml.newPullParser();
					try {
						parser.setInput(new StringReader(result));
						int eventType = parser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG: {
								String parserName = parser.getName();
								if (parserName.equals("SHARE_INFO")) {
									parser.getAttributeValue(null, "ShareState");
									String ShareURL = parser.getAttributeValue("", "ShareURL");
									LogUtil.d("qqq", "+++"+ShareURL);

								}else if(parserName.equals("RESULT")){
									String ErrorCode = parser.getAttributeValue("", "ErrorCode");
									if (!ErrorCode.equals("0")) {
										Toast.makeText(context, R.string.pl_ll_18, 1000).show();
									}else {
										// The success message depends on the requested state:
										// "OFF" gets one message and "ON_PUB" the other.
										Toast.makeText(context, ShareState.equals("OFF") ? R.string.pl_ll_20 : R.string.pl_ll_21, 1000).show();
									}
									
									LogUtil.d("qqq", "+++"+ErrorCode);
								}
								break;
							}
							}
							eventType = parser.next();
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.pl_ll_18, 1000).show();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}

			
		}, AsyncTask.THREAD_POOL_EXECUTOR,context);
		
		
	}
	
	//分享
	private void showShare(String url) {
		// The scheme is prefixed here, so the value passed in must not already carry one, or it
		// would appear twice.
		url="http://"+url;
		ShareSDK.initSDK(context);
		oks = new OnekeyShare();
		Platform weibo=ShareSDK.getPlatform(context, SinaWeibo.NAME);
		// Clears any stored authorization on the three platforms, and cookies on authorize, before
		// each share.
		weibo.removeAccount(true);
		Platform qq=ShareSDK.getPlatform(context, QQ.NAME);
		qq.removeAccount(true);
		Platform wechat=ShareSDK.getPlatform(context, Wechat.NAME);
		wechat.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
		oks.setTitle(context.getString(R.string.share_fx1));
		oks.setTitleUrl(url);
		oks.setText(context.getString(R.string.share_fx2)+" "+url);
		// The same URL serves as title link, text suffix, image path, page URL and site URL.
		oks.setImagePath(url);
		oks.setUrl(url);
		oks.setComment(context.getString(R.string.share_fx3));
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(context);

	}
}
