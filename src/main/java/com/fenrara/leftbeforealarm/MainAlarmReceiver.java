/*
 * Starts UpdateService on every broadcast it receives; UpdateService schedules this action one
 * second ahead, so each refresh triggers the next.
 */
package com.fenrara.leftbeforealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainAlarmReceiver extends BroadcastReceiver {

	public static final String ACTION_REFRESH_MAIN_ALARM = "com.fenrara.leftbeforealarm.ACTION_REFRESH_MAIN_ALARM";

	@Override
	public void onReceive(final Context context, Intent intent) {

		Intent service = new Intent(context, UpdateService.class);
		context.startService(service);
	}

}
