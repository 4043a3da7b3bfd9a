package com.fenrara.leftbeforealarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The host's part that Robolectric leaves out (registered in robolectric.properties): sets the next
 * alarm as the clock app does, applies updateAppWidget(ComponentName, RemoteViews) to the
 * provider's bound widgets, opens the configuration screen, runs the services that the app starts,
 * and lets the one-second alarm fall due.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// This routes to the per-id overload, so getViewFor sees what the provider drew.
		updateAppWidget(getAppWidgetIds(provider), views);
	}

	static void setNextAlarm(String text) {
		Settings.System.putString(app().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, text);
	}

	/** Binds a widget as a launcher does, which calls its onUpdate, and runs what that starts. */
	static int bind() {
		// Alarms the service sets then fire on their own as the looper's clock passes them.
		ShadowAlarmManager.setAutoSchedule(true);
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(LeftBeforeAlarmWidget.class, R.layout.activity_main);
		// createWidget calls onUpdate, which only queues the service start, so the service is run
		// here.
		runStartedServices();
		return id;
	}

	/** Opens the widget's configuration screen as the launcher does. */
	static ConfigActive configure(int id) {
		return Robolectric.buildActivity(ConfigActive.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
	}

	/** Lets a second pass on the device's clock, so that the alarm falls due, then runs what it starts. */
	static void tick() {
		// The main looper is paused, so only this advance makes the service's one-second alarm
		// fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		runStartedServices();
	}

	@SuppressWarnings("unchecked")
	static void runStartedServices() {
		Intent intent;
		// The loop drains until the queue is empty, so a service started while another runs is
		// also run.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// Flags 0 and start id 1, as for a first start.
				Robolectric.buildService(service, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// A component naming an unknown class means the test setup is broken.
				throw new IllegalStateException(e);
			}
		}
	}

	/** The widget's visible texts, in order, as a user reads them. */
	static String shown(int id) {
		return texts(shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id), " ").trim();
	}

	/** The visible texts below view, in order, each followed by separator; a check box with its state. */
	static String texts(View view, String separator) {
		// A hidden view hides all its children too. The seconds set to GONE vanish this way.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		// This test must come before the TextView test, because a CheckBox is a TextView.
		if (view instanceof CheckBox)
			return ((CheckBox) view).getText() + (((CheckBox) view).isChecked() ? " [x]" : " [ ]") + separator;
		if (view instanceof TextView)
			return ((TextView) view).getText() + separator;
		String all = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				all += texts(((ViewGroup) view).getChildAt(i), separator);
		return all;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
