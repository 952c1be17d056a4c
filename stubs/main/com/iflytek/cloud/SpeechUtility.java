/*
 * Stand-in for the cloud speech service's set-up, which can't be reached here: it keeps the one
 * utility that createUtility makes.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility mUtility = null;

	public static SpeechUtility createUtility(Context context, String params) {
		mUtility = new SpeechUtility();
		return mUtility;
	}

	public static SpeechUtility getUtility() {
		return mUtility;
	}
}
