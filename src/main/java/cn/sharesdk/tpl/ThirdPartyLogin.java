/*
 * Drives third-party sign-in through ShareSDK for QQ, Sina Weibo and WeChat inside a FakeActivity
 * page. startLogin picks the platform, and authorize clears WebView cookies, drops any saved
 * authorization and calls showUser. ShareSDK then answers on onComplete, onError or onCancel.
 * Those callbacks only post messages to handler, and handleMessage reacts on the handler's thread:
 * it shows a toast, finishes the host Activity given to setAct on cancel or error, and on success
 * passes the platform name and user map to the OnLoginListener. handler is only built in onCreate,
 * and act only in setAct, so both must be set before any callback arrives.
 */
package cn.sharesdk.tpl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.tools.FakeActivity;
import com.dalmeza.guanker.R;

import java.util.HashMap;

public class ThirdPartyLogin extends FakeActivity implements Handler.Callback, PlatformActionListener{
	
	private static final int MSG_SMSSDK_CALLBACK = 1;
	private Dialog msgLoginDlg;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private String id="";
	private String token="";
	private Activity act;
	private OnLoginListener signupListener;
	/**
	 * Set by startLogin when isClientValid reports false; only onCreate reads it, so it has an
	 * effect only if startLogin runs before the page's onCreate.
	 */
	private boolean wechatClientMissing=false;
	private Handler handler;
	public void setSMSSDKAppkey(String appkey, String appSecret) {
		smssdkAppkey = appkey;
		smssdkAppSecret = appSecret;
	}
	
	public void setOnLoginListener(OnLoginListener l) {
		signupListener = l;
	}

	public void onCreate() {
		activity.setContentView(R.layout.thirdpartlogin);
		// Handler(Callback) binds to the current thread's Looper, so callbacks that post here are
		// handled by handleMessage on that thread.
		handler = new Handler(this);
		System.out.println("onc");
		// Reports the missing WeChat client as an auth error, which shows a toast and finishes
		// both the host Activity and this page.
		if(wechatClientMissing){
			System.out.println("han:"+handler);
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
	}
	
	public void onDestroy() {
		
		ShareSDK.stopSDK();
	}

	public void onResume() {
		super.onResume();

	}

	public void onStart() {
		super.onStart();

	}

	
	private String smssdkAppkey;
	private String smssdkAppSecret;
	
	/** 授权 */
	private void authorize(Platform plat) {

		// 设置授权的回调
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// 清除cookie
		CookieSyncManager.createInstance(plat.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		new Platform.ShareParams();
		
		// 如果已经授权过，先移除旧的授权信息
		if (plat.isValid()) {
			// Dropping a still-valid authorization forces a fresh one, so onComplete receives a
			// newly granted user id and token.
			plat.removeAccount();
		}
		
		// 获取用户信息，触发授权
		plat.showUser(null);
	}
	
	private void popupOthers() {
		Dialog dlg = new Dialog(activity, R.style.WhiteDialog);
		View vDlg = View.inflate(activity, R.layout.tpl_other_plat_dialog, null);
		View tvFacebook = vDlg.findViewById(R.id.tvFacebook);
		// Each entry carries the dialog as its tag, so code holding either view can reach the
		// dialog.
		tvFacebook.setTag(dlg);
		View tvTwitter = vDlg.findViewById(R.id.tvTwitter);
		tvTwitter.setTag(dlg);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(vDlg);
		dlg.show();
	}
	

public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		
		// id and token are recorded for every completed action, before the action check, and are
		// read later through getId and getToken.
		id=plat.getDb().getUserId();
		token=plat.getDb().getToken();
		
		// Only the user-info request started by showUser is forwarded to the handler; other
		// actions only update id and token.
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();//初始化msg Message，使用handler来进行消息传递。
			msg.what = MSG_AUTH_COMPLETE;//设置msg标识（消息标识）
			msg.obj = new Object[] { plat.getName(), res };//msg的obj传递多个参数，这里就是数组
			handler.sendMessage(msg);//handler “发送”消息，设置之后msg标识就是MSG_AUTH_COMPLETE，obj传递了多个参数
		}
	}

	public void onError(Platform plat, int action, Throwable t) {
		System.out.println("++++++++++++++"+action);
		// Only failures of the user-info request reach the handler; the stack trace is printed for
		// every action.
		if (action == Platform.ACTION_USER_INFOR) {
			System.out.println("2222222222222222");
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform plat, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	/**
	 * Returning false lets Handler.handleMessage run after this method as well.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
			case MSG_SMSSDK_CALLBACK: {
				// For the SMS callback, an arg2 of 0 means failure. Otherwise arg1 selects the
				// event: 2 only shows a toast, while 3 closes the SMS dialog and re-posts msg.obj
				// as MSG_AUTH_COMPLETE under the platform name "SMSSDK", so it takes the same path
				// as a social login.
				if (msg.arg2 == 0) {
					Toast.makeText(activity, R.string.signup_failed2, Toast.LENGTH_SHORT).show();
				} else {
					int event = msg.arg1;
					switch (event) {
						case 2:
							Toast.makeText(activity, R.string.signup_failed4, Toast.LENGTH_SHORT).show();
							break;
						
						case 3:
							
							// 关闭短信登陆对话框
							if (msgLoginDlg != null && msgLoginDlg.isShowing()) {
								msgLoginDlg.dismiss();
							}

							Toast.makeText(activity, R.string.signup_failed3, Toast.LENGTH_SHORT).show();
							Message m = new Message();
							m.what = MSG_AUTH_COMPLETE;
							m.obj = new Object[] {"SMSSDK", (HashMap<String, Object>)msg.obj};
							handler.sendMessage(m);
							break;
					}
				}
			} break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(activity, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				// act comes from setAct, which must have been called; both the host Activity and
				// this page are closed.
				act.finish();
				finish();
			} 
			break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(activity, R.string.auth_error2, Toast.LENGTH_SHORT).show();
				act.finish();
				finish();
			} 
			break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(activity, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				Object[] objs = (Object[]) msg.obj;
				String platform = (String) objs[0];
				HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
				// The sign-up page opens only when a listener exists and onSignin returns true;
				// this page finishes in either case.
				if (signupListener != null && signupListener.onSignin(platform, res)) {
					SignupPage signupPage = new SignupPage();
					signupPage.setOnLoginListener(signupListener);
					signupPage.setPlatform(platform);
					signupPage.show(activity, null);
				}
				finish();
			}
			break;
		}
		return false;
	}
	private  void initSDK(Context context) {
		ShareSDK.initSDK(context);
	
	}
	public void show(Context context)
	{	
		initSDK(context);
		super.show(context, null);
	}	
	/**
	 * Matching is exact and case-sensitive, so any other string does nothing, and a null loginType
	 * throws NullPointerException.
	 */
	public void startLogin(String loginType){
		if(loginType.equals("qq"))
		{
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
		}
		else if(loginType.equals("weibo"))
		{
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
		}
		else if(loginType.equals("weixing"))
		{
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			if(!wechat.isClientValid())
				wechatClientMissing=true;
			authorize(wechat);
		}
	}
	public String getId() {
		return id;
	}
	public String getToken() {
		return token;
	}
	public void setAct(Activity act){
		this.act=act;
	}

}
