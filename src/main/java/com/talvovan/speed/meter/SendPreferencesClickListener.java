/*
 * A click builds an ACTION_SEND text intent. Its subject is the app name and its body is the map
 * text of every "net" preference, for example {startingDay=1, ServiceRunning=true}. The activity
 * then opens a chooser titled with the preference's title, and returning true marks the click as
 * handled.
 */
package com.talvovan.speed.meter;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

/**
 * The Send_prefernces preference: shares the "net" settings as text.
 */
@SuppressWarnings("deprecation")
public class SendPreferencesClickListener implements Preference.OnPreferenceClickListener {

	private final Context context;
	private final AdvancedPreferences activity;

	public SendPreferencesClickListener(Context context, AdvancedPreferences activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, context.getSharedPreferences("net", Context.MODE_PRIVATE).getAll().toString());
		activity.startActivity(Intent.createChooser(send, preference.getTitle()));
		return true;
	}
}
