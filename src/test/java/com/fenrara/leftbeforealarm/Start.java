package com.fenrara.leftbeforealarm;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a phone would, with Robolectric as the phone: mvn -q test -Dtest=Start
 * -Dalarm="Mon 7:00" (no alarm given: none set). Prints the configuration screen, then the
 * widget once a second.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws InterruptedException {
		Settings.System.putString(WidgetHost.app().getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, System.getProperty("alarm", ""));
		int id = WidgetHost.bind();
		ConfigActive screen = Robolectric.buildActivity(ConfigActive.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		System.out.println("Configuration screen:");
		print((ViewGroup) screen.findViewById(android.R.id.content));
		for (int tick = 0; tick < 5; tick++) {
			WidgetHost.tick();
			System.out.println("Widget: " + WidgetHost.shown(id));
			Thread.sleep(1000);
		}
	}

	private static void print(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View view = group.getChildAt(i);
			if (view instanceof ViewGroup)
				print((ViewGroup) view);
			else if (view instanceof TextView)
				System.out.println("  " + ((TextView) view).getText() + (view instanceof android.widget.CheckBox ? (((android.widget.CheckBox) view).isChecked() ? " [x]" : " [ ]") : ""));
		}
	}
}
