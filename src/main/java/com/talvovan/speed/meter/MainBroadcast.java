/*
 * Starts or stops SpeedMeterService each time this receiver fires, based on whether any network is
 * active, the AutoStartStop preference and the activation status. With no network and
 * AutoStartStop on (its default), the service is stopped and its signal text cleared. In every
 * other case the service is started only when ActivationChecker's status equals the response402
 * string.
 */
package com.talvovan.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.talvovan.speed.meter.activation.ActivationChecker;
import com.talvovan.speed.meter.activation.DeviceIdentity;

public class MainBroadcast extends BroadcastReceiver {
	
	SharedPreferences prefs;
	@Override
	public void onReceive(Context arg0, Intent arg1) {

		Context context = arg0.getApplicationContext();
		String action = arg1.getAction();
		prefs = context.getSharedPreferences("net", 0);
		NetworkInfo ni = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		
		// Built from the saved identity preferences and a DeviceIdentity of the salt, package name
		// and ANDROID_ID.
		String activation_status = (new ActivationChecker(context.getSharedPreferences(context.getResources().getString(R.string.ESD_identity_saved_name),0),new DeviceIdentity(Main.identitySalt,context.getPackageName(), Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)))).getStatus(context.getResources().getString(R.string.response401),context.getResources().getString(R.string.response403));
		
		if(ni == null){
			if(prefs.getBoolean("AutoStartStop", true)){
				context.stopService(new Intent(context,SpeedMeterService.class));
				// signalText is a static field of the service, so it keeps its value after
				// stopService unless it is reset here.
				SpeedMeterService.signalText = "";
			}else{
				if(activation_status.equals(context.getResources().getString(R.string.response402))){
					context.startService(new Intent(context,SpeedMeterService.class));
				}
			}	
		}else{
			if(activation_status.equals(context.getResources().getString(R.string.response402))){
				context.startService(new Intent(context,SpeedMeterService.class));
			}	
		}

	}

	public void jasi2169teamuret() {
		
	}

}
