package com.dalmeza.guanker.tool;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin wrapper over WifiManager for joining a camera's access point and going back to the
 * phone's own network afterwards.
 */
public class WifiAdmin {
	private static final int TYPE_WEP = 1;
	private static final int TYPE_PSK = 2;
	private static final int TYPE_OPEN = 3;

	private WifiManager mWifiManager;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/** Switches Wi-Fi on if needed; false when it could not be switched on. */
	public boolean openWifi() {
		if (mWifiManager.isWifiEnabled()) {
			return true;
		}
		return mWifiManager.setWifiEnabled(true);
	}

	public void startScan() {
		mWifiManager.startScan();
	}

	/** The last scan results; an empty list when there are none. */
	public List<ScanResult> getWifiList() {
		List<ScanResult> list = mWifiManager.getScanResults();
		return list != null ? list : new ArrayList<ScanResult>();
	}

	public int getCurrentNetworkId() {
		return mWifiManager.getConnectionInfo().getNetworkId();
	}

	public String getSSid() {
		return mWifiManager.getConnectionInfo().getSSID();
	}

	/** The current connection, read fresh on every call. */
	public WifiInfo getWifiInfo() {
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * A configuration for ssid. type uses the camera's Wifi_SecurityMode codes: 1 WEP (pwd is key
	 * 0), 2 WPA/WPA2 PSK, 3 open.
	 */
	public WifiConfiguration createWifiConfig(String ssid, String pwd, int type) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (type == TYPE_WEP) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		} else if (type == TYPE_PSK) {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		return config;
	}

	/** Adds config and connects to it, dropping the other networks. */
	public void addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
	}

	/** Goes back to the saved network netId. */
	public void EnableNetwork(int netId) {
		mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
	}
}
