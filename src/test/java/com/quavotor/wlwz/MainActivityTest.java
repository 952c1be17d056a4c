/*
 * Checks MainActivity as LaunchedApp launches it: what launch sets up, that it survives a rotation
 * and every lifecycle callback as the same activity, and how it passes input on. Each test reads
 * the activity's state, the printed messages or the latest dialog from Robolectric's shadows.
 */
package com.quavotor.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechUtility;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends LaunchedApp {

	@Test
	public void launchShowsFullScreenFocusedPlayerAndInitializesSdk() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertTrue(activity.mUnityPlayer.isFocused());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Launch prints the init answer for the game: SuperSYSDK.init reports code 1, which comes
		// out as YES.
		assertTrue(printed().contains("SDK_SyAndroid.OnInitializeCompleted: YES"));
		assertNotNull(SpeechUtility.getUtility());
		assertSame(activity, Tools.mainActivity);
	}

	@Test
	public void lifecycleRunsThroughAndViewKeepsCreationSize() {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// Adding the land qualifier swaps the display's width and height, so getting the same
		// activity after configurationChange shows it took the rotation without being recreated.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertSame(activity, controller.get());
		assertNotEquals(width, activity.getResources().getDisplayMetrics().widthPixels);
		// The player view keeps the size it was given at creation, not the rotated one.
		assertEquals(width, activity.mUnityPlayer.getView().getLayoutParams().width);
		assertEquals(height, activity.mUnityPlayer.getView().getLayoutParams().height);

		// Runs each lifecycle callback in a legal order, ending with a new intent; the test only
		// needs none of them to throw.
		controller.windowFocusChanged(false).pause().resume().pause().stop().restart().start().resume()
				.newIntent(new Intent(Intent.ACTION_VIEW));
		activity.onActivityResult(1, 0, null);
		activity.onRequestPermissionsResult(2, new String[] {"android.permission.READ_PHONE_STATE"},
				new int[] {PackageManager.PERMISSION_GRANTED});
		// onBackPressed finishes at once, whereas the back key-down in the next test goes through
		// dispatchKeyEvent and only opens the exit dialog.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	@Test
	public void inputReachesPlayerButBackKeyDownStartsExit() {
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0)));
		assertTrue(activity.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 10, 20, 0)));
		// This constructor builds an ACTION_MULTIPLE event carrying characters, which is also
		// passed on and reported handled.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "text", 0, 0)));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

		// The back key-down is reported unhandled, yet it leaves the exit dialog showing.
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("确定", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}
}
