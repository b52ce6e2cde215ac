/*
 * Drives the camera screen, VideoStageActivity, for the camera's owner against the local server
 * and the IpcProxy from ConnectStateManager. Tests open a camera from a home row and build the
 * screen with an ActivityController from the intent the tap started. They advance the paused main
 * looper by hand with tick to drive clocks and timers. Live view, snapshots, recording, full
 * screen and talk are checked through the proxy's state and files in temporary folders. The
 * timeline, calendar, quality popup and share sheet are checked through what the server state
 * holds. Several static helpers are reused by VideoStagePublicTest.
 */
package com.dalmeza.guanker.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmeza.guanker.MainActivity;
import com.dalmeza.guanker.Phone;
import com.dalmeza.guanker.R;
import com.elsafen.ipc.proxy.IpcProxy;
import com.elsafen.ipc.service.ConnectStateManager;
import com.elsafen.ipc.widget.CameraHistorySeekBar;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import platform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoStageActivityTest {
	/**
	 * Camera ids of the three home rows. open maps them to rows 0, 1 and 2.
	 */
	static final String LIVING_ROOM = "100000000000011", GARAGE = "100000000000012", DOOR = "100000000000013";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private PlatformServer server;
	private IpcProxy proxy;
	/**
	 * The home list is fetched on the first open and reused, so a second open in the same test
	 * does not sign in again.
	 */
	private ListView rows;

	/** A phone with an SD card, media folders in tmp and the camera link idle. */
	static IpcProxy phone(TemporaryFolder tmp) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Snapshots and recordings land in tmp, so each test starts with empty folders and file
		// counts are exact.
		MainActivity.GUANKER_PHOTO_DIR = new File(tmp.getRoot(), "Photo").getPath();
		MainActivity.GUANKER_VIDEO_DIR = new File(tmp.getRoot(), "Video").getPath();
		IpcProxy proxy = ConnectStateManager.getInstance(RuntimeEnvironment.getApplication()).getIpcProxy();
		// Stops any preview on channels 0 and 1, so live playing starts false in each test.
		proxy.doStopPreview(0);
		proxy.doStopPreview(1);
		return proxy;
	}

	/** The intent that started cls, to build it with a controller. */
	static Intent started(Class<?> cls) {
		Intent in;
		while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// Intents for other classes are dropped while draining. Reaching the end without a
			// match fails the test.
			if (cls.getName().equals(in.getComponent().getClassName())) {
				return in;
			}
		}
		throw new AssertionError(cls.getSimpleName() + " was not started");
	}

	/**
	 * Advances the main looper by ms and runs every task that falls due in that span; the clock
	 * and timer tests rely on it.
	 */
	static void tick(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String text(Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static File[] files(String dir, String pattern) {
		// Keeps only names that fully match pattern. A folder that does not exist yet yields an
		// empty array instead of null, so counts work before the first file.
		File[] list = new File(dir).listFiles((d, name) -> name.matches(pattern));
		return list == null ? new File[0] : list;
	}

	@Before
	public void setUp() throws Exception {
		server = Phone.startServer();
		proxy = phone(tmp);
	}

	/** Taps the home row of the camera (alice's rows: living room, garage, door) and starts the screen. */
	private ActivityController<VideoStageActivity> open(String camId) {
		if (rows == null) {
			rows = (ListView) Phone.signIn("alice", "alice123").findViewById(R.id.emp_listview);
			// At least five adapter rows are needed, because the three cameras begin at position
			// 2.
			Phone.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() >= 5);
		}
		// Any id other than the first two maps to row 2, the door.
		int row = camId.equals(LIVING_ROOM) ? 0 : camId.equals(GARAGE) ? 1 : 2;
		// Camera rows begin at list position 2, so row 0 is clicked as position 2.
		rows.performItemClick(null, row + 2, row + 2);
		// Only create and start run here, so a test can inspect the screen before it is resumed
		// and visible; show completes the lifecycle.
		return Robolectric.buildActivity(VideoStageActivity.class, started(VideoStageActivity.class)).create().start();
	}

	private VideoStageActivity show(ActivityController<VideoStageActivity> c) {
		// Completes the lifecycle open began; idle then runs whatever resuming posted.
		c.postCreate(null).resume().visible();
		Phone.idle();
		return c.get();
	}

	/** Opens the camera and waits for its record list on the timeline. */
	private VideoStageActivity withRecords(String camId) {
		VideoStageActivity vsa = show(open(camId));
		// The date button becomes visible once records arrive, which is how the record list is
		// known to be loaded.
		Phone.waitFor(() -> vsa.findViewById(R.id.video_stage_date_set).getVisibility() == View.VISIBLE);
		return vsa;
	}

	private static long at(int daysAgo, int hour, int minute) {
		// Epoch millis of that local time daysAgo days before today. For example, at(1, 8, 30) is
		// 08:30 yesterday in the default zone.
		return LocalDate.now().minusDays(daysAgo).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Drags the timeline (four half hours across the screen's short edge) until time is under its pointer, and lets go. */
	private static void drop(VideoStageActivity vsa, long time) {
		// The seek bar is the first child of progressView.
		CameraHistorySeekBar bar = (CameraHistorySeekBar) ((ViewGroup) vsa.findViewById(R.id.progressView)).getChildAt(0);
		Point size = new Point();
		vsa.getWindowManager().getDefaultDisplay().getSize(size);
		// Four half hours span the shorter screen side. On a 320-pixel side that is 7,200,000 /
		// 320 = 22,500 ms per pixel.
		double msPerPixel = 1800000.0 * 4 / Math.min(size.x, size.y);
		// dx is positive when the target is earlier than the bar's progress. A target 1,800,000 ms
		// back on that side gives 1,800,000 / 22,500 = 80 pixels.
		float dx = (float) ((bar.getProgress() - time) / msPerPixel);
		long t = SystemClock.uptimeMillis();
		// Down, a single move and up at one height: the bar sees one drag of dx, and the up is the
		// drop.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, dx, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, dx, 10, 0));
	}

	private static String label(long time) {
		// Same layout as the progress label. Tests compare its first 18 characters, which leave
		// out the last seconds digit, so a clock a few seconds on still matches within the same
		// ten seconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	private static void touch(View v, int action) {
		// Sends one event at (5, 5). The talk button is pressed with ACTION_DOWN and released with
		// ACTION_UP.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
	}

	@Test
	public void liveStreamWithSoundSnapshotRecordingFullScreenAndTalk() {
		ActivityController<VideoStageActivity> c = open(LIVING_ROOM);
		VideoStageActivity vsa = c.get();
		// Before show, the screen is only started: the proxy already plays live and the welcome
		// overlay shows. Capture and record refuse with abgz6 and abgz8 and write no file.
		assertTrue(proxy.isLivePlaying());
		assertEquals("V1001", vsa.vcuId);
		assertEquals(LIVING_ROOM, vsa.camId);
		assertEquals(View.VISIBLE, vsa.findViewById(R.id.welcome_video).getVisibility());
		vsa.findViewById(R.id.ivCapture).performClick();
		assertEquals(vsa.getString(R.string.abgz6), Phone.toast());
		vsa.findViewById(R.id.ivRecord).performClick();
		assertEquals(vsa.getString(R.string.abgz8), Phone.toast());
		assertEquals(0, files(MainActivity.GUANKER_PHOTO_DIR, ".*").length + files(MainActivity.GUANKER_VIDEO_DIR, ".*").length);

		show(c);
		// Once visible, the overlay and video_st_lx are hidden and sound is on; ivVoice toggles
		// it.
		assertEquals(View.GONE, vsa.findViewById(R.id.welcome_video).getVisibility());
		assertEquals(View.GONE, vsa.findViewById(R.id.video_st_lx).getVisibility());
		assertTrue(proxy.isAudioOn());
		vsa.findViewById(R.id.ivVoice).performClick();
		assertFalse(proxy.isAudioOn());
		vsa.findViewById(R.id.ivVoice).performClick();
		assertTrue(proxy.isAudioOn());

		vsa.findViewById(R.id.ivCapture).performClick();
		// A snapshot toasts abgz5 at once and the file appears later. Its name is GuanKer followed
		// by 16 or 17 digits.
		assertEquals(vsa.getString(R.string.abgz5), Phone.toast());
		Phone.waitFor(() -> files(MainActivity.GUANKER_PHOTO_DIR, "GuanKer\\d{16,17}\\.jpg").length == 1);
		vsa.findViewById(R.id.ivRecord).performClick();
		assertEquals(View.VISIBLE, vsa.findViewById(R.id.video_rec).getVisibility());
		assertTrue(proxy.isRecording());
		vsa.findViewById(R.id.ivRecord).performClick();
		assertEquals(View.GONE, vsa.findViewById(R.id.video_rec).getVisibility());
		assertFalse(proxy.isRecording());
		File[] videos = files(MainActivity.GUANKER_VIDEO_DIR, "GuanKer\\d{16,17}\\.mp4");
		assertEquals(1, videos.length);
		assertTrue(videos[0].length() > 0);

		// The orientation request and the configuration change are separate steps: the test sets
		// the landscape qualifier itself, then delivers the change. assertSame shows the screen
		// handles the change without being recreated.
		vsa.findViewById(R.id.ivFullorNormalScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vsa.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(vsa.getResources().getConfiguration());
		assertSame(vsa, c.get());
		assertFalse(vsa.isFinishing());
		assertEquals(View.GONE, vsa.findViewById(R.id.video_stage_head_re).getVisibility());
		assertEquals(View.VISIBLE, vsa.findViewById(R.id.llRightToolbar).getVisibility());
		vsa.findViewById(R.id.ivFullorNormalScreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vsa.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange(vsa.getResources().getConfiguration());
		assertSame(vsa, c.get());
		assertEquals(View.VISIBLE, vsa.findViewById(R.id.video_stage_head_re).getVisibility());
		assertEquals(View.VISIBLE, vsa.findViewById(R.id.llTimeLine).getVisibility());

		View speak = vsa.findViewById(R.id.ivSpeak);
		// Pressing talk starts talking with the mic open. Releasing closes only the mic. The talk
		// session ends on its own after 30 seconds with the toast_text3 toast.
		touch(speak, MotionEvent.ACTION_DOWN);
		assertTrue(proxy.isTalking());
		assertTrue(proxy.isMicOpen());
		touch(speak, MotionEvent.ACTION_UP);
		assertFalse(proxy.isMicOpen());
		assertTrue(proxy.isTalking());
		tick(30000);
		assertFalse(proxy.isTalking());
		assertEquals(vsa.getString(R.string.toast_text3), Phone.toast());

		// The garage camera shows video_st_lx once visible, unlike the living room.
		VideoStageActivity garage = show(open(GARAGE));
		assertEquals(View.VISIBLE, garage.findViewById(R.id.video_st_lx).getVisibility());
	}

	@Test
	public void droppingTheTimelinePlaysTheRecordingAtOrAfterThatTime() {
		VideoStageActivity vsa = withRecords(LIVING_ROOM);
		TextView time = (TextView) vsa.findViewById(R.id.tvProgressTime);

		// A drop inside a recording switches from live to record playback and the button reads
		// cklx. Two seconds later the clock shows the dropped time to the ten seconds.
		drop(vsa, at(1, 8, 30));
		assertTrue(proxy.isRecordPlaying());
		assertFalse(proxy.isLivePlaying());
		assertEquals(vsa.getString(R.string.cklx), text(vsa, R.id.tvLiveVideo));
		tick(2000);
		assertTrue(time.getText().toString(), time.getText().toString().startsWith(label(at(1, 8, 30)).substring(0, 18)));

		// a gap before a recording plays it from its start
		drop(vsa, at(2, 12, 0));
		tick(2000);
		// That day's next recording starts at 20:00, so the clock shows 20:00 and not 12:00.
		assertTrue(time.getText().toString(), time.getText().toString().startsWith(label(at(2, 20, 0)).substring(0, 18)));

		// after the last recording: back to live 5 s later
		drop(vsa, at(1, 12, 0));
		// Nothing plays during the 5 seconds before live resumes.
		assertFalse(proxy.isRecordPlaying());
		tick(5000);
		assertTrue(proxy.isLivePlaying());
		assertEquals(vsa.getString(R.string.live_video), text(vsa, R.id.tvLiveVideo));
	}

	@Test
	public void droppingLiveOnATimeWithoutRecordingKeepsTheClockGoing() {
		VideoStageActivity vsa = withRecords(LIVING_ROOM);
		TextView time = (TextView) vsa.findViewById(R.id.tvProgressTime);
		// After the drop past the last recording, the screen is live again. Clearing the label and
		// ticking one second shows the clock writing the current date.
		drop(vsa, at(1, 12, 0));
		tick(6000);
		assertTrue(proxy.isLivePlaying());
		time.setText("");
		tick(1000);
		assertTrue(time.getText().toString().startsWith(label(System.currentTimeMillis()).substring(0, 10)));
	}

	@Test
	public void theClockTicksOncePerSecond() {
		VideoStageActivity vsa = show(open(LIVING_ROOM));
		// Half a second moves off the tick boundary, so the next ten seconds contain exactly ten
		// ticks of the private m_tickCount field.
		tick(500);
		long before = ReflectionHelpers.getField(vsa, "m_tickCount");
		tick(10000);
		assertEquals(10, (long) ReflectionHelpers.getField(vsa, "m_tickCount") - before);
	}

	@Test
	public void closingTheScreenStopsItsClockAndThePendingReturnToLive() {
		ActivityController<VideoStageActivity> c = open(LIVING_ROOM);
		VideoStageActivity vsa = show(c);
		Phone.waitFor(() -> vsa.findViewById(R.id.video_stage_date_set).getVisibility() == View.VISIBLE);
		drop(vsa, at(1, 8, 30));
		// The second drop schedules the 5-second return to live. After destroy, six seconds pass
		// without the clock writing the label or live starting.
		drop(vsa, at(1, 12, 0));
		c.pause().stop().destroy();
		TextView time = (TextView) vsa.findViewById(R.id.tvProgressTime);
		time.setText("");
		tick(6000);
		assertEquals("", time.getText().toString());
		assertFalse(proxy.isLivePlaying());
	}

	/** The cell of the day daysAgo in the calendar, turning back a month if needed. */
	private static TextView cell(CalendarPickerView cal, int daysAgo) {
		// Each cell carries its day's midnight Date as a tag, so a cell matches by equality with
		// start.
		Date start = new Date(at(daysAgo, 0, 0));
		// Two passes: the shown month, then the previous one after tapping the ‹ control. A day
		// found in neither fails the test.
		for (int turn = 0; turn < 2; turn++) {
			List<TextView> cells = textViews(cal);
			for (TextView t : cells) {
				if (start.equals(t.getTag())) {
					return t;
				}
			}
			for (TextView t : cells) {
				if (t.getText().toString().equals("\u2039")) {
					t.performClick();
				}
			}
		}
		throw new AssertionError("no cell for " + start);
	}

	/**
	 * Collects every TextView under v depth first, v included; subclasses such as buttons count
	 * too.
	 */
	static List<TextView> textViews(View v) {
		List<TextView> list = new ArrayList<TextView>();
		if (v instanceof TextView) {
			list.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				list.addAll(textViews(((ViewGroup) v).getChildAt(i)));
			}
		}
		return list;
	}

	/** Taps the view under root that shows text. */
	static void click(View root, String text) {
		// Only the first view whose text equals text is tapped.
		for (TextView t : textViews(root)) {
			if (t.getText().toString().equals(text)) {
				t.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	private CalendarPickerView calendar(VideoStageActivity vsa) {
		// The date button opens an alert dialog holding the calendar; idle lets it build before it
		// is looked up.
		vsa.findViewById(R.id.video_stage_date_set).performClick();
		Phone.idle();
		return (CalendarPickerView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.calendar_view);
	}

	@Test
	public void calendarMarksTheRecordedDaysAndPlaysTheFirstRecordingOfThePickedDay() {
		// the door camera has alarm recordings only: the list falls back from TIMING to ALARM
		VideoStageActivity vsa = withRecords(DOOR);
		CalendarPickerView cal = calendar(vsa);
		Set<String> marked = new HashSet<String>(), expected = new HashSet<String>();
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		for (TextView t : textViews(cal)) {
			// Marked days are the cells with a Date tag drawn in bold.
			if (t.getTag() instanceof Date && t.getTypeface() == android.graphics.Typeface.DEFAULT_BOLD) {
				marked.add(day.format((Date) t.getTag()));
			}
		}
		// Only the days 1 and 2 ago that fall in the current month are expected, since the
		// calendar opens on this month. Early in a month, one or both drop out.
		Calendar month = Calendar.getInstance();
		for (int ago : new int[] {1, 2}) {
			Calendar d = Calendar.getInstance();
			d.setTimeInMillis(at(ago, 0, 0));
			if (d.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
				expected.add(day.format(d.getTime()));
			}
		}
		assertEquals(expected, marked);

		// the oldest day is in the range and plays from its first recording
		cell(cal, 2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertTrue(proxy.isRecordPlaying());
		tick(2000);
		// That day's first alarm recording starts at 18:05.
		assertTrue(text(vsa, R.id.tvProgressTime).startsWith(label(at(2, 18, 5)).substring(0, 18)));

		cal = calendar(vsa);
		// Today has no recording, so confirming it gives the date_114 toast.
		cell(cal, 0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(vsa.getString(R.string.date_114), Phone.toast());
	}

	@Test
	public void qualityPresetIsSentWithTheEncoderValuesReadAndAFailureRevertsTheLabel() {
		// Encoder and audio values are seeded before opening, so the test can see which fields a
		// preset write changes and which keep the values read.
		Map<String, String> encode = server.getState().camera(LIVING_ROOM).encode;
		encode.put("BitRate", "256");
		encode.put("FrameRate", "15");
		encode.put("ImageSize", "2");
		server.getState().camera(LIVING_ROOM).audio.put("LineInVolume", "70");
		VideoStageActivity vsa = show(open(LIVING_ROOM));
		TextView quality = (TextView) vsa.findViewById(R.id.tvVideoQuality);
		// once read, preset 0 is sent
		Phone.waitFor(() -> "512".equals(encode.get("BitRate")));

		quality.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The video_gq preset sends BitRate 128 with BitRateType 0. Frame rate, image size and
		// line-in volume keep the read values.
		popup.getContentView().findViewById(R.id.video_gq).performClick();
		assertEquals(vsa.getString(R.string.cs_gq), quality.getText().toString());
		Phone.waitFor(() -> "128".equals(encode.get("BitRate")));
		assertEquals("0", encode.get("BitRateType"));
		assertEquals("15", encode.get("FrameRate"));
		assertEquals("2", encode.get("ImageSize"));
		assertEquals("70", server.getState().camera(LIVING_ROOM).audio.get("LineInVolume"));

		// Deleting the VCU on the server makes the next preset write fail. The label shows cs_cq
		// first, then cs_off is toasted and the label goes back to cs_gq.
		server.getState().delete(server.getState().vcu("V1001"));
		quality.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.video_cq).performClick();
		assertEquals(vsa.getString(R.string.cs_cq), quality.getText().toString());
		Phone.waitFor(() -> vsa.getString(R.string.cs_off).equals(Phone.toast()));
		assertEquals(vsa.getString(R.string.cs_gq), quality.getText().toString());
	}

	@Test
	public void shareTurnsSharingOnOpensTheSheetWithTheLinkAndPublishes() {
		VideoStageActivity vsa = show(open(GARAGE));
		// Share turns shareState from OFF to ON before the sheet appears. The sheet's message
		// holds the link built from server_1, /share/ and the camera id.
		assertEquals("OFF", server.getState().camera(GARAGE).shareState);
		vsa.findViewById(R.id.ivFx).performClick();
		Phone.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("/share/"));
		assertEquals("ON", server.getState().camera(GARAGE).shareState);
		String sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(sheet, sheet.contains("http://" + vsa.getString(R.string.server_1) + "/share/" + GARAGE));

		// Choosing fx_rm on the sheet publishes: the pl_ll_21 toast shows and shareState becomes
		// ON_PUB.
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), vsa.getString(R.string.fx_rm));
		Phone.waitFor(() -> vsa.getString(R.string.pl_ll_21).equals(Phone.toast()));
		assertEquals("ON_PUB", server.getState().camera(GARAGE).shareState);
	}
}
