/*
 * Stand-in for a camera's local setup page (the form the app posts when adding a camera): POST /cgi-bin/action on the
 * camera's hotspot address, no auth. An accepted config is kept; the first one with an owner makes
 * the camera register with the platform (PlatformState.registerCamera), as it would once online.
 */
package platform;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import platform.PlatformState.Camera;

public class CameraSetupServer {
	private final HttpServer http;
	private final PlatformState platform;
	private Map<String, String> config;
	private Camera registered;

	private CameraSetupServer(HttpServer http, PlatformState platform) {
		this.http = http;
		this.platform = platform;
	}

	/** Listens on host:port (the app calls port 80 of the gateway address); registers with platform. */
	public static CameraSetupServer start(String host, int port, PlatformState platform) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
		CameraSetupServer camera = new CameraSetupServer(http, platform);
		http.createContext("/cgi-bin/action", camera::handle);
		http.start();
		return camera;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last accepted config (form field -> value), or null. */
	public synchronized Map<String, String> getConfig() {
		return config;
	}

	/** The camera the platform knows this device as, or null before it registered. */
	public synchronized Camera getRegistered() {
		return registered;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			boolean ok = ex.getRequestMethod().equals("POST") && valid(form);
			byte[] reply = (ok ? "OK" : "Bad config").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ok ? 200 : 400, reply.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply);
			out.close();
			if (ok)
				accept(form);
		} finally {
			ex.close();
		}
	}

	/** A write of the tcpip config with an SSID and a key that fits the security mode (1 WEP, 2 PSK, 3 open). */
	private static boolean valid(Map<String, String> form) {
		String ssid = form.get("Wifi_ApEssid"), mode = form.get("Wifi_SecurityMode"), key = form.get("Wifi_SecurityKey");
		if (!"write".equals(form.get("action")) || !"tcpip".equals(form.get("cfg_content")) || ssid == null || ssid.isEmpty())
			return false;
		int len = key == null ? 0 : key.length();
		if ("1".equals(mode))
			return len == 5 || len == 10 || len == 13 || len == 26;
		if ("2".equals(mode))
			return len >= 8 && len <= 63;
		return "3".equals(mode);
	}

	private synchronized void accept(Map<String, String> form) {
		config = form;
		String owner = form.get("Dev_OwnerId");
		if (registered == null && owner != null && !owner.isEmpty())
			registered = platform.registerCamera(owner);
	}
}
