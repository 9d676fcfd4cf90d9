/*
 * Shows the advanced settings screen and backs up and restores the app's usage counters. On
 * creation it tints the action bar icon with colors stored in the "net" preferences, applies the
 * saved language, loads the preference XML and removes entries that the platform version or layout
 * direction can't use. saveBackup stages four counters from "net" in "nettemp" and writes that map
 * to today.dat, then writes "netdate" to date.dat. restoreBackup reads both files back through a
 * class-filtered stream. While the screen is resumed, it copies three display switches from the
 * screen's store into "net", and the bold-font switch can also restart SpeedMeterService.
 */
package com.talvovan.speed.meter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.provider.Settings.Secure;
import android.view.MenuItem;
import android.widget.Toast;

import com.talvovan.speed.meter.activation.ActivationChecker;
import com.talvovan.speed.meter.activation.DeviceIdentity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings("deprecation")
public class AdvancedPreferences extends PreferenceActivity  implements OnSharedPreferenceChangeListener{

	

	//this method converts a licensing error code to a user-friendly error message string
		public static String getErrorMessage(int errorCode) {
			// Codes not in the chain fall through to the generic text, so 42 gives "error
			// (code:42)".
			String message = "";
			if (errorCode == 1) {
				message = "If you have already purchased this app, please make sure that you are using the same Google account in the Play Store as the one used at the time of the app purchase.";
			} else if (errorCode == 257) {
				message = "error while contacting server. Please check your Internet connection or retry after a few minutes.";
			} else if (errorCode == -5) {
				message = "invalid response from Play Store. This error happens when Play Store is not installed on the device.";
			} else if (errorCode == -7) {
				message = "error:Time out. Please check your Internet connection. If you have disabled any Google Play service on your device, please enable it and then reboot the device.";
			} else if (errorCode == -12) {
				message = "error in Play Store. Please make sure that you have logged in with your Google account in the Play Store";
			} else if (errorCode == -99) {
				message = "error (code:0). Please exit and re-open the app.";
			} else if (errorCode == -94) {
				message = "error. Please uninstall and re-install the app.";
			} else {
				message = "error (code:" + errorCode + ")";
			}
			return message;
		}
	


	/**
	 * Writes both backup files into the directory path and returns true when both were written. On
	 * an IO failure it shows the failure toast and returns false. createNewFile does not create
	 * parent directories, so a missing directory ends in the IOException branch.
	 */
	@SuppressWarnings({ "unchecked" })
	boolean saveBackup(File path){
File today = new File(path,"today.dat");
File date = new File(path,"date.dat");
ObjectOutputStream backup = null;
try {
	today.createNewFile();
	date.createNewFile();
	backup = new ObjectOutputStream(new FileOutputStream(today));
	SharedPreferences nettime = getSharedPreferences("net", MODE_PRIVATE);
	
	// Only these four counters are copied into "nettemp", so today.dat holds them plus any other
	// keys already in "nettemp", not the whole "net" store.
	SharedPreferences nettimetemp = getSharedPreferences("nettemp", MODE_PRIVATE);
	Editor editors = nettimetemp.edit();
	editors.putFloat("today1", nettime.getFloat("today1", 0));
	editors.putFloat("today2", nettime.getFloat("today2", 0));
	editors.putFloat("received1", nettime.getFloat("received1", 0));
	editors.putFloat("received2", nettime.getFloat("received2", 0));
	editors.commit();
	
	// restoreBackup reads this map back from today.dat and puts it into "net".
	backup.writeObject(nettimetemp.getAll());
	backup.close();
	// Setting the stream to null after each close keeps the finally block from closing it again.
	backup = null;
	backup = new ObjectOutputStream(new FileOutputStream(date));
	SharedPreferences nettimedate = getSharedPreferences("netdate", MODE_PRIVATE);
	backup.writeObject(nettimedate.getAll());
	backup.close();
	backup = null;
	Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved) + path, Toast.LENGTH_LONG).show();
} catch (FileNotFoundException e) {
	Toast.makeText(getApplicationContext(), getResources().getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
	e.printStackTrace();
	return false;
	
} catch (IOException e) {
	
	Toast.makeText(getApplicationContext(), getResources().getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
	e.printStackTrace();
	return false;
} finally{
	// The stream is still live here only when a write failed part way; flush and close are tried
	// and their errors are only logged.
	if(backup != null){
		try {
			try { backup.flush(); } finally { backup.close(); }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
		return true;
	}

	/**
	 * Opens a file as an object stream that resolves only the listed map, set and boxed value
	 * classes. Any other class in the stream fails the read with InvalidClassException, which is
	 * an IOException.
	 */
	private static ObjectInputStream openBackup(File file) throws IOException {
		final FileInputStream in = new FileInputStream(file);
		try {
			return new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!Arrays.asList("java.util.HashMap", "java.util.HashSet", "java.lang.Number",
							"java.lang.Boolean", "java.lang.Float", "java.lang.Integer",
							"java.lang.Long", "java.lang.String").contains(name)) {
						throw new InvalidClassException(name, "Unexpected class in backup");
					}
					return super.resolveClass(desc);
				}
			};
		} catch (IOException e) {
			// An empty or cut-off file fails on its header: the file is closed before the error goes on.
			in.close();
			throw e;
		}
	}

	/**
	 * Returns true only when both files were read and both editors committed. Each failure kind
	 * shows its own toast and returns false.
	 */
	@SuppressWarnings("unchecked")
	final boolean restoreBackup(File path){
		File today = new File(path,"today.dat");
		File date = new File(path,"date.dat");
		
		ObjectInputStream backup = null;
		
		
		// Both files are read before "net" and "netdate" are committed, so a missing or unreadable
		// file leaves both as they were.
		try {
			backup = openBackup(today);
			SharedPreferences nettime = getSharedPreferences("net", MODE_PRIVATE);
			Editor editor = nettime.edit();
			// Values whose type the chain below does not handle, such as a set, are skipped
			// without error.
			Map<String, ?> entries = (Map<String, ?>) backup.readObject();
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey();
				if (v instanceof Boolean)
					editor.putBoolean(key, ((Boolean) v).booleanValue());
				else if (v instanceof Float)
					editor.putFloat(key, ((Float) v).floatValue());
				
				else if (v instanceof Integer)
					editor.putInt(key, ((Integer) v).intValue());
				else if (v instanceof Long)
					editor.putLong(key, ((Long) v).longValue());
				else if (v instanceof String)
					editor.putString(key, ((String) v));
			}
			backup.close();
			backup = null;
			backup = openBackup(date);
			SharedPreferences nettimedate = getSharedPreferences("netdate", MODE_PRIVATE);
			Editor editor1 = nettimedate.edit();
			// Unlike "net", which keeps any keys the backup lacks, "netdate" is cleared, so after
			// the commit it holds exactly the backed-up entries.
			editor1.clear();
			Map<String, ?> entries1 = (Map<String, ?>) backup.readObject();
			for (Map.Entry<String, ?> entry : entries1.entrySet()) {
				Object v = entry.getValue();
				String key = entry.getKey();
				if (v instanceof Boolean)
					editor1.putBoolean(key, ((Boolean) v).booleanValue());
				else if (v instanceof Float)
					editor1.putFloat(key, ((Float) v).floatValue());
				 
				else if (v instanceof Integer)
					editor1.putInt(key, ((Integer) v).intValue());
				else if (v instanceof Long)
					editor1.putLong(key, ((Long) v).longValue());
				else if (v instanceof String)
					editor1.putString(key, ((String) v));
			}
			editor.commit();
			editor1.commit();
		backup.close();
		backup = null;
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.restored), Toast.LENGTH_LONG).show();
		
		} catch (FileNotFoundException e) {
			// A missing file throws FileNotFoundException, which is caught before its superclass
			// IOException, so it gets the message naming the expected folder instead of the
			// generic read error.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.restore_failed)+ "sdcard/Internet Speed Meter", Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.restore_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.malformed_backup), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} finally{
			if(backup != null){
				try {
					backup.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return true;
	}
	

	@Override
    @SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
    
		super.onCreate(savedInstanceState);
		SharedPreferences nettime = getSharedPreferences("net", MODE_PRIVATE);
		
		// decodeResource may return an immutable bitmap, so the tint below edits a mutable
		// ARGB_8888 copy.
		Bitmap changed_icon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_settings)
                    .copy(Bitmap.Config.ARGB_8888, true);
		// The cast applies before the subtraction, so the default 50 gives 50 - 213 = -163, and a
		// stored 50.7 also gives -163.
		int hue = (int) nettime.getFloat("global_hue", 50) - 213;
		float saturation = nettime.getFloat("header_saturation", 1.0f);
		float value = nettime.getFloat("header_value", 1.0f);
		// tints the icon bitmap in place
		Main.tintBitmap(changed_icon, hue, saturation, value, changed_icon.getWidth(), changed_icon.getHeight());
		
		// The action bar icon and up arrow are set only from API 14 on; older versions keep the
		// default icon.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		BitmapDrawable background = new BitmapDrawable(getResources(), changed_icon);
		getActionBar().setIcon(background);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		
	
		 
		
		
		// "default" uses the device locale, and the five listed codes become a language plus a
		// region. Any other value is used as a bare language code, so "de" gives new Locale("de").
		final String locale_name = nettime.getString("language", "default");
		
		
		 Configuration config = getResources().getConfiguration();
		 
		 if(locale_name.equals("default")){
		 
			 config.locale = Locale.getDefault();
		 }
		 
		 else if(locale_name.equals("pt_BR")){
			 
			 config.locale = new Locale("pt" , "BR");
		 }
		 
		 else if(locale_name.equals("zh_CN")){
			 
			 config.locale = new Locale("zh" , "CN");
		 }
		 
		 else if(locale_name.equals("zh_TW")){
			 
			 config.locale = new Locale("zh" , "TW");
		 }
		 else if(locale_name.equals("sr_ZZ")){
			 
			 config.locale = new Locale("sr" , "ZZ");
		 }
		 
		 else{
			 
			 config.locale = new Locale(locale_name);
		 }
		 
		 // The configuration is updated before addPreferencesFromResource, so the inflated
		 // preference titles resolve in the chosen locale.
		 getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		 
		 
		
		addPreferencesFromResource(R.xml.advanced_preferences);
		PreferenceGroup storageSettings = (PreferenceGroup) findPreference("pref_key_storage_settings");
		// The bold-font switch is dropped on Lollipop and later and in right-to-left locales.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || SpeedMeterService.isRtlLocale(this)){
			storageSettings.removePreference(findPreference("show_bold_font"));
		}
		findPreference("startingDay").setOnPreferenceClickListener(new StartingDayClickListener(this,this));
		findPreference("change_interface").setOnPreferenceClickListener(new InterfaceChangeClickListener(this,this,nettime));
		findPreference("Debug").setOnPreferenceClickListener(new DebugClickListener(this));
		// Backup and restore are offered only from KitKat on. Below it the entry is removed and
		// gets no listener.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
		{
			storageSettings.removePreference(findPreference("Backup_Restore"));
		}
		else{
			findPreference("Backup_Restore").setOnPreferenceClickListener(new BackupRestoreClickListener(this,this));
			
		}
		findPreference("Send_prefernces").setOnPreferenceClickListener(new SendPreferencesClickListener(this,this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back to Preferences. FLAG_ACTIVITY_CLEAR_TOP reuses an instance
        // already in the back stack and finishes the activities above it, this one included.
        switch (item.getItemId()) {
        //respond to menu item selection
        case android.R.id.home:
        Intent i=new Intent(this,Preferences.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        
			return true;
			
       
     
        default:
        return super.onOptionsItemSelected(item);
        }
        }

	@Override
	protected void onPause(){
		super.onPause();
		// The listener is active only between onResume and onPause, so changes made while the
		// screen is hidden are not copied into "net".
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key){
		// Each watched switch is copied from the screen's store into "net" with commit, and a
		// missing value counts as true. Keys other than these three are ignored.
		SharedPreferences nettime = getSharedPreferences("net", MODE_PRIVATE);
		if(key.equals("show_ip_address")){
			if(sharedpreferences.getBoolean("show_ip_address" , true)){
				nettime.edit().putBoolean("show_ip_address",true).commit();
			}
			else{
				nettime.edit().putBoolean("show_ip_address",false).commit();
			}
		}
		
		
		else if(key.equals("show_bold_font")){
			if(sharedpreferences.getBoolean("show_bold_font" , true)){
				nettime.edit().putBoolean("show_bold_font",true).commit();
			}
			else{
				nettime.edit().putBoolean("show_bold_font",false).commit();
			}
			
			// The service is restarted for the bold-font switch only when stopServiceAndExit is
			// false, a network is active or auto start/stop is off, and the activation string read
			// here equals the expected resource value.
			ActivationChecker lc2 = new ActivationChecker(getSharedPreferences(getResources().getString(R.string.shared_prefs_name),MODE_PRIVATE), new DeviceIdentity(
					Main.salt, getPackageName(), Secure.getString(getContentResolver(), Secure.ANDROID_ID)));
			String encode = lc2.getString(getResources().getString(R.string.prefdone1), getResources().getString(R.string.prefdone2));
			
			ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
			boolean autostarton = nettime.getBoolean("AutoStartStop", true);
			if(!nettime.getBoolean("stopServiceAndExit", false)){
				if(connec.getActiveNetworkInfo() != null || !autostarton){
				
				if(encode.equals(getResources().getString(R.string.prefdone3))){
					
					// Stopping before starting makes the service get created again instead of only
					// receiving another start call.
					getApplicationContext().stopService(new Intent(getApplicationContext(), SpeedMeterService.class));
					getApplicationContext().startService(new Intent(getApplicationContext(), SpeedMeterService.class));
				}
		}
		}
}
		
		else if(key.equals("show_network_type")){
			if(sharedpreferences.getBoolean("show_network_type" , true)){
				nettime.edit().putBoolean("show_network_type",true).commit();
			}
			else{
				nettime.edit().putBoolean("show_network_type",false).commit();
			}
		}
	
	}
	 public void jasi2169teamuret(){}
}
