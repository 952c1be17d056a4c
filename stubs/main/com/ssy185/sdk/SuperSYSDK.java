/*
 * Stand-in for the channel SDK, a sign-in and billing service that is not rebuilt here. init
 * answers code 1; login issues a user id and a fresh token (code 4), or reports a switch of account
 * when a user is logged in already; logout calls onLogout; pay always answers unpaid (code 11);
 * exitSDK hands the exit to the game; the lifecycle calls do nothing.
 */
package com.ssy185.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.UUID;

public class SuperSYSDK {

	private static SuperSYSDK mInstance = null;

	private SuperSYInitListener mListener;
	private String mUserId = null;
	private int mLastUser = 10000;

	public static SuperSYSDK getInstance() {
		if (mInstance == null) {
			mInstance = new SuperSYSDK();
		}
		return mInstance;
	}

	public void init(Activity activity, SuperSYInitListener listener) {
		mListener = listener;
		mListener.onInitResult(1, "init success");
	}

	public void login(Activity activity) {
		boolean switching = mUserId != null;
		mUserId = String.valueOf(++mLastUser);
		String token = UUID.randomUUID().toString();
		if (switching) {
			mListener.onSwitchAccount(mUserId, token);
		} else {
			mListener.onLoginResult(4, mUserId, token);
		}
	}

	public void logout() {
		mUserId = null;
		mListener.onLogout();
	}

	public void pay(Activity activity, PayParams params) {
		System.out.println("SuperSYSDK pay: " + params);
		mListener.onPayResult(11, "unpaid: no billing service for product "
				+ params.getProductId() + " at " + params.getPrice());
	}

	public void submitExtraData(UserExtraData data) {
		System.out.println("SuperSYSDK submitExtraData: " + data);
	}

	public void exitSDK(SuperSYExitListener listener) {
		listener.onGameExit();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed() {
	}

	public void onStart() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onRestart() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
