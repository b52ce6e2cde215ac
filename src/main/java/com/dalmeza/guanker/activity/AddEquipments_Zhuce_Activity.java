/*
 * Registers a camera onto the user's Wi-Fi. It joins the camera's own access point, waits for an
 * address, then posts the home network's name, security mode and key, plus an owner id, as a form
 * to the camera's CGI endpoint at the subnet's .1 address. A background thread drives these steps
 * and reports each stage to the main-thread handler by message number. The handler moves the
 * progress dialog and, on completion or failure, dismisses it and re-enables the phone's previous
 * network. The camera and phone network indexes arrive as extras and point into lists held by
 * AddEquipments_2_Activity.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;

import com.dalmeza.guanker.MyApplication;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.dialog.ProgressDialg_add;
import com.dalmeza.guanker.handler.AddDeviceSetup;
import com.dalmeza.guanker.handler.SecurityUtil;
import com.dalmeza.guanker.tool.BaseActivity;
import com.dalmeza.guanker.tool.WifiAdmin;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

public class AddEquipments_Zhuce_Activity extends BaseActivity implements View.OnClickListener{
	private static final String NAME_SUFFIX     = "NAME4CameraWifi";
	private static final String PASSWORD_SUFFIX = "Password4CameraWifi";
	private Context context;
	private Button next,fanhui;
	private String mCameraSsid,mWifiname,mWifiPass;
	private static final String ADDEQUI ="ADDEQUI";
	private static final String ADDEQUI2="ADDEQUI2";
	private static final String ADDEQUI3="ADDEQUI3";
	private static final String ADDEQUI4="ADDEQUI4";
	private static final String ADDEQUI5="ADDEQUI5";
	private static final String ADDEQUI6="ADDEQUI6";
	private AddDeviceSetup deviceSetup;
	private WifiAdmin wifiadmin;
	private AlertDialog ad;
	/**
	 * post indexes the camera's entry in AddEquipments_2_Activity.scanId and mpost the phone
	 * network's entry in scanResults; oldNetworkId is the network re-enabled when setup ends.
	 */
	private int oldNetworkId,post,mpost;
	private ProgressDialg_add add;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_equipments_zuce_activity);
		this.context=this;
		// Setup starts before initView, but the handler runs on the main thread only after
		// onCreate returns, so next is already assigned when message 4 enables it.
		readExtrasAndStartSetup();
		initView();
	}
	private void initView() {
		next=(Button)findViewById(R.id.add_equ_zuce_next);
		fanhui=(Button)findViewById(R.id.add_equ_zuce_fh);
		
		next.setOnClickListener(this);
		fanhui.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_equ_zuce_next:/* 下一步 */
			gotoActivity(AddEquipments_3_Activity.class);
			break;
		case R.id.add_equ_zuce_fh:/* 返回 */
			finish();
			break;
		}
		
	}
	/**
	 * The context is cast to Activity, so callers must pass an Activity; its onActivityResult sees
	 * request code 100.
	 */
	public static void goToThis(Context context,String cameraSsid, String WifiName,String WifiPassword, int position,int mposition, int oldNetworkId){
		Intent in =new Intent (context, AddEquipments_Zhuce_Activity.class);
		in.putExtra(ADDEQUI5, cameraSsid);
		in.putExtra(ADDEQUI,  WifiName);
		in.putExtra(ADDEQUI2, WifiPassword);
		in.putExtra(ADDEQUI3, position);//传递数组位置
		in.putExtra(ADDEQUI4, mposition);
		in.putExtra(ADDEQUI6, oldNetworkId);
		((Activity)context).startActivityForResult(in,100 );
	}
	private void readExtrasAndStartSetup(){
		Intent in =getIntent();
		mCameraSsid = in.getStringExtra(ADDEQUI5);
		mWifiname=in.getStringExtra(ADDEQUI);
		mWifiPass=in.getStringExtra(ADDEQUI2);
		post=in.getIntExtra(ADDEQUI3, 0);//摄像头wifi位置
		mpost=in.getIntExtra(ADDEQUI4, 0);//手机连接wifi位置
		oldNetworkId=in.getIntExtra(ADDEQUI6, 0);
		this.deviceSetup = new AddDeviceSetup(context);
		wifiadmin=new WifiAdmin(context);
		// The progress view lives inside this dialog, and handler cases 4, 6 and 7 dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle(R.string.addequ_1);
		this.add=new ProgressDialg_add(context);
		builder.setView(add);
		ad=builder.show();
		startSetupThread();
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; messages 1, 2, 3 and 4 are the 25, 50, 75 and 100 percent stages, while 6 and 7 are
	 * the failure endings.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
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
			// Success: after the camera accepted the settings and the five-second wait, the phone
			// returns to its former network and the next step is unlocked.
			case 4:
				add.setP(100);
				ad.dismiss();
				toast(R.string.dev_setup_wait);
				wifiadmin.EnableNetwork(oldNetworkId);
				toast(R.string.err_setup_connect_device2);
				next.setEnabled(true);
				break;
			// Sent when waiting for an address timed out or was interrupted.
			case 6:
				toast(R.string.err_send_info_2_device_err2);
				ad.dismiss();
				wifiadmin.EnableNetwork(oldNetworkId);
				break;
			// Sent when building or posting the configuration failed.
			case 7:
				toast(R.string.err_send_info_2);
				ad.dismiss();
				wifiadmin.EnableNetwork(oldNetworkId);
				break;
			}
		}
	};
	public void startSetupThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// connectingSsid tells the shared AddDeviceSetup which network is being joined;
				// only the post-failure path clears it.
				deviceSetup.connectingSsid = mCameraSsid;
				handler.sendEmptyMessageDelayed(1, 0);
				// The camera network's password is derived from its SSID, and its auth type is
				// read from the capabilities of its scan entry.
				wifiadmin.addNetwork(wifiadmin.createWifiConfig(mCameraSsid,
						getVCamPassword(mCameraSsid),  getAuthType(AddEquipments_2_Activity.scanId.get(post))));
				
				int timeout_con = 0;
				try {
					// This thread never clears waitForDhcp, so the loop ends only when something
					// else sets it false; each pass sleeps one second, and once the counter passes
					// 30 (about 31 seconds) message 6 ends the attempt.
					while (deviceSetup.waitForDhcp) {
						if(timeout_con > 30){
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
				// The flag is set back to true on every exit path so the next setup waits again.
				deviceSetup.waitForDhcp = true;
				handler.sendEmptyMessageDelayed(2, 0);
				// The phone network's security mode is sent as text, as the 1, 2 or 3 returned by
				// getAuthType.
				String mWifiSecurityMode= ""+getAuthType(AddEquipments_2_Activity.scanResults.get(mpost));
				// Each user value is URL-encoded so an & or = in an SSID or key can't break the
				// form fields.
				String postData = "action=write&cfg_content=tcpip&lang=chs&Wifi_enable=1&Wifi_GetIPMode=1&Wifi_ApEssid="
					+ URLEncoder.encode(mWifiname) + "&Wifi_SecurityMode="
					+ URLEncoder.encode(mWifiSecurityMode)
					+ "&Wifi_SecurityKey="
					+ URLEncoder.encode(mWifiPass)
					+ "&Dev_OwnerId="
					+ URLEncoder.encode(MyApplication.personalManagement.getScId())
					+ "&Platform_ExtInfo1=yyyy";
				try {
					WifiInfo wifiInfo = wifiadmin.getWifiInfo();
					String gatwayIp = Formatter.formatIpAddress(wifiInfo.getIpAddress());
					gatwayIp = gatwayIp.substring(0, gatwayIp.lastIndexOf(".")+1) + "1";
					String postUrl = "http://" +gatwayIp + "/cgi-bin/action";
					boolean ok = doPost(postUrl, postData);
					// A non-200 reply is turned into an exception so it shares the catch path and
					// reports message 7.
					if (!ok){
						System.out.println("8888888888888888888");
						throw new IllegalStateException("post config to IPC fail");
					}
					handler.sendEmptyMessageDelayed(3, 0);
					// Message 3 shows the registering step, and five seconds pass before
					// completion is reported.
					Thread.sleep(5000);				
					handler.sendEmptyMessageDelayed(4, 0);
				} catch (Exception e) {
					deviceSetup.waitForDhcp = true;
					deviceSetup.connectingSsid = null;
					handler.sendEmptyMessageDelayed(7, 0);
				}
				
			}
		}).start();
	}
	
	/**
	 * Takes the MD5 of the SSID joined with PASSWORD_SUFFIX from SecurityUtil and keeps its first
	 * 8 characters, so cameras with the same SSID get the same password.
	 */
	public String getVCamPassword(String ssid){
		return SecurityUtil.getMD5forString(ssid + PASSWORD_SUFFIX).substring(0, 8);
	}

	/**
	 * Maps scan capabilities to the mode codes used in the form. WEP is checked first and gives 1,
	 * otherwise PSK gives 2, and anything else, including open networks, gives 3; for example
	 * "[WPA2-PSK-CCMP][ESS]" gives 2.
	 */
	public int getAuthType(ScanResult scanResult) {
		String encrypt = scanResult.capabilities;
		if (encrypt.contains("WEP")){
			return 1;
		} else if (encrypt.contains("PSK")){
			return 2;
		} else {
			return 3;
		}
	}
	/**
	 * Sends data as a UTF-8 body with 30-second connect and read timeouts and returns true only
	 * for status 200; exceptions from the request propagate to the caller.
	 */
	public boolean doPost(String url, String data) throws IOException {

        DefaultHttpClient client = new DefaultHttpClient();      
        HttpPost request = new HttpPost(url);
                   
        StringEntity postData = new StringEntity(data, HTTP.UTF_8);
        request.setEntity(postData);
           
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);

        HttpConnectionParams.setSoTimeout(client.getParams(), 30000);

        HttpResponse response  = client.execute(request);
        int statecode = response.getStatusLine().getStatusCode();
   
        Header[] headers = response.getAllHeaders();
        for (Header header : headers) {

        }
        client.getConnectionManager().shutdown();
        return statecode == 200;
    }
}
