/*
 * A click opens a DatePickerDialog on the activity, set to today's year and month and to the
 * stored startingDay (default 1). Choosing a date writes the picked day and month into the "net"
 * preferences synchronously with commit(); the year is not stored.
 */
package com.talvovan.speed.meter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * The startingDay preference: picks the first day of the billing cycle. PermanentBroadcast reads
 * startingDay and startingMonth on the next date change and moves the cycle from there.
 */
@SuppressWarnings("deprecation")
public class StartingDayClickListener implements Preference.OnPreferenceClickListener {

	private final Context context;
	private final AdvancedPreferences activity;

	public StartingDayClickListener(Context context, AdvancedPreferences activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final SharedPreferences nettime = context.getSharedPreferences("net", Context.MODE_PRIVATE);
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker gives the month zero-based, so March is stored as 2; cancelling the
				// dialog writes nothing.
				nettime.edit().putInt("startingDay", day).putInt("startingMonth", month).commit();
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), nettime.getInt("startingDay", 1)).show();
		return true;
	}
}
