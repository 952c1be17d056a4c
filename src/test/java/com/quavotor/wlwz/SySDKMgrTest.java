/*
 * Checks how MainActivity links the game and SuperSYSDK: logins, logouts, payments and role data
 * sent down, listener codes turned into SDK_SyAndroid messages, the exit dialog and device
 * information. What SuperSYSDK prints and the messages to the game both go to the captured
 * standard output, so most tests match lines of printed(). The SDK singleton keeps the registered
 * listener and the logged-in user between calls.
 */
package com.quavotor.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SySDKMgrTest extends LaunchedApp {

	/**
	 * Only balance, level and price vary; balance and level travel as strings that Pay must turn
	 * into numbers.
	 */
	private void pay(String balance, String level, float price) {
		activity.Pay("S1", "1", "Hero", "r1", balance, "3", level, "Guild", "p1", "Gems", "60 gems", "o1",
				price, 1, 1, "http://127.0.0.1/cb", "ext", "个");
	}

	private void setRole(String type, String balance) {
		activity.setGameRoleInfo("7", "S7", "r1", "Hero", balance, "10", type, "3", "g1", "Guild",
				"1700000000", "1700003600", "", "true");
	}

	@Test
	public void loginThenLoginAgainSwitchesAccount() {
		activity.Logout();
		activity.Login();
		activity.Login();
		// Logout first clears any user, so the first Login is a fresh login (code 4) and the
		// second a switch of account; each login takes the next user id, so the two ids differ.
		Matcher login = Pattern.compile("OnLoginCompleted: NULL\\|(\\d+)\\|\\S+").matcher(printed());
		Matcher switched = Pattern.compile("OnSwitchAccountCompleted: NULL\\|(\\d+)\\|\\S+").matcher(printed());
		assertTrue(login.find());
		assertTrue(switched.find());
		assertNotEquals(login.group(1), switched.group(1));
	}

	@Test
	public void logoutAnswersYesTwice() {
		out.reset();
		activity.Logout();
		// split with limit -1 keeps the trailing empty piece, so two occurrences give three pieces
		// and a count of 2.
		assertEquals(2, printed().split("SDK_SyAndroid.OnLogoutCompleted: YES\n", -1).length - 1);
	}

	@Test
	public void payCutsPriceToTwoDecimalsAndIsUnpaid() {
		// 12.345f is stored a little above 12.345, so rounding would give 12.35; 12.34 shows the
		// price is cut to two decimals before the SDK prints it back.
		pay("100", "10", 12.345f);
		assertTrue(printed().contains("SDK_SyAndroid.OnPayResult: unpaid: no billing service for product p1 at 12.34\n"));
	}

	@Test
	public void nonNumericFieldsThrowBeforeTheSdk() {
		out.reset();
		assertThrows(NumberFormatException.class, () -> pay("lots", "10", 6));
		assertThrows(NumberFormatException.class, () -> pay("100", "ten", 6));
		// With type 3 the balance is parsed and fails, unlike type 1 in the next test; a
		// non-numeric type fails as well.
		assertThrows(NumberFormatException.class, () -> setRole("3", "lots"));
		assertThrows(NumberFormatException.class, () -> setRole("power", "100"));
		// Nothing printed means each bad number throws before any call reaches SuperSYSDK.
		assertEquals("", printed());
	}

	@Test
	public void roleDataOfTypeOneSubmitsServerOnly() {
		// Type 1 carries only the server, so the role fields stay null and money 0, and the bad
		// balance is never parsed.
		setRole("1", "lots");
		assertTrue(printed().contains("submitExtraData: type 1, server 7 S7, role null null level null vip null money 0 created 0 levelled up 0"));
		setRole("3", "100");
		assertTrue(printed().contains("submitExtraData: type 3, server 7 S7, role r1 Hero level 10 vip 3 money 100 created 1700000000 levelled up 1700003600"));
	}

	@Test
	public void listenerCodesBecomeMessages() throws Exception {
		// Takes the listener registered at launch from SuperSYSDK's private field, to send codes
		// SuperSYSDK never sends itself.
		Field field = SuperSYSDK.class.getDeclaredField("mListener");
		field.setAccessible(true);
		SuperSYInitListener listener = (SuperSYInitListener) field.get(SuperSYSDK.getInstance());
		out.reset();
		listener.onInitResult(2, "init failed");
		listener.onInitResult(3, "ignored");
		listener.onLoginResult(5, null, null);
		listener.onPayResult(10, "paid");
		listener.onPayResult(33, "cancelled");
		listener.onPayResult(34, "unknown");
		// Six calls give five lines: init code 3 prints nothing, login code 5 becomes NO, pay 10
		// YES and 33 CANCEL, while init 2 and pay 34 pass their message through; only SDK_ lines
		// are kept.
		assertEquals(String.join("\n", "SDK_SyAndroid.OnInitializeCompleted: init failed",
				"SDK_SyAndroid.OnLoginCompleted: NO", "SDK_SyAndroid.OnPayResult: YES",
				"SDK_SyAndroid.OnPayResult: CANCEL", "SDK_SyAndroid.OnPayResult: unknown"),
				printed().lines().filter(line -> line.startsWith("SDK_")).reduce((a, b) -> a + "\n" + b).get());
	}

	@Test
	public void exitDialogCancelKeepsGameAndQuitFinishes() {
		activity.Exit();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出游戏？", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The neutral button cancels; the dialog closes through a message on the main looper,
		// hence the idle before checking.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		activity.Quit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void channelType() {
		assertEquals(6522, activity.getChannelType());
	}

	@Test
	public void bundleIdAndVersion() {
		assertEquals("com.evrinix.sysdk", activity.GetBundleID());
		assertEquals("1.0", activity.GetBundleVersion());
	}

	@Test
	public void mobileInfoDescribesDevice() throws Exception {
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		JSONObject info = new JSONObject(activity.getMobileInfo());
		assertEquals(Build.BRAND, info.getString("MobileBrand"));
		assertEquals(Build.MODEL, info.getString("MobileModel"));
		assertEquals(Build.VERSION.RELEASE, info.getString("OSVesion"));
		assertEquals("860000000000001", info.getString("UUID"));
		assertFalse(info.getString("CpuType").isEmpty());
		assertEquals(activity.getResources().getDisplayMetrics().density, info.getDouble("ScreenDpi"), 0.001);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, info.getDouble("ScreenW"), 0.001);
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, info.getDouble("ScreenH"), 0.001);
		// Without the phone-state permission UUID is null or absent, and isNull accepts either.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		assertTrue(new JSONObject(activity.getMobileInfo()).isNull("UUID"));
	}
}
