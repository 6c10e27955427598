/*
 * Schedules and cancels one-shot alarms that start ReminderService for a PdfObject five minutes
 * before it begins. The alarm time is the start date from appState.getCL(), plus the object's
 * scheme detail in days and its start hour and minute. Both methods build the PendingIntent with
 * the same service class and request code (the object's id), so removeReminder matches what
 * addReminderPdf registered.
 */
package com.aldadex.kardvask.objects.reminderService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.aldadex.kardvask.global.Global;
import com.aldadex.kardvask.objects.PdfObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class Helper {

	public static void addReminderPdf(Global appState, PdfObject pdf) {
		String dayName = appState.getCL().getStartDate();
		Date date;

		try {
			// The start date must be in yyyy-MM-dd form; otherwise the ParseException below is
			// caught and no alarm is set.
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dayName);
			LocalDateTime d1 = new LocalDateTime (date);
			d1 = d1.plusDays(pdf.getSchemeDetail());
			d1 = d1.plusHours(pdf.getStartHour());
			// A start minute below 5 gives a negative offset that rolls back an hour: day offset
			// 1, 10:03 becomes 09:58 the next day.
			d1 = d1.plusMinutes(pdf.getStartMinute()-5); //5 Min in advance

			DateTime d2 = new DateTime(d1.getYear(), d1.getMonthOfYear(), d1.getDayOfMonth(), 
					d1.getHourOfDay(), d1.getMinuteOfHour());

			// Reminders whose time has already passed are skipped, not fired late.
			if(!d2.isBeforeNow()) { //Later than current time
				long when = d2.getMillis();

				AlarmManager am=(AlarmManager)appState.getSystemService(Context.ALARM_SERVICE);
				Intent i=new Intent(appState, ReminderService.class);
				i.putExtra(ReminderService.ID, pdf.getId());
				i.putExtra(ReminderService.TITLE, pdf.getTitle());
				i.putExtra(ReminderService.CONTENT, pdf.getTime());
				
				
				// With flags 0, an existing matching PendingIntent for this id is reused, so its
				// extras keep their first values.
				PendingIntent pi=PendingIntent.getService(appState, pdf.getId(),  i, 0);

				am.set(AlarmManager.RTC, when, pi);
			}

		} catch (ParseException e) {
			e.printStackTrace(); 
		}
	}

	public static void removeReminder(Global appState, PdfObject pdf) {
		Intent intent = new Intent(appState, ReminderService.class);
		intent.putExtra(ReminderService.ID, pdf.getId());
		intent.putExtra(ReminderService.TITLE, pdf.getTitle());
		intent.putExtra(ReminderService.CONTENT, pdf.getTime());
		PendingIntent sender = PendingIntent.getService(appState, pdf.getId(), intent, 0);

		AlarmManager am = (AlarmManager) appState.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		sender.cancel();		
	}
}
