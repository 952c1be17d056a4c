/*
 * Stand-in for the Unity engine's player, which can't be had here. It is a plain view that the
 * activity shows, with only the members that this project calls. UnitySendMessage prints
 * "gameObject.method: message" to standard output, where the game's C# would receive it.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println(gameObject + "." + method + ": " + message);
	}

	/** The player settings: empty, so every setting takes its default. */
	public Bundle getSettings() {
		return new Bundle();
	}

	public View getView() {
		return this;
	}

	public boolean injectEvent(InputEvent event) {
		return true;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}
