/*
 * Checks Tools against a local HTTP server and Robolectric's files, alarms and notifications: JSON
 * conversion, cache clearing, storage paths, downloading an APK and OBB files with resume, CRC
 * checks and local notifications. Downloads run off the main thread and report by printed
 * messages, a dialog or a started activity, so tests wait with idleUntil. The server starts before
 * each test and stops after it.
 */
package com.quavotor.wlwz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evrinix.sysdk.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.zip.CRC32;

public class ToolsTest extends LaunchedApp {

	/**
	 * 49 bytes, which every download and CRC check compares with.
	 */
	private static final byte[] BODY = "OBB bytes served by the test server on 127.0.0.1\n".getBytes(StandardCharsets.UTF_8);
	private HttpServer server;
	private String url;

	/**
	 * Serves BODY at every path, answering a Range header "bytes=FROM-TO" with those bytes; under
	 * /whole/ it ignores the Range header, /missing answers 404 with a page, /cut ends the body early.
	 */
	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, read back for url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// /cut declares twice BODY's length but sends BODY once and closes, so the reader
			// meets an early end; /missing sends a 404 with BODY as its page.
			if (path.equals("/missing") || path.equals("/cut")) {
				boolean cut = path.equals("/cut");
				exchange.sendResponseHeaders(cut ? 200 : 404, cut ? BODY.length * 2 : BODY.length);
				exchange.getResponseBody().write(BODY);
				exchange.close();
				return;
			}
			// Under /whole/ the Range header is ignored, so a resuming client gets all of BODY
			// with 200.
			String range = path.startsWith("/whole/") ? null : exchange.getRequestHeaders().getFirst("Range");
			int from = 0, to = BODY.length - 1;
			if (range != null) {
				// Expects both bounds: "bytes=10-48" gives from 10 and to 48, so 39 bytes; an end
				// past the last byte is cut to 48.
				String[] bounds = range.substring("bytes=".length()).split("-");
				from = Integer.parseInt(bounds[0]);
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
			exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(BODY, from, to - from + 1);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/main.obb";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * The CRC32 value that CheckCRC entries carry as crc.
	 */
	private static long crc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	/** Downloads main.obb of BODY's size from the given address and waits for the finish message. */
	private void downloadObb(String from) throws InterruptedException {
		// size is a string in this list; the finish message ends the wait.
		Tools.DownloadObb("_Obb", "OnProgress", "OnFinished",
				"[{\"url\":\"" + from + "\",\"size\":\"" + BODY.length + "\",\"name\":\"main.obb\"}]");
		idleUntil(() -> printed().contains("_Obb.OnFinished"));
	}

	@Test
	public void jsonRoundTripAndBadJsonGivesNull() {
		DeviceInfo info = new DeviceInfo();
		info.MobileBrand = "brand";
		info.ScreenW = 720;
		String json = Tools.parseObjToJson(info);
		assertTrue(json.contains("\"MobileBrand\":\"brand\""));
		DeviceInfo back = Tools.parseJsonToObj(json, DeviceInfo.class);
		assertEquals("brand", back.MobileBrand);
		assertEquals(720, back.ScreenW, 0);
		// A cut-off JSON string gives null instead of an exception.
		assertNull(Tools.parseJsonToObj("{\"MobileBrand\":", DeviceInfo.class));
	}

	@Test
	public void clearShaderCacheDeletesBothCaches() throws Exception {
		File internal = new File(activity.getCacheDir(), "UnityShaderCache/a");
		File external = new File(activity.getExternalCacheDir(), "UnityShaderCache");
		assertTrue(internal.mkdirs() && new File(internal, "shader.bin").createNewFile() && external.mkdirs());
		Tools.ClearShaderCache();
		// The shader cache folder goes with its contents, in the cache dir and the external cache
		// dir, while the cache dir itself stays.
		assertFalse(internal.getParentFile().exists());
		assertFalse(external.exists());
		assertTrue(activity.getCacheDir().exists());
	}

	@Test
	public void pathsAndSizes() throws Exception {
		assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath(), Tools.GetWriteablePath());
		assertEquals(activity.getObbDir().getPath(), Tools.GetObbPath());
		File file = new File(Tools.GetObbPath(), "size.obb");
		Files.write(file.toPath(), BODY);
		assertEquals(BODY.length, Tools.getFileSize(file.getPath()));
		assertEquals(0, Tools.getFileSize(file.getPath() + ".missing"));
		// With external storage unmounted the writeable path falls back to the internal files dir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(activity.getFilesDir().getPath(), Tools.GetWriteablePath());
	}

	@Test
	public void downloadAndInstallSavesFileThenAsksToInstall() throws Exception {
		Tools.DownloadAndInstall("game.apk", url);
		// Waits for the install intent, after which the APK file must hold all of BODY.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		File apk = new File(Tools.GetWriteablePath(), "game.apk");
		assertArrayEquals(BODY, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadObbResumesPartialFile() throws Exception {
		File obb = new File(Tools.GetObbPath(), "main.obb");
		// The first 10 bytes are on disk already, so the download continues after them and the
		// file must end up equal to BODY, not longer.
		Files.write(obb.toPath(), Arrays.copyOf(BODY, 10));
		downloadObb(url);
		assertArrayEquals(BODY, Files.readAllBytes(obb.toPath()));
		assertTrue(printed().contains("_Obb.OnProgress: main.obb:100.00%\n_Obb.OnFinished: \n"));
	}

	@Test
	public void failedDownloadAndInstallClosesDialogAndInstallsNothing() throws Exception {
		Tools.DownloadAndInstall("game.apk", url.replace("main.obb", "cut"));
		// The cut download made a dialog, and it must be closed once the body ends early.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Tools.DownloadAndInstall("game.apk", url.replace("main.obb", "missing"));
		// For the 404, waits until every live thread existed before the call, so the download
		// thread has ended.
		idleUntil(() -> before.containsAll(Thread.getAllStackTraces().keySet()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloadObbRestartsWhenRangeIsIgnoredAndKeepsFileOnError() throws Exception {
		File obb = new File(Tools.GetObbPath(), "main.obb");
		Files.write(obb.toPath(), Arrays.copyOf(BODY, 10));
		// The server ignores the Range here, so passing means the 10 bytes were dropped and all 49
		// written anew rather than appended to.
		downloadObb(url.replace("/main", "/whole/main"));
		assertArrayEquals(BODY, Files.readAllBytes(obb.toPath()));
		Files.write(obb.toPath(), Arrays.copyOf(BODY, 10));
		out.reset();
		// A 404 keeps the partial file as it was and puts the exception text in the finish
		// message.
		downloadObb(url.replace("main.obb", "missing"));
		assertArrayEquals(Arrays.copyOf(BODY, 10), Files.readAllBytes(obb.toPath()));
		assertTrue(printed().contains("_Obb.OnFinished: java.io.IOException: "));
	}

	@Test
	public void checkCrcKeepsGoodFilesAndListsTheRest() throws Exception {
		// good.obb matches; badcrc.obb has the right size but one changed byte, big.obb one byte
		// too many, missing.obb no file.
		String[] names = {"good.obb", "badcrc.obb", "big.obb", "missing.obb"};
		byte[] badCrc = BODY.clone();
		badCrc[0] = 'x';
		Files.write(new File(Tools.GetObbPath(), "good.obb").toPath(), BODY);
		Files.write(new File(Tools.GetObbPath(), "badcrc.obb").toPath(), badCrc);
		Files.write(new File(Tools.GetObbPath(), "big.obb").toPath(), Arrays.copyOf(BODY, BODY.length + 1));
		JSONArray list = new JSONArray();
		for (String name : names) {
			list.put(new JSONObject().put("url", url).put("size", BODY.length).put("crc", crc(BODY)).put("name", name));
		}
		Tools.CheckCRC("_Obb", "OnChecked", list.toString());
		idleUntil(() -> printed().contains("_Obb.OnChecked"));
		String line = printed().lines().filter(l -> l.startsWith("_Obb.OnChecked: ")).findFirst().get();
		JSONArray toFetch = new JSONArray(line.substring("_Obb.OnChecked: ".length()));
		// The three failing entries come back in list order, and each failed file is deleted.
		assertEquals(3, toFetch.length());
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i + 1], toFetch.getJSONObject(i).getString("name"));
			assertFalse(new File(Tools.GetObbPath(), names[i + 1]).exists());
		}
		assertTrue(new File(Tools.GetObbPath(), "good.obb").exists());
	}

	@Test
	public void localNotificationIsPostedUnderIdWhenDueThenCleared() {
		// Id 7, a 60000 ms delay, and true, with which the alarm repeats daily.
		Tools.LocalNotification(7, "体力已满", 60000, true);
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.triggerAtTime > System.currentTimeMillis() + 50000);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		// Nothing is posted until the alarm fires, and its broadcast runs on the main looper.
		assertEquals(0, shadowOf(manager).size());
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(manager).getNotification(7);
		assertNotNull(notification);
		assertEquals(R.drawable.ic_launcher, notification.icon);
		assertEquals("葵花点穴手", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("体力已满", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Tools.ClearAllNotifications();
		assertEquals(0, shadowOf(manager).size());
	}
}
