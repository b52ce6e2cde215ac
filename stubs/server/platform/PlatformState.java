/*
 * Stand-in for the platform server's data (what its replies are built from): accounts, VCUs with their
 * cameras, records, comments and likes, kept in memory and seeded from seed.txt on the class path.
 */
package platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformState {
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public static class Account {
		public final String id, user, scId, displayName;
		public String password;

		Account(String id, String user, String password, String scId, String displayName) {
			this.id = id;
			this.user = user;
			this.password = password;
			this.scId = scId;
			this.displayName = displayName;
		}
	}

	public static class Vcu {
		public final String id;
		public final Account owner;
		public int status;
		public String guard;
		public final List<Camera> cameras = new ArrayList<Camera>();

		Vcu(String id, Account owner, int status, String guard) {
			this.id = id;
			this.owner = owner;
			this.status = status;
			this.guard = guard;
		}
	}

	public static class Camera {
		public final String id;
		public final Vcu vcu;
		public String name, shareState;
		public final Map<String, String> encode = new LinkedHashMap<String, String>();
		public final Map<String, String> audio = new LinkedHashMap<String, String>();
		public final List<Recording> records = new ArrayList<Recording>();

		Camera(String id, Vcu vcu, String name, String shareState) {
			this.id = id;
			this.vcu = vcu;
			this.name = name;
			this.shareState = shareState;
			String[] e = {"EncodeMode", "0", "PicQuality", "0", "VideoType", "1", "BitRate", "512", "BitRateType", "1",
					"FrameRate", "25", "ImageSize", "3", "StreamId", "0", "IFrameInterval", "50", "VideoFormat", "0"};
			for (int i = 0; i < e.length; i += 2)
				encode.put(e[i], e[i + 1]);
			audio.put("LineInVolume", "50");
			audio.put("AudioOutVolume", "50");
		}
	}

	public static class Recording {
		public final Camera camera;
		public final String contentId, event;
		public final LocalDateTime begin, end;
		public final int size;

		Recording(Camera camera, String event, LocalDateTime begin, int minutes) {
			this.camera = camera;
			this.event = event;
			this.begin = begin;
			this.end = begin.plusMinutes(minutes);
			this.size = minutes * 3840;
			this.contentId = camera.id + "_" + TIME.format(begin).replaceAll("\\D", "");
		}
	}

	public static class Comment {
		public final String id, cameraId, content;
		public final Account user;
		public final Comment replyTo;
		public final LocalDateTime createdAt;

		Comment(String id, Account user, String cameraId, String content, Comment replyTo, LocalDateTime createdAt) {
			this.id = id;
			this.user = user;
			this.cameraId = cameraId;
			this.content = content;
			this.replyTo = replyTo;
			this.createdAt = createdAt;
		}
	}

	public static class Like {
		public final String id, cameraId;
		public final Account user;
		public final LocalDateTime createdAt = LocalDateTime.now().withNano(0);

		Like(String id, Account user, String cameraId) {
			this.id = id;
			this.user = user;
			this.cameraId = cameraId;
		}
	}

	public String realm, sipsPort, sipPort, latestVersion, needUpdate;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> bindings = new HashMap<String, String>();
	private final Map<String, Vcu> vcus = new LinkedHashMap<String, Vcu>();
	private final Map<String, Camera> cameras = new HashMap<String, Camera>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<Like> likes = new ArrayList<Like>();
	private int seq = 1000;

	/** Reads platform/seed.txt from the class path: all accounts first, then what refers to them. */
	public static PlatformState load() throws IOException {
		PlatformState s = new PlatformState();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				PlatformState.class.getResourceAsStream("seed.txt"), StandardCharsets.UTF_8));
		List<String[]> lines = new ArrayList<String[]>();
		for (String line; (line = in.readLine()) != null;)
			lines.add(line.trim().split("\\s+", 5));
		in.close();
		for (String[] f : lines)
			if (f[0].equals("account"))
				s.addAccount(f[1], f[2], f[3], f[4]);
		Account account = null;
		Vcu vcu = null;
		Camera camera = null;
		for (String[] f : lines) {
			switch (f[0]) {
			case "realm": s.realm = f[1]; break;
			case "sip": s.sipsPort = f[1]; s.sipPort = f[2]; break;
			case "update": s.latestVersion = f[1]; s.needUpdate = f[2]; break;
			case "account": account = s.accounts.get(f[1]); break;
			case "vcu": vcu = s.addVcu(f[1], account, Integer.parseInt(f[2]), f[3]); break;
			case "camera":
				camera = new Camera(f[1], vcu, f.length > 4 ? f[3] + " " + f[4] : f[3], f[2]);
				vcu.cameras.add(camera);
				s.cameras.put(camera.id, camera);
				break;
			case "record":
				camera.records.add(new Recording(camera, f[1],
						LocalDate.now().minusDays(Integer.parseInt(f[2])).atTime(LocalTime.parse(f[3])), Integer.parseInt(f[4])));
				break;
			case "comment":
				s.comments.add(new Comment("C" + s.seq++, s.accounts.get(f[1]), camera.id,
						f.length > 4 ? f[3] + " " + f[4] : f[3], null, LocalDateTime.now().withNano(0).minusMinutes(Integer.parseInt(f[2]))));
				break;
			case "like": s.like(s.accounts.get(f[1]), camera); break;
			}
		}
		return s;
	}

	private Account addAccount(String user, String password, String scId, String displayName) {
		Account a = new Account(String.valueOf(seq++), user, password, scId, displayName);
		accounts.put(user, a);
		return a;
	}

	private Vcu addVcu(String id, Account owner, int status, String guard) {
		Vcu v = new Vcu(id, owner, status, guard);
		vcus.put(id, v);
		return v;
	}

	public synchronized Account account(String user) {
		return accounts.get(user);
	}

	public synchronized Account accountByScId(String scId) {
		for (Account a : accounts.values())
			if (a.scId.equals(scId))
				return a;
		return null;
	}

	/** The account bound to a third-party login, created with a random password on first use. */
	public synchronized Account extLogin(String type, String openId) {
		String key = type + "/" + openId;
		if (!bindings.containsKey(key)) {
			int n = seq++;
			Account a = addAccount(type.toLowerCase() + n, UUID.randomUUID().toString().substring(0, 8),
					String.format("SC%06d", n), type + " " + n);
			bindings.put(key, a.user);
		}
		return accounts.get(bindings.get(key));
	}

	public synchronized boolean changePassword(Account a, String oldPassword, String newPassword) {
		if (!a.password.equals(oldPassword) || newPassword == null || newPassword.isEmpty())
			return false;
		a.password = newPassword;
		return true;
	}

	/** The camera with this camera id, or the first camera of the VCU with this VCU id. */
	public synchronized Camera camera(String id) {
		Vcu v = vcus.get(id);
		return v != null && !v.cameras.isEmpty() ? v.cameras.get(0) : cameras.get(id);
	}

	/** The VCU with this VCU id, or the VCU of the camera with this camera id. */
	public synchronized Vcu vcu(String id) {
		Camera c = cameras.get(id);
		return c != null ? c.vcu : vcus.get(id);
	}

	public synchronized List<Vcu> vcus(Account owner) {
		List<Vcu> list = new ArrayList<Vcu>();
		for (Vcu v : vcus.values())
			if (v.owner == owner)
				list.add(v);
		return list;
	}

	/** Online VCUs with at least one ON_PUB camera, of any account. */
	public synchronized List<Vcu> publicVcus() {
		List<Vcu> list = new ArrayList<Vcu>();
		for (Vcu v : vcus.values())
			for (Camera c : v.cameras)
				if (v.status == 1 && c.shareState.equals("ON_PUB") && !list.contains(v))
					list.add(v);
		return list;
	}

	/** Adds a VCU with one new camera to the account with this ScId (the camera setup); null if there is none. */
	public synchronized Camera registerCamera(String scId) {
		Account a = accountByScId(scId);
		if (a == null)
			return null;
		int n = seq++;
		Vcu v = addVcu("V" + n, a, 1, "UNGUARD");
		Camera c = new Camera(String.format("3%014d", n), v, "摄像机" + n, "OFF");
		v.cameras.add(c);
		cameras.put(c.id, c);
		return c;
	}

	/** Unbinds the VCU and its cameras. */
	public synchronized void delete(Vcu v) {
		vcus.remove(v.id);
		for (Camera c : v.cameras)
			cameras.remove(c.id);
	}

	/** Records of these cameras with one of these events that overlap [from, to] (null = open), newest first. */
	public synchronized List<Recording> records(Collection<Camera> of, Collection<String> events, LocalDateTime from, LocalDateTime to) {
		List<Recording> list = new ArrayList<Recording>();
		for (Camera c : of)
			for (Recording r : c.records)
				if (events.contains(r.event) && (from == null || !r.end.isBefore(from)) && (to == null || !r.begin.isAfter(to)))
					list.add(r);
		list.sort((a, b) -> b.begin.compareTo(a.begin));
		return list;
	}

	/** Comments on the camera, newest first. */
	public synchronized List<Comment> comments(String cameraId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments)
			if (c.cameraId.equals(cameraId))
				list.add(0, c);
		list.sort((a, b) -> b.createdAt.compareTo(a.createdAt));
		return list;
	}

	public synchronized Comment comment(String id) {
		for (Comment c : comments)
			if (c.id.equals(id))
				return c;
		return null;
	}

	public synchronized Comment addComment(Account user, Camera camera, String content, Comment replyTo) {
		Comment c = new Comment("C" + seq++, user, camera.id, content, replyTo, LocalDateTime.now().withNano(0));
		comments.add(c);
		return c;
	}

	/** The user's likes of the camera (at most one), or all its likes for a null user. */
	public synchronized List<Like> likes(Account user, String cameraId) {
		List<Like> list = new ArrayList<Like>();
		for (Like l : likes)
			if (l.cameraId.equals(cameraId) && (user == null || l.user == user))
				list.add(l);
		return list;
	}

	/** Likes the camera once per user: gives the existing like if there is one. */
	public synchronized Like like(Account user, Camera camera) {
		List<Like> mine = likes(user, camera.id);
		if (!mine.isEmpty())
			return mine.get(0);
		Like l = new Like("L" + seq++, user, camera.id);
		likes.add(l);
		return l;
	}

	/** Removes the user's like with this id; null if the user has no such like. */
	public synchronized Like unlike(Account user, String likeId) {
		for (Like l : likes)
			if (l.id.equals(likeId) && l.user == user) {
				likes.remove(l);
				return l;
			}
		return null;
	}
}
