package com.fenrara.leftbeforealarm;

import org.junit.Test;
import org.junit.runner.RunWith;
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
		// Without -Dalarm, an empty string is written as the alarm text.
		WidgetHost.setNextAlarm(System.getProperty("alarm", ""));
		int id = WidgetHost.bind();
		ConfigActive screen = WidgetHost.configure(id);
		System.out.println(("Configuration screen:\n  " + WidgetHost.texts(screen.findViewById(android.R.id.content), "\n  ")).trim());
		for (int tick = 0; tick < 5; tick++) {
			WidgetHost.tick();
			System.out.println("Widget: " + WidgetHost.shown(id));
			// The sleep only paces the printout; tick advances the device's clock by itself.
			Thread.sleep(1000);
		}
	}
}
