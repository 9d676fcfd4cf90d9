package com.talvovan.speed.meter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.Preference;

import java.io.File;

/**
 * The Backup_Restore preference: backs the usage up to, or restores it from, the folder
 * "Internet Speed Meter" on the external storage.
 */
@SuppressWarnings("deprecation")
public class BackupRestoreClickListener implements Preference.OnPreferenceClickListener {

	private final AdvancedPreferences activity;

	public BackupRestoreClickListener(Context context, AdvancedPreferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		final File folder = new File(Environment.getExternalStorageDirectory(), "Internet Speed Meter");
		new AlertDialog.Builder(activity).setTitle(preference.getTitle())
		.setPositiveButton(R.string.backup, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				folder.mkdirs();
				activity.saveBackup(folder);
			}
		})
		.setNegativeButton(R.string.restore, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.restoreBackup(folder);
			}
		}).show();
		return true;
	}
}
