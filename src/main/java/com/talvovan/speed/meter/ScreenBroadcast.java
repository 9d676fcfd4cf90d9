/*
 * Drives SpeedMeterService from screen events through that service's static fields and its update
 * handler: unlock, screen-off, and every other action, which is handled as screen-on. Screen-off
 * cancels pending update message 1, flags the next sample to be skipped and unregisters the RSSI
 * receiver. Screen-on posts message 1 again and re-registers that receiver, or stops the service
 * when no network is active and AutoStartStop is on. When hiding on the lock screen is enabled on
 * Lollipop or newer, the notification drops to minimum priority on screen-off and gets the
 * configured priority back once unlocked, each time posting message 0.
 */
package com.talvovan.speed.meter;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ScreenBroadcast extends BroadcastReceiver {

	/**
	 * Cleared by screen-off and set by screen-on, so the pause work runs only on the first
	 * screen-off after the screen came on. It starts true so that the first screen-off counts.
	 */
	static boolean screenOffHandled = true;
	/**
	 * Whether the screen is on; SpeedMeterService reads it when it starts its update loop.
	 */
	static boolean screenOn = true;
	static long lastUserPresentTime = 0;
	
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			//unlocked
			
			SpeedMeterService.notifBuilder.setPriority(SpeedMeterService.notifPriority);
			
			SpeedMeterService.lastSpeedSum = 56f;
			// Pulls the idle count back under the hide timeout; for example, a timeout of 10 with
			// 15 idle seconds becomes 9.
			if(SpeedMeterService.idleSeconds >= SpeedMeterService.hideTimeoutSec){
			    SpeedMeterService.idleSeconds = SpeedMeterService.hideTimeoutSec-1;
			}
			
			SpeedMeterService.unlocked = true;
			SpeedMeterService.updateHandler.sendEmptyMessage(0);
			
			lastUserPresentTime = System.currentTimeMillis();
			
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			//turned screen off
			if(SpeedMeterService.isLollipopOrNewer && SpeedMeterService.hideOnLockscreen){
				
				// A screen-off within 400 ms of an unlock leaves the priority alone.
				if(System.currentTimeMillis() - lastUserPresentTime > 400){
					SpeedMeterService.notifBuilder.setPriority(Notification.PRIORITY_MIN);
					SpeedMeterService.lastSpeedSum = 56f;
					SpeedMeterService.updateHandler.sendEmptyMessage(0);
				}
				
				SpeedMeterService.unlocked = false;	
			}
			
			if(screenOffHandled){
				SpeedMeterService.lastZeroTime = System.currentTimeMillis();
				SpeedMeterService.updateHandler.removeMessages(1);
				SpeedMeterService.skipNextSample = true;
				
				try{
					context.unregisterReceiver(SpeedMeterService.rssiReceiver);
				}catch(Exception ex){
					ex.printStackTrace();
				}
						
			}
			
			screenOffHandled = false;
		} else {
			//turned screen on
			if(SpeedMeterService.isLollipopOrNewer && SpeedMeterService.hideOnLockscreen){
				KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				if( !myKM.isKeyguardLocked() ) {
					//not locked
					SpeedMeterService.notifBuilder.setPriority(SpeedMeterService.notifPriority);
					
					SpeedMeterService.lastSpeedSum = 56f;
					if(SpeedMeterService.idleSeconds >= SpeedMeterService.hideTimeoutSec){
					    SpeedMeterService.idleSeconds = SpeedMeterService.hideTimeoutSec-1;
					}
					SpeedMeterService.updateHandler.sendEmptyMessage(0);
				}
			}
			
			screenOffHandled = true;
			
			if(SpeedMeterService.notifPriority == Notification.PRIORITY_MAX){
				SpeedMeterService.notifBuilder.setWhen(System.currentTimeMillis());
			}
			
			boolean autoStartStop = context.getSharedPreferences("net", 0).getBoolean("AutoStartStop", true);
			ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm.getActiveNetworkInfo() == null && autoStartStop){
				context.stopService(new Intent(context,SpeedMeterService.class));
			}else{
				SpeedMeterService.skipNextSample = true;
				SpeedMeterService.updateHandler.removeMessages(1);
				SpeedMeterService.updateHandler.sendEmptyMessage(1);
				
				SpeedMeterService.lastSpeedSum = 56f;
				
				context.registerReceiver(SpeedMeterService.rssiReceiver, SpeedMeterService.rssiFilter);
			}
		}
		
	}

	public void jasi2169teamuret() {
		
	}

}
