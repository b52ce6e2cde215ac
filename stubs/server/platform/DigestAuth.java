/*
 * Stand-in for the platform server's HTTP Digest authentication (MD5, qop=auth). The secret of an
 * account is md5hex(password), so HA1 = MD5(user:realm:md5hex(password)). Nonces carry their time
 * and a signature, so any fresh one checks without being stored.
 */
package platform;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

class DigestAuth {
	private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");
	private static final long NONCE_LIFE_MS = 10 * 60 * 1000;
	private final String key = Long.toHexString(new SecureRandom().nextLong());
	private final PlatformState state;

	DigestAuth(PlatformState state) {
		this.state = state;
	}

	String challenge() {
		String time = Long.toHexString(System.currentTimeMillis());
		return "Digest realm=\"" + state.realm + "\", qop=\"auth\", nonce=\"" + time + md5(time + key) + "\", algorithm=MD5";
	}

	/** The account whose Digest credentials the request carries, or null if they are missing or wrong. */
	PlatformState.Account check(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7))
			return null;
		Map<String, String> p = new HashMap<String, String>();
		Matcher m = PARAM.matcher(header.substring(7));
		while (m.find())
			p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		String nonce = p.get("nonce"), user = p.get("username");
		PlatformState.Account a = user == null ? null : state.account(user);
		if (a == null || nonce == null || nonce.length() <= 32 || !state.realm.equals(p.get("realm"))
				|| !"auth".equals(p.get("qop")) || !ex.getRequestURI().toString().equals(p.get("uri")))
			return null;
		String time = nonce.substring(0, nonce.length() - 32);
		try {
			if (!md5(time + key).equals(nonce.substring(time.length()))
					|| System.currentTimeMillis() - Long.parseLong(time, 16) > NONCE_LIFE_MS)
				return null;
		} catch (NumberFormatException e) {
			return null;
		}
		String ha1 = md5(user + ":" + state.realm + ":" + md5(a.password));
		String ha2 = md5(ex.getRequestMethod() + ":" + p.get("uri"));
		String expected = md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
		return expected.equals(p.get("response")) ? a : null;
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
