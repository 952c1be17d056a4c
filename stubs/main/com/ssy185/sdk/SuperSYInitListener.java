/* Stand-in for the channel SDK's result listener (a sign-in and billing service not rebuilt here). */
package com.ssy185.sdk;

public interface SuperSYInitListener {

	void onInitResult(int code, String msg);

	void onLoginResult(int code, String userId, String token);

	void onLogout();

	void onSwitchAccount(String userId, String token);

	void onPayResult(int code, String msg);
}
