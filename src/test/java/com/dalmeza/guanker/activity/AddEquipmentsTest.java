package com.dalmeza.guanker.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.dalmeza.guanker.adapter.myListviewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import platform.CameraSetupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-camera wizard, with Robolectric's Wi-Fi as the phone's radio and a camera stand-in on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public class AddEquipmentsTest {
	/**
	 * HOME's capability string marks a WPA2-PSK network; camera hotspots scanned with the same
	 * string must be joined with a pre-shared key.
	 */
	private static final String HOME = "HomeNet", PSK = "[WPA2-PSK-CCMP][ESS]";

	private Context app;
	private ShadowWifiManager radio;
	/**
	 * The id addNetwork gave the home network; joined() waits for any other id, and "back home"
	 * assertions compare against this one.
	 */
	private int homeId;
	/**
	 * A new camera server is started in each setUp and stopped in tearDown; some tests stop it
	 * sooner so the camera page cannot be reached.
	 */
	private CameraSetupServer camera;

	@Before
	public void setUp() throws Exception {
		Phone.startServer();
		app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		radio = shadowOf(wifi);
		WifiConfiguration home = new WifiConfiguration();
		// Text SSIDs are stored in WifiConfiguration wrapped in double quotes.
		home.SSID = "\"" + HOME + "\"";
		homeId = wifi.addNetwork(home);
		connect(HOME, homeId, "192.168.1.23");
		// Sharing Phone.server's state lets a camera that registers through this server show up in
		// the account's camera list later.
		camera = CameraSetupServer.start("127.0.0.1", 80, Phone.server.getState());
	}

	@After
	public void tearDown() {
		camera.stop();
	}

	private static ScanResult ap(String ssid, String caps) {
		// Only ssid and capabilities vary; BSSID, a -50 dBm level and 2437 MHz are the same for
		// every scanned access point.
		return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", caps, -50, 2437);
	}

	/** The radio is on ssid with this address and says so. */
	private void connect(String ssid, int netId, String ip) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setNetworkId(netId);
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		radio.setConnectionInfo(info);
		// Wizard code that listens for network changes only learns of the new connection info
		// through this broadcast; setting the info alone would go unnoticed.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	/** Step 1: with the scan showing aps, the intro's next closes it and opens the Wi-Fi step. */
	private AddEquipments_2_Activity wifiStep(ScanResult... aps) {
		radio.setScanResults(Arrays.asList(aps));
		AddEquipmentsActivity intro = Robolectric.buildActivity(AddEquipmentsActivity.class,
				new Intent(app, AddEquipmentsActivity.class)).setup().get();
		intro.findViewById(R.id.add_equ_next).performClick();
		// The intro must close itself when it moves on, so going back does not return to it.
		assertTrue(intro.isFinishing());
		return Phone.next(intro, AddEquipments_2_Activity.class);
	}

	/** From the Wi-Fi step with the first camera and home network chosen, to the setup step. */
	private AddEquipments_Zhuce_Activity setup(String homePassword, ScanResult cam) {
		AddEquipments_2_Activity step2 = wifiStep(ap(HOME, PSK), cam);
		((EditText) step2.findViewById(R.id.add_equ_password)).setText(homePassword);
		step2.findViewById(R.id.add_equ_next2).performClick();
		return Phone.next(step2, AddEquipments_Zhuce_Activity.class);
	}

	/** The configuration the phone was told to join, once it is not the home network. */
	private WifiConfiguration joined() {
		// getLastEnabledNetwork is a pair of network id and disable-others flag; polling until the
		// id differs from homeId skips the home network enabled in setUp.
		Phone.waitFor(() -> radio.getLastEnabledNetwork() != null && radio.getLastEnabledNetwork().first != homeId);
		// The flag must be true, so the hotspot is enabled with all other networks disabled.
		assertTrue(radio.getLastEnabledNetwork().second);
		return radio.getWifiConfiguration(radio.getLastEnabledNetwork().first);
	}

	private static String camKey(String ssid) throws Exception {
		// The expected hotspot key is the MD5 of the SSID plus a fixed suffix in UTF-8;
		// BigInteger(1, ...) keeps the value positive, %032x zero-pads it to 32 lowercase hex
		// digits so a leading zero byte still yields "00...", and the first 8 digits (the digest's
		// first 4 bytes) are quoted as WifiConfiguration stores text keys.
		byte[] md5 = MessageDigest.getInstance("MD5").digest((ssid + "Password4CameraWifi").getBytes("UTF-8"));
		return "\"" + String.format("%032x", new BigInteger(1, md5)).substring(0, 8) + "\"";
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void awaitLong(BooleanSupplier cond) throws InterruptedException {
		// Polls every 50 ms for up to 45 seconds, running Phone.idle each round, long enough for
		// the wizard's own wait for an address to run out.
		for (long end = System.currentTimeMillis() + 45000; !cond.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Phone.idle();
		}
	}

	@Test
	public void introThenWifiStepListsNetworksAndCameras() {
		Phone.signIn("alice", "alice123");
		AddEquipments_2_Activity step2 = wifiStep(ap(HOME, PSK), ap("Cafe", "[ESS]"), ap("zxelec", "[ESS]"));
		Spinner cams = (Spinner) step2.findViewById(R.id.add_equ_spinner_id);
		Spinner nets = (Spinner) step2.findViewById(R.id.add_equ_spinner_wifi);
		EditText password = (EditText) step2.findViewById(R.id.add_equ_password);
		// All three access points count as networks, but none has an SSID of "zxelec" followed by
		// more characters, so the camera spinner is empty; "zxelec" alone is not a camera.
		assertEquals(3, nets.getAdapter().getCount());
		assertEquals(0, cams.getAdapter().getCount());
		step2.findViewById(R.id.add_equ_next2).performClick();
		// Next with no camera chosen stays on this step and shows add1111.
		assertEquals(step2.getString(R.string.add1111), Phone.toast());

		// the eye shows and hides the password
		ImageView eye = (ImageView) step2.findViewById(R.id.add_equ_zy);
		eye.performClick();
		// Only the variation bits are compared; the class bits stay TYPE_CLASS_TEXT when the eye
		// toggles.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
		assertEquals(R.drawable.switch_in_show, shadowOf(eye.getDrawable()).getCreatedFromResId());
		eye.performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);

		// refresh reads a new scan; only SSIDs "zxelec" + more are cameras
		radio.setScanResults(Arrays.asList(ap(HOME, PSK), ap("zxelec0001", PSK), ap("Zxelec0002", PSK), ap("zxelec0003", "[ESS]")));
		step2.findViewById(R.id.add_equ_shuxin).performClick();
		Phone.idle();
		assertEquals(4, nets.getAdapter().getCount());
		assertEquals(2, cams.getAdapter().getCount());
		assertEquals("zxelec0003", cams.getAdapter().getItem(1));

		// a camera chosen: next opens the setup step and remembers the home password
		password.setText("homepass1");
		step2.findViewById(R.id.add_equ_next2).performClick();
		assertEquals(AddEquipments_Zhuce_Activity.class.getName(),
				shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
		// A fresh run through the wizard must fill the password field with the home password
		// entered before.
		AddEquipments_2_Activity again = wifiStep(ap(HOME, PSK));
		assertEquals("homepass1", ((EditText) again.findViewById(R.id.add_equ_password)).getText().toString());
	}

	@Test
	public void aRefreshThatFindsNoCameraAsksForOne() {
		Phone.signIn("alice", "alice123");
		AddEquipments_2_Activity step2 = wifiStep(ap(HOME, PSK), ap("zxelec0001", PSK));
		radio.setScanResults(Arrays.asList(ap(HOME, PSK)));
		// The second refresh control also rereads the scan; with no camera left in it, next
		// refuses and starts no activity.
		step2.findViewById(R.id.add_equ_shuxin2).performClick();
		Phone.idle();
		step2.findViewById(R.id.add_equ_next2).performClick();
		assertEquals(step2.getString(R.string.add1111), Phone.toast());
		assertNull(shadowOf(step2).getNextStartedActivity());
	}

	/** The home list's cameras (the list behind its header views). */
	private static myListviewAdapter cameras(EmphasisActivity home) {
		// The list has header views, so its adapter is a HeaderViewListAdapter wrapping the app's
		// own adapter, which holds only the cameras.
		return (myListviewAdapter) ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.emp_listview)).getAdapter()).getWrappedAdapter();
	}

	@Test
	public void setupConfiguresTheCameraWhichThenShowsAtHome() throws Exception {
		EmphasisActivity home = Phone.signIn("alice", "alice123");
		AddEquipments_Zhuce_Activity step2b = setup("homepass1", ap("zxelec0001", PSK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button next = (Button) step2b.findViewById(R.id.add_equ_zuce_next);
		// the phone joins the camera's hotspot: PSK from the scan, key from the hotspot's name
		WifiConfiguration joined = joined();
		assertEquals("\"zxelec0001\"", joined.SSID);
		assertEquals(camKey("zxelec0001"), joined.preSharedKey);
		Phone.idle();
		// After the hotspot is enabled but before it gives an address, the dialog shows 25% and
		// the connecting message, and next stays disabled.
		assertEquals("25%", text(dialog, R.id.text_progress));
		assertEquals(step2b.getString(R.string.err_setup_connect_device), text(dialog, R.id.setup_info));
		assertFalse(next.isEnabled());

		// with an address from the camera, the home Wi-Fi goes to the camera's page at x.x.x.1
		connect("zxelec0001", radio.getLastEnabledNetwork().first, "127.0.0.5");
		Phone.waitFor(() -> "75%".equals(text(dialog, R.id.text_progress)));
		assertEquals(step2b.getString(R.string.setup_device_registe), text(dialog, R.id.setup_info));
		// At 75% the camera has received the home network's SSID, security mode, password and
		// owner id.
		Map<String, String> config = camera.getConfig();
		assertEquals(HOME, config.get("Wifi_ApEssid"));
		assertEquals("2", config.get("Wifi_SecurityMode"));
		assertEquals("homepass1", config.get("Wifi_SecurityKey"));
		assertEquals("SC0001", config.get("Dev_OwnerId"));

		// after the camera's wait the phone is back home and step 3 opens
		Phone.waitFor(next::isEnabled);
		assertFalse(dialog.isShowing());
		assertEquals(homeId, (int) radio.getLastEnabledNetwork().first);
		assertEquals(step2b.getString(R.string.err_setup_connect_device2), Phone.toast());
		next.performClick();
		Phone.next(step2b, AddEquipments_3_Activity.class);

		// the camera registered itself: the home list shows it after a refresh
		String name = camera.getRegistered().name;
		home.findViewById(R.id.emp_sx).performClick();
		// The seeded account had three cameras, so four after the refresh means the registered
		// camera was added.
		Phone.waitFor(() -> cameras(home).getCount() == 4);
		boolean found = false;
		// Its position in the list is not fixed, so every row is searched for its name.
		for (int i = 0; i < 4; i++)
			found |= name.equals(cameras(home).getItem(i).getName());
		assertTrue(found);
	}

	@Test
	public void refusedSetupRestoresTheHomeNetwork() throws Exception {
		Phone.signIn("alice", "alice123");
		// "short" has 5 characters, under the 8 that the camera needs for a WPA key; the hotspot
		// is open ([ESS] only).
		AddEquipments_Zhuce_Activity step2b = setup("short", ap("zxelec0002", "[ESS]"));
		// an open hotspot is joined without a key
		WifiConfiguration joined = joined();
		// An open hotspot is joined with key management NONE and neither a PSK nor a WEP key set.
		assertTrue(joined.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertNull(joined.preSharedKey);
		assertNull(joined.wepKeys[0]);

		// the camera refuses a WPA key shorter than 8 characters
		connect("zxelec0002", radio.getLastEnabledNetwork().first, "127.0.0.5");
		Phone.waitFor(() -> step2b.getString(R.string.err_send_info_2).equals(Phone.toast()));
		assertEquals(homeId, (int) radio.getLastEnabledNetwork().first);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(step2b.findViewById(R.id.add_equ_zuce_next).isEnabled());
		// A refused setup leaves no registration, and next stays disabled.
		assertNull(camera.getRegistered());
	}

	@Test
	public void anUnreachableCameraPageFailsBackHome() throws Exception {
		Phone.signIn("alice", "alice123");
		AddEquipments_Zhuce_Activity step2b = setup("homepass1", ap("zxelec0001", PSK));
		joined();
		// The camera server is stopped after the hotspot is joined, so the page at x.x.x.1 cannot
		// be reached and the wizard must fail with err_send_info_2.
		camera.stop();
		connect("zxelec0001", radio.getLastEnabledNetwork().first, "127.0.0.5");
		Phone.waitFor(() -> step2b.getString(R.string.err_send_info_2).equals(Phone.toast()));
		assertEquals(homeId, (int) radio.getLastEnabledNetwork().first);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** The Wi-Fi step's own setup: its progress shows, and an unreachable camera page takes the phone back home. */
	@Test
	public void theWifiStepsSetupShowsProgressAndFailsBackHome() throws Exception {
		Phone.signIn("alice", "alice123");
		AddEquipments_2_Activity step2 = wifiStep(ap(HOME, PSK), ap("zxelec0001", PSK));
		((EditText) step2.findViewById(R.id.add_equ_password)).setText("homepass1");
		step2.findViewById(R.id.add_equ_next2).performClick();
		camera.stop();
		// startSetupThread is called directly to run the Wi-Fi step's own setup path rather than
		// the setup step's.
		step2.startSetupThread();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		joined();
		Phone.idle();
		assertEquals("25%", text(dialog, R.id.text_progress));
		connect("zxelec0001", radio.getLastEnabledNetwork().first, "127.0.0.5");
		Phone.waitFor(() -> step2.getString(R.string.err_send_info_2).equals(Phone.toast()));
		assertEquals(homeId, (int) radio.getLastEnabledNetwork().first);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noAddressOnTheHotspotTimesOutBackHome() throws Exception {
		Phone.signIn("alice", "alice123");
		// A [WEP] capability makes the wizard store the derived key as WEP key 0 and leave the PSK
		// unset.
		AddEquipments_Zhuce_Activity step2b = setup("homepass1", ap("zxelec0003", "[WEP][ESS]"));
		// a WEP hotspot is joined with the key as WEP key 0
		WifiConfiguration joined = joined();
		assertEquals(camKey("zxelec0003"), joined.wepKeys[0]);
		assertNull(joined.preSharedKey);

		// on the hotspot, but DHCP never gives an address
		connect("zxelec0003", radio.getLastEnabledNetwork().first, "0.0.0.0");
		awaitLong(() -> step2b.getString(R.string.err_send_info_2_device_err2).equals(Phone.toast()));
		assertEquals(homeId, (int) radio.getLastEnabledNetwork().first);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(camera.getConfig());
	}
}
