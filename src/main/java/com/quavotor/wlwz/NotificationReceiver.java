/*
 * Posts the Notification carried in the broadcast's "notify" extra, through the system
 * NotificationManager, under the integer "id" extra.
 */
package com.quavotor.wlwz;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//到时间时发出Tools.LocalNotification设好的通知
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// An intent without "id" posts under 0, and reusing an id replaces the notification shown
		// under it.
		mgr.notify(intent.getIntExtra("id", 0), (Notification) intent.getParcelableExtra("notify"));
	}
}
