/*
 * Draws the widget: the time left until the next system alarm as hours, minutes and seconds,
 * styled from ConfigActive's preferences. onStart calls getAlarmTime to fill the three time
 * strings, applies colors built by getAlphaColor plus sizes and visibility, and schedules a
 * broadcast one second later that MainAlarmReceiver turns into another start. The finished views
 * go to every instance of LeftBeforeAlarmWidget. When no countdown can be computed, timeHour stays
 * empty and only the minutes view is shown.
 */
package com.fenrara.leftbeforealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UpdateService extends Service {


	/**
	 * Filled by getAlarmTime and read by onStart: two-digit strings, or all empty, except that
	 * timeMin may hold the no-alarm message.
	 */
	private String timeHour,timeMin,timeSec;
	AlarmManager alarms;
	PendingIntent alarmIntent;

	public IBinder onBind(Intent intent) {	
		return null;
	}

	/**
	 * Runs on every startService call, including each one-second refresh.
	 */
	public void onStart(Intent intent, int startId) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences(ConfigActive.WIDGET_PREF, MODE_PRIVATE);
		RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.activity_main);

		// These defaults match ConfigActive's, so unsaved settings render the same way.
		float textSize = sp.getFloat(ConfigActive.TEXT_SIZE, 32);
		boolean secEnable = sp.getBoolean(ConfigActive.SEC_ENABLE, true);

		getAlarmTime(getApplicationContext());
		updateViews.setTextViewText(R.id.dataClock, timeHour);
		updateViews.setTextViewText(R.id.dataMinuts, timeMin);
		updateViews.setTextViewText(R.id.dataSeconds, timeSec);
		// The stored opacity percentage and color become a "#AARRGGBB" string; for example 100%
		// gives the alpha byte "FF".
		updateViews.setInt(R.id.widget, "setBackgroundColor", Color.parseColor(getAlphaColor(sp.getInt(ConfigActive.ALPHA_BACKGROUND, 100), sp.getInt(ConfigActive.WIDGET_COLOR, Color.parseColor("#1fbba6")))));
		// Digits use full opacity, the dots 80% and the unit letters 90%; 80 gives 204 ("CC") and
		// 90 gives 229.5, truncated to 229 ("E5").
		int colorTextClock = Color.parseColor(getAlphaColor(100, sp.getInt(ConfigActive.TEXT_COLOR, Color.WHITE)));
		updateViews.setInt(R.id.dataSeconds, "setTextColor", colorTextClock);
		updateViews.setInt(R.id.dataClock, "setTextColor", colorTextClock);
		updateViews.setInt(R.id.dataMinuts, "setTextColor", colorTextClock);
		colorTextClock = Color.parseColor(getAlphaColor(80, sp.getInt(ConfigActive.TEXT_COLOR, Color.WHITE)));
		updateViews.setInt(R.id.dots1, "setTextColor", colorTextClock);
		updateViews.setInt(R.id.dots2, "setTextColor", colorTextClock);
		colorTextClock = Color.parseColor(getAlphaColor(90, sp.getInt(ConfigActive.TEXT_COLOR, Color.WHITE)));
		updateViews.setInt(R.id.h, "setTextColor", colorTextClock);
		updateViews.setInt(R.id.m, "setTextColor", colorTextClock);
		updateViews.setInt(R.id.s, "setTextColor", colorTextClock);

		// Both states are set explicitly because each update replaces the whole widget view.
		if(!sp.getBoolean(ConfigActive.ENABLE_SIDEBAR, true))
			updateViews.setViewVisibility(R.id.sidebar, View.GONE);
		else
			updateViews.setViewVisibility(R.id.sidebar, View.VISIBLE);


		// timeHour holds the empty string set by getAlarmTime when no countdown was produced.
		if(timeHour != ""){
			updateViews.setFloat(R.id.dataMinuts, "setTextSize", textSize);
			updateViews.setFloat(R.id.dataClock, "setTextSize", textSize);
			updateViews.setFloat(R.id.dataSeconds, "setTextSize", textSize);
			// The dots are drawn 12 units smaller than the digits: the default 32 gives 20.
			updateViews.setFloat(R.id.dots1, "setTextSize", textSize - 12);
			updateViews.setFloat(R.id.dots2, "setTextSize", textSize - 12);
			updateViews.setViewVisibility(R.id.dataClock, View.VISIBLE);
			updateViews.setViewVisibility(R.id.dataSeconds, View.VISIBLE);

			// With seconds off, the seconds digits, the second separator and the "s" label are all
			// hidden.
			if(!secEnable){
				updateViews.setViewVisibility(R.id.dataSeconds, View.GONE);
				updateViews.setViewVisibility(R.id.dots2, View.GONE);
				updateViews.setViewVisibility(R.id.s, View.GONE);
			}
			else{
				updateViews.setViewVisibility(R.id.dots2, View.VISIBLE);
				updateViews.setViewVisibility(R.id.s, View.VISIBLE);
			}



			updateViews.setViewVisibility(R.id.dots1, View.VISIBLE);
			updateViews.setViewVisibility(R.id.h, View.VISIBLE);
			updateViews.setViewVisibility(R.id.m, View.VISIBLE);
		}
		else{
			// Fallback layout: the minutes view alone, at size 24, shows the no-alarm message or
			// nothing.
			updateViews.setFloat(R.id.dataMinuts, "setTextSize", 24);
			updateViews.setViewVisibility(R.id.dataClock, View.GONE);
			updateViews.setViewVisibility(R.id.dataSeconds, View.GONE);
			updateViews.setViewVisibility(R.id.dots1, View.GONE);
			updateViews.setViewVisibility(R.id.dots2, View.GONE);

			updateViews.setViewVisibility(R.id.h, View.GONE);
			updateViews.setViewVisibility(R.id.m, View.GONE);
			updateViews.setViewVisibility(R.id.s, View.GONE);
		}
		// schedule the next refresh in one second
		alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intentToFire = new Intent(MainAlarmReceiver.ACTION_REFRESH_MAIN_ALARM);
		// The same action and request code 0 give an equal PendingIntent each time, so set()
		// replaces the pending alarm rather than adding another.
		alarmIntent = PendingIntent.getBroadcast(this, 0, intentToFire, 0);
		long timeToRefresh = SystemClock.elapsedRealtime() + 1000;
		// Fires 1000 ms from now by the elapsed-time clock and wakes the device if it is asleep.
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToRefresh, alarmIntent);

		// Updating by ComponentName applies these views to every widget instance of that provider.
		ComponentName thisWidget = new ComponentName(this, LeftBeforeAlarmWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		try{
			manager.updateAppWidget(thisWidget, updateViews);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Parses the system's formatted next alarm, a day name then a time such as "Mon 07:30" or "Mon
	 * 7:30 AM", into the time remaining and stores it in the three fields. Any failure leaves the
	 * fields empty.
	 */
	public void getAlarmTime(Context context){
		DateFormatSymbols dfs = new DateFormatSymbols();
		Map<String,Integer> daysToNumbers = new HashMap<String,Integer>();
		// getShortWeekdays uses the Calendar indexes, 1 for Sunday through 7 for Saturday. The map
		// numbers the days Saturday=1 through Friday=7 in week order, so only differences between
		// them matter.
		String[] weekdays = dfs.getShortWeekdays();
		daysToNumbers.put(weekdays[2],3); //Mon -> 3
		daysToNumbers.put(weekdays[3],4); //Tue -> 4
		daysToNumbers.put(weekdays[4],5); //Wed -> 5
		daysToNumbers.put(weekdays[5],6); //Thu -> 6
		daysToNumbers.put(weekdays[6],7); //Fri -> 7
		daysToNumbers.put(weekdays[7],1); //Sat -> 1
		daysToNumbers.put(weekdays[1],2); //Sun -> 2
		String theNextAlarm = Settings.System.getString(context.getContentResolver(),Settings.System.NEXT_ALARM_FORMATTED);
		// Cleared first so that a failed parse leaves them empty.
		timeMin = ""; timeHour = ""; timeSec = "";
		if(theNextAlarm != null && !"".equals(theNextAlarm)){
			String nextAlarmDay = theNextAlarm.split(" ")[0];
			try
			{
				// A day name that is not in the map fails here, like any text that does not parse.
				int alarmDay = daysToNumbers.get(nextAlarmDay);
				Date date = new Date();
				// "EE" gives the short day name in the default locale, the same locale the map
				// keys come from.
				String currentDay = new SimpleDateFormat("EE",Locale.getDefault()).format(date);
				int currentDD = daysToNumbers.get(currentDay);
				// Example: alarm on Mon (3) and today Fri (7) give 3 - 7 = -4, and adding 7 gives
				// 3 days ahead.
				int daysRemaining = alarmDay - currentDD;
				if(daysRemaining<0){ // alarm day falls in the next week
					daysRemaining += 7;
				}

				Calendar calendar = Calendar.getInstance();
				Calendar currentCal = Calendar.getInstance();
				// Today's date as year-month-day without zero padding; the month is +1 because
				// Calendar months start at 0.
				String calToString = currentCal.get(Calendar.YEAR) + "-" + (currentCal.get(Calendar.MONTH)+1) + "-" + currentCal.get(Calendar.DAY_OF_MONTH);
				// "HH" is the 0 to 23 hour field, as the 24-hour alarm text gives it; a 12-hour text
				// ends in its AM/PM marker, read by "h:mm a".
				SimpleDateFormat df = new SimpleDateFormat(theNextAlarm.split(" ").length > 2 ? "yyyy-MM-d h:mm a" : "yyyy-MM-d HH:mm");
				// The substring starts at the first space, so "Mon 07:30" yields " 07:30", and
				// that space separates the date from the time in the pattern.
				Date d = df.parse(calToString + theNextAlarm.substring(theNextAlarm.indexOf(" ")));
				currentCal.setTime(d);
				// Moves the parsed alarm time onto the alarm's weekday.
				currentCal.add(Calendar.DAY_OF_YEAR, daysRemaining);		
				// Today's day name at an hour already past is the same day next week.
				if(currentCal.before(calendar))
					currentCal.add(Calendar.DAY_OF_YEAR, 7);

				// difference in milliseconds split into hours, minutes and seconds
				long diffTemp = currentCal.getTimeInMillis() - calendar.getTimeInMillis();
				long hours = diffTemp / (60 * 60 * 1000);
				diffTemp -= hours * (60 * 60 * 1000);
				long minutes = diffTemp / (60 * 1000);
				diffTemp -= minutes * (60 * 1000);
				long sec = diffTemp / 1000;

				// Pads to two digits; hours above 99 keep all their digits, and 3 days ahead shows
				// as 72.
				if(hours > 9)
					timeHour = String.valueOf(hours);
				else
					timeHour = "0" + String.valueOf(hours);

				if(minutes > 9)
					timeMin = String.valueOf(minutes);
				else
					timeMin = "0" + String.valueOf(minutes);
				if(sec > 9)
					timeSec = String.valueOf(sec);
				else
					timeSec = "0" + String.valueOf(sec);
			} catch (Exception e) {
			}
		}
		else{
			// Only timeMin gets the message; timeHour stays empty, so onStart shows the minutes
			// view alone.
			timeMin = getResources().getString(R.string.no_alarms);
		}
	}

	/**
	 * Turns an opacity percentage and a color into "#AARRGGBB". The percentage scales to 0 to 255
	 * and is truncated: 100 gives "FF", and 50 gives 127.5, so 127 ("7F").
	 */
	private String getAlphaColor(int alpha, int color){

		String hexColor;
		double alphaVar = alpha * 0.01 * 255;
		hexColor = Integer.toHexString((int) alphaVar);
		hexColor = hexColor.toUpperCase();
		// Percentages below 7 scale below 16, a single hex digit; 6 gives 15 ("F"), padded to
		// "0F". At 7 the value is 17, already two digits ("11").
		if(alpha<7)
			hexColor = "0" + hexColor;
		// Masking drops the color's own alpha byte, so only the percentage sets the opacity.
		hexColor = "#"+hexColor+String.format("%06X", (0xFFFFFF & color));
		return hexColor;
	}
}
