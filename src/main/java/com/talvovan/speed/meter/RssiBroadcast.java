/*
 * Turns a Wi-Fi RSSI change into SpeedMeterService's signal percentage text, but only while that
 * service reports being on Wi-Fi.
 */
package com.talvovan.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RssiBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(SpeedMeterService.onWifi){
			int newRssi = intent.getIntExtra("newRssi", -100);
			// Integer math: -60 gives 4000/45 = 88%, and -50 gives 111, which is shown as 100%.
			int mSignalStrength = 100 * (100 + newRssi) / (55 - 10);
			if(mSignalStrength > 100){
				SpeedMeterService.signalText = "100%";
			}else if(mSignalStrength < 0){
				SpeedMeterService.signalText = "";
			}else{
				SpeedMeterService.signalText = mSignalStrength+"%";
			}	
		}
				
	}

	public void jasi2169teamuret() {
		
	}

}
