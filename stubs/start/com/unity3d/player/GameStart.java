/*
 * The start: a stand-in for the device and for the game's C#. It mounts external storage as a
 * device has, launches MainActivity from the manifest's launcher intent under Robolectric, then
 * takes the game's calls typed on standard input, one a line, parts separated by "|":
 *   Method|arg|...          a public method of MainActivity
 *   Tools.Method|arg|...    a static method of Tools (iFlySDK.Method likewise)
 *   key|CODE                the key pressed and released
 *   touch|X|Y               a touch down at X, Y
 *   press|TEXT              the button with that text on the dialog showing
 *   wait|MS                 the alarms due within MS milliseconds go off
 * Arguments take the parameter's type (String, int, long, float, boolean, byte[] as the text's
 * UTF-8 bytes, Class by its name); "null" passes null. Blank lines and lines starting with # are
 * skipped. After each line the main looper runs until the call's background work is done
 * (bounded), then the return value and what the device shows (a new dialog, a new notification, a
 * started activity) are printed. At the end of input the activity is paused, stopped and
 * destroyed. The device has external storage mounted and a device id.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import com.quavotor.wlwz.MainActivity;
import com.quavotor.wlwz.Tools;
import com.quavotor.wlwz.iFlySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

	private static final int[] BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL,
			AlertDialog.BUTTON_NEGATIVE};

	private Activity activity;
	private Dialog lastDialog = null;
	private final Set<Notification> notifications = new HashSet<Notification>();

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true);
		activity = controller.get();
		System.out.println("launched " + launcher.getName());
		show();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			try {
				run(line.split("\\|", -1));
			} catch (Exception e) {
				System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
			}
			settle(before);
			show();
		}
		controller.pause().stop().destroy();
		System.out.println("destroyed");
	}

	private void run(String[] call) throws Exception {
		String name = call[0];
		if (name.equals("key")) {
			int code = Integer.parseInt(call[1]);
			boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			boolean up = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			System.out.println("= down " + down + ", up " + up);
		} else if (name.equals("touch")) {
			System.out.println("= " + activity.dispatchTouchEvent(MotionEvent.obtain(0, 0,
					MotionEvent.ACTION_DOWN, Float.parseFloat(call[1]), Float.parseFloat(call[2]), 0)));
		} else if (name.equals("press")) {
			press(call[1]);
		} else if (name.equals("wait")) {
			ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
			long until = System.currentTimeMillis() + Long.parseLong(call[1]);
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				if (alarm.triggerAtTime <= until) {
					alarms.fireAlarm(alarm);
				}
			}
		} else {
			Class<?> owner = name.startsWith("Tools.") ? Tools.class
					: name.startsWith("iFlySDK.") ? iFlySDK.class : MainActivity.class;
			String methodName = name.substring(name.indexOf('.') + 1);
			for (Method method : owner.getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == call.length - 1) {
					Object[] args = new Object[call.length - 1];
					for (int i = 0; i < args.length; i++) {
						args[i] = convert(method.getParameterTypes()[i], call[i + 1]);
					}
					Object ret = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, args);
					if (method.getReturnType() != void.class) {
						System.out.println("= " + ret);
					}
					return;
				}
			}
			throw new NoSuchMethodException(name + " with " + (call.length - 1) + " arguments");
		}
	}

	private static Object convert(Class<?> type, String text) throws ClassNotFoundException {
		if (text.equals("null") && !type.isPrimitive()) {
			return null;
		} else if (type == int.class) {
			return Integer.parseInt(text);
		} else if (type == long.class) {
			return Long.parseLong(text);
		} else if (type == float.class) {
			return Float.parseFloat(text);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(text);
		} else if (type == byte[].class) {
			return text.getBytes(StandardCharsets.UTF_8);
		} else if (type == Class.class) {
			return Class.forName(text);
		}
		return text;
	}

	private void press(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int which : BUTTONS) {
			Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(which);
			if (button != null && text.contentEquals(button.getText())) {
				button.performClick();
				return;
			}
		}
		throw new IllegalStateException("no button " + text + " on a dialog showing");
	}

	/** Runs the main looper until the threads that the call started have ended, 20 s at most. */
	private static void settle(Set<Thread> before) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		boolean busy;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !before.contains(t));
		} while (busy && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != lastDialog) {
			lastDialog = dialog;
			String buttons = "";
			for (int which : BUTTONS) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().length() > 0) {
					buttons += " [" + button.getText() + "]";
				}
			}
			System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / "
					+ shadowOf((AlertDialog) dialog).getMessage() + buttons);
		}
		List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class))
				.getAllNotifications();
		for (Notification notification : posted) {
			if (notifications.add(notification)) {
				System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.get(Notification.EXTRA_TEXT));
			}
		}
		if (notifications.retainAll(posted)) {
			System.out.println("notifications showing: " + posted.size());
		}
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("started: " + started.getAction() + " " + started.getData() + " "
					+ started.getType());
		}
	}
}
