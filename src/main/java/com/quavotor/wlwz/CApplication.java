/*
 * The application class named in the manifest. Tools reaches the cache, files, external and OBB
 * folders through the instance kept here when Android creates the application.
 */
package com.quavotor.wlwz;

import android.app.Application;

public class CApplication extends Application {

	private static CApplication mInstance = null;

	public static CApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
}
