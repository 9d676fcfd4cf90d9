/*
 * Updates the saved usage counters and restarts SpeedMeterService when this receiver fires. On API
 * 21 and up it runs a one-time move of the mobile counter source to code 0, banking traffic since
 * the last baseline into today1. It then takes per-app deltas since each uid's last snapshot for
 * the network type that is active now, accumulates them in "netapp", and commits only when some
 * earlier snapshot was non-zero. Finally it starts the service under the same activation check
 * MainBroadcast uses, unless the app was exited, or no network is active while AutoStartStop is
 * on.
 */
package com.talvovan.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.talvovan.speed.meter.activation.ActivationChecker;
import com.talvovan.speed.meter.activation.DeviceIdentity;

import java.util.ArrayList;

public class UpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		
		SharedPreferences myprefs = arg0.getSharedPreferences("net", 0);
		
		// On API 11 and below, work is done only when the broadcast's data names this app's
		// package; getData is not read on newer APIs.
		if(Build.VERSION.SDK_INT > 11 || arg0.getPackageName().equals(arg1.getData().getSchemeSpecificPart())){
			short appNetInterface = (short) myprefs.getInt("mob_interface", 0);
			
			boolean lollipopMobIfaceChanged = myprefs.getBoolean("lollipop_mob_iface_changed2", false);
			
			// Runs once, guarded by the flag set below, when the code is -5 or when the chosen
			// family's interface numbered 1 has counted traffic.
			if(!lollipopMobIfaceChanged && Build.VERSION.SDK_INT >= 21 && (appNetInterface == -5 || 
					(appNetInterface == 1 && (TrafficStats1.getIfaceRxByte("rmnet1")+TrafficStats1.getIfaceTxByte("rmnet1") > 0)) || 
					(appNetInterface == 3 && (TrafficStats1.getIfaceRxByte("ccmni1")+TrafficStats1.getIfaceTxByte("ccmni1") > 0)) || 
					(appNetInterface ==2 && (TrafficStats1.getIfaceRxByte("rmnet_usb1")+TrafficStats1.getIfaceTxByte("rmnet_usb1") > 0)))){		
				
				arg0.stopService(new Intent(arg0,SpeedMeterService.class));
				float today = myprefs.getFloat("today1", 0);
				// With no baseline, received1 defaults to the current total, so nothing is added.
				float t = TrafficStats1.getTotalBytesForType(appNetInterface) 
						- myprefs.getFloat("received1", TrafficStats1.getTotalBytesForType(appNetInterface));
				if(t < 0){
					t = 0;
				}
				myprefs.edit().putFloat("today1", today + t).putFloat("received1", TrafficStats1.getTotalBytesForType(appNetInterface)).commit();
				
				// The baseline is taken again from the platform totals (code 0), so the next delta
				// is measured against the new source.
				myprefs.edit().putInt("mob_interface", 0).putFloat("received1", TrafficStats1.getRxBytesForType(0)+TrafficStats1.getTxBytesForType(0)).commit();
				
				myprefs.edit().putBoolean("lollipop_mob_iface_changed2", true).commit();
	
			}
			
			//per app usage
			
			ConnectivityManager systemService = (ConnectivityManager)
			arg0.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
			boolean mobileActive = false, wifiActive = false;
			if(activeNetworkInfo != null){
				mobileActive = activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
				wifiActive = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			}

			SharedPreferences prefs = arg0.getSharedPreferences("netapp", 0);
			SharedPreferences.Editor ed = prefs.edit();
			NotifDialogActivity.trafficMode = myprefs.getInt("uid_interface", 0);
			ArrayList<Integer> uids = NotifDialogActivity.listUids(arg0);
			
			int size = uids.size();

			long lastUidsSum = 0;
			for (int l = 0; l < size; l++) {
				int i = uids.get(l);

				long mobileTraffic = NotifDialogActivity.getUidBytes(i); 
				
				long lastTotalTraffic;
				
				if(wifiActive){
					// -1 marks a uid with no snapshot: it counts from 0, so its whole counter is
					// added, and its netuid entry is set to an empty string. For example, a
					// snapshot of 1000 with 1500 now adds 500 to w<uid> and stores 1500.
					lastTotalTraffic = prefs.getLong("w+"+i, -1);
					if(lastTotalTraffic == -1){
						lastTotalTraffic = 0;
						arg0.getSharedPreferences("netuid", 0).edit().putString(String.valueOf(i), "").commit();
					}
					// lastUidsSum adds only earlier snapshots, so a run in which every uid lacked
					// one commits nothing.
					lastUidsSum += lastTotalTraffic;
					
					long t = mobileTraffic - lastTotalTraffic;
					
					if(t > 0){
						ed.putLong("w"+i, t + prefs.getLong("w"+i, 0));
					}
					
					// The snapshot moves even when the delta is negative, so a drop in the counter
					// starts a fresh baseline.
					ed.putLong("w+"+i, mobileTraffic);
				}else if(mobileActive){
					lastTotalTraffic = prefs.getLong("m+"+i, -1);
					if(lastTotalTraffic == -1){
						lastTotalTraffic = 0;
						arg0.getSharedPreferences("netuid", 0).edit().putString(String.valueOf(i), "").commit();
					}
					
					lastUidsSum += lastTotalTraffic;
					
					long t = mobileTraffic - lastTotalTraffic;
					
					if(t > 0){
						ed.putLong("m"+i, t + prefs.getLong("m"+i, 0));
					}
					ed.putLong("m+"+i, mobileTraffic);
				}
				
			}
			
			if(wifiActive){

				ed.putLong("w-567", -2305843009213693952L);
				ed.putLong("w+-567", 2305843009213693951L);
				
				for(int i=-569;i<=-568;i++){
					long lastTotalTraffic = prefs.getLong("w+"+i, -1);
					
					if(lastTotalTraffic == -1){
						lastTotalTraffic = 0;
					}

					long mobileTraffic = NotifDialogActivity.getUidBytes(i); 
					
					long t = mobileTraffic - lastTotalTraffic;
					if(t > 0){
						ed.putLong("w"+i, t + prefs.getLong("w"+i, 0));
					}
				
					ed.putLong("w+"+i, NotifDialogActivity.getUidBytes(i));
				}

			}
			
			if(mobileActive){

				for(int i=-569;i<=-567;i++){
					long lastTotalTraffic = prefs.getLong("m+"+i, -1);
					
					if(lastTotalTraffic == -1){
						lastTotalTraffic = 0;
					}

					long mobileTraffic = NotifDialogActivity.getUidBytes(i); 
					
					long t = mobileTraffic - lastTotalTraffic;
					if(t > 0){
						ed.putLong("m"+i, t + prefs.getLong("m"+i, 0));
					}
					
					ed.putLong("m+"+i, NotifDialogActivity.getUidBytes(i));
				}
			}

			// Uncommitted edits, including those for the negative uids, are dropped when the sum
			// is 0.
			if(lastUidsSum > 0){

				ed.commit();
				NotifDialogActivity.updateTotals(arg0);
			}
			
			SharedPreferences netPrefs = arg0.getSharedPreferences("net", 0);
			boolean autoStartStop = netPrefs.getBoolean("AutoStartStop", true);
			boolean clearMemoryExited = netPrefs.getBoolean("temp_exit", false);
			
			//startService
			String activation_status = (new ActivationChecker(arg0.getSharedPreferences(arg0.getResources().getString(R.string.ESD_identity_saved_name),0),new DeviceIdentity(Main.identitySalt,arg0.getPackageName(), Settings.Secure.getString(arg0.getContentResolver(), Settings.Secure.ANDROID_ID)))).getStatus(arg0.getResources().getString(R.string.response401),arg0.getResources().getString(R.string.response403));
			if(!clearMemoryExited && (systemService.getActiveNetworkInfo() != null || !autoStartStop) && activation_status.equals(arg0.getResources().getString(R.string.response402))){
				arg0.startService(new Intent(arg0,SpeedMeterService.class));
			}
		}
	
	}

	public void jasi2169teamuret() {
		
	}

}
