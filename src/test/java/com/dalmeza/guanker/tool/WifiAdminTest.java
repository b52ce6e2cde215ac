/*
 * Checks the WifiConfiguration that WifiAdmin.createWifiConfig builds for each security code. SSID
 * and key are wrapped in double quotes. Code 1 puts the key in wepKeys[0], with key management
 * NONE and the WEP40 group cipher. Code 2 sets preSharedKey with WPA_PSK. Code 3 allows only NONE
 * and sets no key.
 */
package com.dalmeza.guanker.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** createWifiConfig must use the camera's Wifi_SecurityMode codes: 1 WEP, 2 PSK, 3 open. */
@RunWith(RobolectricTestRunner.class)
public class WifiAdminTest {

	/**
	 * A new WifiAdmin on the application context for each call; only the type changes between
	 * calls.
	 */
	private WifiConfiguration create(int type) {
		return new WifiAdmin(RuntimeEnvironment.getApplication()).createWifiConfig("zxelec0001", "a1b2c3d4", type);
	}

	@Test
	public void authTypesMapToKeyManagement() {
		WifiConfiguration wep = create(1);
		assertEquals("\"zxelec0001\"", wep.SSID);
		assertEquals("\"a1b2c3d4\"", wep.wepKeys[0]);
		assertTrue(wep.allowedKeyManagement.get(KeyMgmt.NONE));
		assertTrue(wep.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
		assertNull(wep.preSharedKey);

		WifiConfiguration psk = create(2);
		assertEquals("\"a1b2c3d4\"", psk.preSharedKey);
		assertTrue(psk.allowedKeyManagement.get(KeyMgmt.WPA_PSK));
		// The PSK config leaves the WEP slot empty, so the two key kinds never mix.
		assertNull(psk.wepKeys[0]);

		WifiConfiguration open = create(3);
		assertTrue(open.allowedKeyManagement.get(KeyMgmt.NONE));
		// A cardinality of 1 means NONE is the only key-management bit set for the open network.
		assertEquals(1, open.allowedKeyManagement.cardinality());
		assertNull(open.preSharedKey);
		assertNull(open.wepKeys[0]);
	}
}
