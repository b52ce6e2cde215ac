package com.dalmeza.guanker.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Watches Wi-Fi while a camera is being set up: passes scan results to the Context when it is an
 * OnApScanCompleted, and clears waitForDhcp once the phone is on connectingSsid with an IP.
 */
public class AddDeviceSetup {

	public interface OnApScanCompleted {
		void onCompleted(List<ScanResult> apList);
	}

	/** The camera access point being joined, without quotes; null when none. */
	public String connectingSsid;
	public volatile boolean waitForDhcp = true;

	private Context context;
	private WifiManager wifiManager;
	private OnApScanCompleted listener;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
				if (listener != null) {
					listener.onCompleted(wifiManager.getScanResults());
				}
				return;
			}
			String ssid = connectingSsid;
			WifiInfo info = wifiManager.getConnectionInfo();
			if (ssid != null && info != null && info.getIpAddress() != 0
					&& ssid.equals(info.getSSID().replace("\"", ""))) {
				waitForDhcp = false;
			}
		}
	};

	public AddDeviceSetup(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		if (context instanceof OnApScanCompleted) {
			listener = (OnApScanCompleted) context;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		context.registerReceiver(receiver, filter);
	}

	public void destroy() {
		context.unregisterReceiver(receiver);
	}
}
