/*
 * Checks the widget's countdown under Robolectric. A test writes the next-alarm text as the system
 * would, binds a widget through WidgetHost and reads the widget's visible texts in the form "H h :
 * M m : S s". It then compares that with the real time left. The helpers alarmText and tomorrow
 * are also used by ConfigActiveTest.
 */
package com.fenrara.leftbeforealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/** The next alarm as the system writes it, e.g. "Mon 7:00" or, on a 12-hour phone, "Mon 7:00 PM". */
	static String alarmText(Calendar alarm, String pattern) {
		// The pattern is formatted in the default locale and time zone, which is how the countdown
		// code reads it back.
		return new SimpleDateFormat(pattern).format(alarm.getTime());
	}

	static String tomorrow() {
		Calendar alarm = Calendar.getInstance();
		alarm.add(Calendar.DAY_OF_YEAR, 1);
		// Gives the current time a day later, so the alarm is about 24 hours away.
		return alarmText(alarm, "EE H:mm");
	}

	/** Sets an alarm daysOn days from today at hour:minute, written by pattern, binds a widget and checks its countdown. */
	private void assertCountsDownTo(String pattern, int daysOn, int hour, int minute) {
		Calendar alarm = Calendar.getInstance();
		alarm.add(Calendar.DAY_OF_YEAR, daysOn);
		alarm.set(Calendar.HOUR_OF_DAY, hour);
		alarm.set(Calendar.MINUTE, minute);
		// The text carries only hours and minutes, so the expected instant falls on a whole
		// minute.
		alarm.set(Calendar.SECOND, 0);
		alarm.set(Calendar.MILLISECOND, 0);
		WidgetHost.setNextAlarm(alarmText(alarm, pattern));
		// Reading the clock before and after bind brackets the moment the countdown was drawn.
		long before = System.currentTimeMillis();
		int id = WidgetHost.bind();
		long after = System.currentTimeMillis();
		String[] shown = WidgetHost.shown(id).split(" ");
		// For "2 h : 3 m : 4 s" the tokens in positions 1, 2, 4, 5 and 7 are the units and
		// separators.
		assertEquals("h : m : s", shown[1] + " " + shown[2] + " " + shown[4] + " " + shown[5] + " " + shown[7]);
		// For example, 2 h, 3 m and 4 s make 7200 + 180 + 4 = 7384 seconds.
		long left = Long.parseLong(shown[0]) * 3600 + Long.parseLong(shown[3]) * 60 + Long.parseLong(shown[6]);
		// Integer division floors each bound, so the count drawn at any moment inside bind falls
		// between them.
		assertTrue(left + " s left", (alarm.getTimeInMillis() - after) / 1000 <= left && left <= (alarm.getTimeInMillis() - before) / 1000);
	}

	@Test
	public void countsDownToTheNextAlarmIncludingTheTwelveOClockHourAndTwelveHourTexts() {
		// Two days on at 12:30 checks hour 12 in 24-hour text.
		assertCountsDownTo("EE H:mm", 2, 12, 30);
		// 19:30 is written "7:30 PM", which checks the 12-hour form.
		assertCountsDownTo("EE h:mm a", 2, 19, 30);
	}

	@Test
	public void alarmDayEarlierInTheWeekCountsSevenDaysOn() {
		// The code's week begins on Saturday, so nothing comes before a Saturday: count from a zone
		// where today is another day, towards Saturday.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"));
		// GMT+14 is 26 hours ahead of GMT-12, so if it is Saturday in one zone it is Sunday or
		// Monday in the other.
		if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"));
		// If today is Tuesday (3), the alarm is 7 - 3 = 4 days on, at 0:05.
		assertCountsDownTo("EE H:mm", Calendar.SATURDAY - Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 0, 5);
		// Today's day name at an hour already past: a week on.
		assertCountsDownTo("EE H:mm", 7, 0, 0);
	}

	@Test
	public void noAlarmShowsOnlyTheNoAlarmsText() {
		// With no alarm text set, the no-alarms string is the only visible text.
		assertEquals(WidgetHost.app().getString(R.string.no_alarms), WidgetHost.shown(WidgetHost.bind()));
	}

	@Test
	public void unknownDayNameCountsNothingAndKeepsTicking() {
		WidgetHost.setNextAlarm("Xyz 7:00");
		int id = WidgetHost.bind();
		assertEquals("", WidgetHost.shown(id));
		// Even with nothing to count, the next one-second alarm is still scheduled.
		assertNotNull(shadowOf((AlarmManager) WidgetHost.app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void theOneSecondAlarmRedrawsTheWidget() {
		// The widget is bound before any alarm exists, so only the tick's redraw can show the
		// countdown.
		int id = WidgetHost.bind();
		WidgetHost.setNextAlarm(tomorrow());
		WidgetHost.tick();
		assertTrue(WidgetHost.shown(id).matches("\\d+ h : \\d+ m : \\d+ s"));
	}

	@Test
	public void looksComeFromTheSavedSettings() {
		WidgetHost.setNextAlarm(tomorrow());
		WidgetHost.app().getSharedPreferences(ConfigActive.WIDGET_PREF, Context.MODE_PRIVATE).edit()
				.putFloat(ConfigActive.TEXT_SIZE, 40).putBoolean(ConfigActive.SEC_ENABLE, false)
				.putBoolean(ConfigActive.ENABLE_SIDEBAR, false).putInt(ConfigActive.ALPHA_BACKGROUND, 5)
				.putInt(ConfigActive.WIDGET_COLOR, 0xFF123456).putInt(ConfigActive.TEXT_COLOR, 0xFFABCDEF).commit();
		View widget = shadowOf(AppWidgetManager.getInstance(WidgetHost.app())).getViewFor(WidgetHost.bind());
		TextView hours = widget.findViewById(R.id.dataClock);
		assertEquals(40f, hours.getTextSize(), 0);
		// At text size 40, the separator dots are drawn at 28.
		assertEquals(28f, ((TextView) widget.findViewById(R.id.dots1)).getTextSize(), 0);
		assertEquals(0xFFABCDEF, hours.getCurrentTextColor());
		// An opacity of 5 becomes the alpha byte 0x0C (12, about 5% of 255) over the saved
		// colour's RGB.
		assertEquals(0x0C123456, ((ColorDrawable) widget.getBackground()).getColor());
		assertEquals(View.GONE, widget.findViewById(R.id.dataSeconds).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.sidebar).getVisibility());
	}
}
