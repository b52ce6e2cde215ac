/*
 * Serves as the start screen: it creates the DCIM media folders, wires the buttons, and offers
 * password login, a guest view, registration in the browser, server settings, and QQ, Weibo or
 * WeChat login through ThreeLoginActivity. The guest path sets MyApplication.yName and KanKan,
 * then login posts a server-query XML to Main_Server through WebDataLoadTask. loginCallback shows
 * a spinner. On a parsed ServerModel it stores the servers, SIP host and scId in AccountManager
 * and MyApplication before opening WaitActivity; otherwise it shows a toast and logs out.
 * isActive, cleared in onDestroy, keeps the callback from touching a destroyed screen.
 */
package com.dalmeza.guanker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sportsdialogdemo.dialog.SpotsDialog;
import com.dalmeza.guanker.activity.LoginActivity;
import com.dalmeza.guanker.activity.ThreeLoginActivity;
import com.dalmeza.guanker.activity.WaitActivity;
import com.dalmeza.guanker.dialog.Dialog_Server_Settings;
import com.dalmeza.guanker.handler.Account;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.ServerModel;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;

import java.io.File;

public class MainActivity extends BaseActivity {
	/**
	 * Global flag reset on every onCreate and set to true only by the guest Look button.
	 */
	public static boolean KanKan = false;
	/**
	 * Host part of the login URL; initView sets it to R.string.server_1, and the settings dialog
	 * replaces it.
	 */
	public static String Main_Server;

	public static String GUANKER_FILE_PREFIX = "GuanKer";
	/**
	 * Resolved once at class load from the external storage root, giving <root>/DCIM/GuanKer.
	 */
	public static String GUANKER_MEDIA_DIR = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ Environment.DIRECTORY_DCIM
			+ "/"
			+ GUANKER_FILE_PREFIX;
	public static String GUANKER_PHOTO_DIR = GUANKER_MEDIA_DIR + "/" + "Photo";
	public static String GUANKER_VIDEO_DIR = GUANKER_MEDIA_DIR + "/" + "Video";
	Dialog_Server_Settings serverSettingsDialog ;
	private SpotsDialog progressDialog;
	private LinearLayout  layout;
	private TextView serverLink, register;
	private ImageView qq, weibo, weixing;
	private Button login, look;
	/**
	 * Counts taps on the background layout and is only ever incremented, so from the eighth tap
	 * on, every tap opens the server dialog.
	 */
	private int tapCount=0;
	/* 连续点击8次后显示服务器设置对话框 */
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_ll:
				tapCount++;
				if(tapCount>=8)
				{
					dialog_Server();
				}
				break;

			case R.id.Look:
				MyApplication.yName="demo_viewer_0000";
				// isActive is set back to true so that loginCallback acts on this request.
				isActive = true;
				KanKan=true;
				// Guest login uses a fixed shared account through the same server query as a
				// normal login.
				login("pub","DEMO_PASSWORD");
				break;
			case R.id.Login:
				gotoActivity(LoginActivity.class);
				break;
			case R.id.register:
				String url="https://www.registration.example/regPage.do";
				Intent intent=new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				startActivity(intent);
				break;
			case R.id.main_sz:
				dialog_Server();
				break;
			case R.id.denglu_weixing:
				// Third-party login starts only when a network is available; otherwise a toast
				// reports the failure.
				if (isLianWang(getApplicationContext())) {
					ThreeLoginActivity.goToThis(MainActivity.this,"weixing");
				} else {
					Toast.makeText(getApplicationContext(),R.string.username_err3, 1000).show();
				}
				break;
			case R.id.denglu_qq:
				if (isLianWang(getApplicationContext())) {
					ThreeLoginActivity.goToThis(MainActivity.this, "qq");
				} else {
					Toast.makeText(getApplicationContext(),R.string.username_err3, 1000).show();
				}
				break;
			case R.id.denglu_weibo:

				if (isLianWang(getApplicationContext())) {

					ThreeLoginActivity.goToThis(MainActivity.this,"weibo");
				} else {
					Toast.makeText(getApplicationContext(),R.string.username_err3, 1000).show();
				}
				break;
			}
		}

	};
	boolean m_bFirst = true;
	Account account = null;
	/**
	 * Passed to AccountManager.login; nothing here sets it to true.
	 */
	boolean m_bNotSave = false;
	boolean tmp_bNotSave = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)// 应用加载到内存执行的方法，可用于初始化数据，setContentView()
														// 加载布局文件，new
														// 出控件等
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Reset on every creation; only the Look button sets it again.
		KanKan = false;
		initData();
		initView();
	
	}
	
	public boolean hasSDCard() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState()); // 判断sd卡是否存在
		}

	public void initData(){
		// Folders are created only when external storage is mounted. mkdir makes one level at a
		// time, so GuanKer must exist before Photo and Video are created.
		if(hasSDCard()){
			// 在DCIM目录下新建GuanKer文件夹，再新建Photo和Video两个文件夹
			File guanKerFileDir = new File(GUANKER_MEDIA_DIR);
			
			if(!guanKerFileDir.exists())
			{
				guanKerFileDir.mkdir();
			}
			
			File photo = new File(GUANKER_PHOTO_DIR);
		    if (photo.exists() == false) { 
		    	photo.mkdir(); 
		    	} 
		    File video = new File(GUANKER_VIDEO_DIR);
		    if (video.exists() == false) { 
		    	video.mkdir(); 
		    	} 
			
		}
	}
	private void initView() {
		layout=(LinearLayout)findViewById(R.id.main_ll);
		// Overwrites the static server with the default on every screen creation, discarding any
		// address chosen earlier in the dialog.
		Main_Server=getString(R.string.server_1);
		register = (TextView) findView(R.id.register);
		/*** 设置下划线 **/
		register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
									
		serverLink=(TextView)findView(R.id.main_sz);
		serverLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
									

		look = (Button) findView(R.id.Look);
		login = (Button) findView(R.id.Login);
		qq = (ImageView) findView(R.id.denglu_qq);
		weibo = (ImageView) findView(R.id.denglu_weibo);
		weixing = (ImageView) findView(R.id.denglu_weixing);

		look.setOnClickListener(click);
		login.setOnClickListener(click);
		register.setOnClickListener(click);
		qq.setOnClickListener(click);
		weibo.setOnClickListener(click);
		weixing.setOnClickListener(click);
		serverLink.setOnClickListener(click);
		layout.setOnClickListener(click);

		

	}

	public void dialog_Server() {
		serverSettingsDialog = new Dialog_Server_Settings(this);
		AlertDialog.Builder builder=new AlertDialog.Builder(this)
									.setTitle(R.string.fwqsz)
									.setView(serverSettingsDialog)
									.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,int which) {
															// The entered address takes effect only on OK, and
															// it applies to later login calls.
															Main_Server = serverSettingsDialog.getServerAddress();
														}
													});
		builder.show();
	}

	public void login(String name,String pass) {
		account = new Account(name, pass);
		MyApplication.account=account;
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + "\n"
				+ "<MESSAGE Version=\"1.0\">" + "\n"
				+ "<CV_HEADER MsgType=\"VISS_MSG_QUERY_SERVER_REQ\""
				+ " MsgSeq=\"1\" />" + "\n" + "</MESSAGE>";

		String url = "http://" + Main_Server + "/ussp/report!handle.do";
		WebDataLoadTask task = new WebDataLoadTask(url, xml, loginCallback);
		task.setAccount(account);
		// THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of queuing
		// it on the serial default executor.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Cleared in onDestroy; both callbacks return early when it is false, so a late reply shows
	 * and dismisses no dialogs on a destroyed screen.
	 */
	private boolean isActive = true;

	WebDataLoadTask.OnWebDataLoadCallback loginCallback = new WebDataLoadTask.OnWebDataLoadCallback() {

		@Override
		public void onPreExecute() {
			if (!isActive)
				return;
			progressDialog=new SpotsDialog(MainActivity.this);
			progressDialog.show();
			progressDialog.setStrText(getStr(R.string.progress_logining3));
			progressDialog.setCancelable(false);
		}

		@Override
		public void onPostExecute(String result, boolean isError) {
			if (!isActive)
				return;
			// Relies on onPreExecute having created progressDialog while isActive was true.
			progressDialog.dismiss();
			// A null model means the reply held no usable server list. A result of "401" is shown
			// as a username error, and anything else as a general login failure.
			ServerModel servers = ServerModel.getServers(result);
			AccountManager manager = AccountManager.getInstance();

			if (servers != null) {
				
				// The time is set before AccountManager.login, so the account passed there carries
				// this login time.
				account.lastLogin = System.currentTimeMillis();
				manager.setServers(servers);
				manager.setSipHost(servers.getSipHost(), servers.getSipPort());
				manager.login(account, MainActivity.this, 
						m_bNotSave);
				MyApplication.personalManagement.setScId(servers.getScId());
				gotoActivity(WaitActivity.class);
			} else {
				int err=R.string.login_fail2;
				if(result.equals("401"))
					err=R.string.username_err;
				Toast.makeText(MainActivity.this,err, 1000).show();
				manager.logout();
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

	/**
	 * Returns false when no network is active: getActiveNetworkInfo then returns null, and the
	 * resulting exception is caught here, along with any other.
	 */
	public static boolean isLianWang(Context context) {
		boolean available = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			available = info.isAvailable();
		} catch (Exception e) {
		}
		return available;
	}
	
}
