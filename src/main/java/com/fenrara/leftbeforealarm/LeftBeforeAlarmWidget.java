package com.fenrara.leftbeforealarm;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The widget's provider: each update starts UpdateService, which draws the countdown and keeps
 * the one-second refresh loop going.
 */
public class LeftBeforeAlarmWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The ids are not passed on; every update starts the same service.
		context.startService(new Intent(context, UpdateService.class));
	}

}
