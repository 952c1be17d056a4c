package com.quavotor.wlwz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** MainActivity launched as Android launches it, with external storage mounted and standard output kept. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {

	private final PrintStream stdout = System.out;
	protected final ByteArrayOutputStream out = new ByteArrayOutputStream();
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void launch() {
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	/** What UnitySendMessage and the stand-ins printed. */
	protected String printed() {
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Runs the main looper, and lets background threads go on, until done holds (10 s at most). */
	protected void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
