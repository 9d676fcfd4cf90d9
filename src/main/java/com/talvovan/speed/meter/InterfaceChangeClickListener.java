package com.talvovan.speed.meter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;

import java.io.File;
import java.util.Arrays;

/**
 * The change_interface preference: counts mobile data either through Android's counters with the
 * service's own detection (first choice) or from one interface of /sys/class/net (-10 with
 * custom_mob_iface, per-app figures from the kernel's uid counters).
 */
@SuppressWarnings("deprecation")
public class InterfaceChangeClickListener implements Preference.OnPreferenceClickListener {

	private final Context context;
	private final AdvancedPreferences activity;
	private final SharedPreferences nettime;

	public InterfaceChangeClickListener(Context context, AdvancedPreferences activity, SharedPreferences nettime) {
		this.context = context;
		this.activity = activity;
		this.nettime = nettime;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String[] found = new File("/sys/class/net/").list();
		if (found == null) found = new String[0];
		final String[] choices = new String[found.length + 1];
		choices[0] = context.getString(R.string.auto_detect);
		System.arraycopy(found, 0, choices, 1, found.length);
		int checked = 0;
		if (nettime.getInt("mob_interface", 0) == -10)
			checked = Arrays.asList(choices).indexOf(nettime.getString("custom_mob_iface", "n"));

		new AlertDialog.Builder(activity).setTitle(preference.getTitle())
		.setSingleChoiceItems(choices, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Usage so far is committed under the old counters before received1 is re-based on
				// the new ones, as the service does when it switches.
				short old = (short) nettime.getInt("mob_interface", 0);
				float used = TrafficStats1.getTotalBytesForType(old) - nettime.getFloat("received1", TrafficStats1.getTotalBytesForType(old));
				if (used < 0f) used = 0f;
				SharedPreferences.Editor editor = nettime.edit().putFloat("today1", nettime.getFloat("today1", 0f) + used).putInt("wifi_interface", 0);
				short chosen = 0;
				if (which == 0) {
					editor.putInt("uid_interface", 1).remove("custom_mob_iface");
				} else {
					chosen = -10;
					TrafficStats1.mobileIface = choices[which];
					editor.putInt("uid_interface", 2).putString("custom_mob_iface", choices[which]);
				}
				editor.putInt("mob_interface", chosen).putFloat("received1", TrafficStats1.getTotalBytesForType(chosen)).commit();
				dialog.dismiss();
			}
		}).show();
		return true;
	}
}
