/*
 * Shows a blinking loading text while it requests the camera list from the CMS server. It moves on
 * to EmphasisActivity once CameraModel.CameZt becomes true, or gives up after about thirty
 * seconds. loadData posts an XML request, and the callback parses the reply into the static list,
 * sorted with CameraModel.CameraCompare. If MainActivity.KanKan is set, it moves on at once and
 * skips the blink loop, but the list is still reloaded when a network is available.
 */
package com.dalmeza.guanker.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.handler.AccountManager;
import com.dalmeza.guanker.handler.WebDataLoadTask;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.tool.CameraModel;

import java.util.Collections;
import java.util.List;

public class WaitActivity extends BaseActivity {
	private TextView tv;
	/**
	 * Static and read from outside this screen; it stays null while a request is pending or when
	 * parsing yields nothing.
	 */
	public static List<CameraModel> list = null;
	/**
	 * Counts blink cycles of two 500 ms messages each, so reaching 30 takes about thirty seconds
	 * before the timeout toast and finish.
	 */
	private int cycleCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_activity);
		initView();
	}
	private void initView() {
		tv = (TextView) findView(R.id.wait_tv);
		if(MainActivity.KanKan){
			gotoActivity(EmphasisActivity.class);
			overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
			CameraModel.CameZt = false;
		} else {
			hand.sendEmptyMessageDelayed(1, 500);
		}
		// Without a network the screen shows an error and closes without loading.
		if(isLianWang(WaitActivity.this)){
			loadData();
		} else {
			toast(R.string.username_err3);
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		hand.removeMessages(1);
		hand.removeMessages(2);
	}
	Handler hand = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				tv.setText(R.string.loadiong_now2);
				hand.sendEmptyMessageDelayed(2, 500);
				// Checked on every 500 ms tick; removing the message just queued ends the blink
				// loop when leaving.
				if(CameraModel.CameZt){
					hand.removeMessages(2);
					gotoActivity(EmphasisActivity.class);
					overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
					CameraModel.CameZt = false;
				}
				break;
			case 2:
				tv.setText(R.string.loadiong_now);
				hand.sendEmptyMessageDelayed(1, 500);
				if(CameraModel.CameZt){
					hand.removeMessages(1);
					gotoActivity(EmphasisActivity.class);
					overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
					CameraModel.CameZt = false;
				}
				cycleCount ++;
				if(cycleCount >= 30){
					toast(R.string.username_err2);
					finish();
				}
				break;
			}
		}
	};
	WebDataLoadTask.OnWebDataLoadCallback callback = new WebDataLoadTask.OnWebDataLoadCallback() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(String result, boolean isError) {
			// When the parser returns null, sorting is skipped and list stays null.
			list = CameraModel.cameraParser(result);
			if(list!=null){
				Collections.sort(list ,new CameraModel.CameraCompare());
			}
		}
	};
	private void loadData(){
		// Cleared so readers see null, and the screen waits, until the new response is parsed.
		list = null;
		CameraModel.CameZt = false;
		String msg="<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" 
		+"<MESSAGE Version=\"1.0\">\n" 
		+"<CV_HEADER MsgType=\"MSG_GET_VCU_LIST_REQ\" MsgSeq=\"12345678\" />\n" 
		+"<USER_PROFILE\n" 
		+"ScId=\""+MyApplication.personalManagement.getScId()+"\"" 
		+"\nStampTime=\"20100619200000\"\n" 
		+"GetProfileFlag=\"1\"\n"
		+"GetPubFlag=\"0\"\n"
		+"SCType=\"2\" />\n"
		+"</MESSAGE>";
		String url = AccountManager.getInstance().getServers().getCms();
		// The CMS address is stored in personalManagement before the request is sent.
		MyApplication.personalManagement.setUrl(url);
		WebDataLoadTask.request(url, msg, callback,AsyncTask.THREAD_POOL_EXECUTOR, getApplicationContext());
	}
	/**
	 * @return 判断网络
	 */
	public boolean isLianWang(Context context){
		ConnectivityManager connectivityManager;
		boolean available = false;
		try {// 判断是否连接网络
			connectivityManager = (ConnectivityManager) context
					.getSystemService(CONNECTIVITY_SERVICE);
			// With no active network, getActiveNetworkInfo returns null, and the resulting
			// exception is caught here, which yields false.
			available = connectivityManager.getActiveNetworkInfo().isAvailable();
		} catch (Exception e) {
			available = false;
		}
		return available;
	}
}
