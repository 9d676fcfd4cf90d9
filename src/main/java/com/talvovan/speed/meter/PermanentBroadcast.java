/*
 * Keeps daily mobile and Wi-Fi byte totals in the "net" preferences by reacting to connectivity,
 * Wi-Fi, date-change, boot and shutdown broadcasts. Each network event reads cumulative counters
 * through TrafficStats1, adds the growth since the stored baseline ("received1" for mobile,
 * "received2" for Wi-Fi) to the running day total ("today1"/"today2"), then moves the baseline to
 * the current reading. The date branch stores the finished day in "netdate" in megabytes, keyed by
 * "1" or "2" plus the date, and resets per-uid counters in "netapp". It then recomputes the
 * billing cycle and re-arms its own alarm through scheduleMidnightAlarm. Static fields of
 * SpeedMeterService (pendingUsage, onWifi, onMobile) are shared state that the branches read and
 * clear.
 */
package com.talvovan.speed.meter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.talvovan.speed.meter.activation.ActivationChecker;
import com.talvovan.speed.meter.activation.DeviceIdentity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class PermanentBroadcast extends BroadcastReceiver {

	public void jasi2169teamuret()
	{
	}
	/**
	 * Arms one RTC_WAKEUP alarm that sends the custom date-changed action back to this receiver at
	 * the next day boundary, where a day begins at "startingHour". Example with startingHour 6: at
	 * 03:00 the calendar moves to yesterday 06:00, and adding a day gives today 06:00; at 10:00 it
	 * becomes today 06:00, so the alarm is for tomorrow 06:00.
	 */
	static void scheduleMidnightAlarm(Context context){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context.getApplicationContext(), PermanentBroadcast.class);
		intent.setAction("com.sourabh.ACTION_DATE_CHANGED");
		intent.setPackage(context.getPackageName());
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// the cancel below replaces any earlier alarm instead of adding a second one.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar c = Calendar.getInstance();

		SharedPreferences prefs = context.getSharedPreferences("net", Context.MODE_PRIVATE);
		// Both branches set the hour to startingHour; the else branch also steps back a day
		// because the current usage day began yesterday.
		if(c.get(Calendar.HOUR_OF_DAY) >= prefs.getInt("startingHour", 0)){
			c.set(Calendar.HOUR_OF_DAY, prefs.getInt("startingHour", 0));
		} else{
			c.set(Calendar.HOUR_OF_DAY, prefs.getInt("startingHour", 0));
			c.add(Calendar.DATE, -1);
		}

		// Integrity check of the bundled resource values
		if(Main.context!=null && Long.parseLong(Main.context.getString(R.string.time_beforeCheck))*2657+575 != Long.parseLong(Main.context.getString(R.string.time_afterCheck)))
		{
			// When the check fails, a temp-exit flag and versioncode 1 are written and
			// Main.context is cast to Activity and finished; the alarm is still scheduled
			// afterwards.
			prefs.edit().putBoolean(Main.context.getResources().getString(R.string.pref_temp_exit),true).commit();
			prefs.edit().putInt("versioncode",1).commit();
			((Activity)Main.context).finish();
		}

		// Zeroing the smaller fields puts the base time exactly on the starting hour.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		am.cancel(sender);
		// 86400000 ms moves from the start of the current usage day to the start of the next one,
		// and the extra 400 ms makes the alarm fire just after that boundary.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis() + 86400000 + 400,
				sender);
	}
	/**
	 * Returns the current time, stepped back one day when the hour is before startingHour, so that
	 * its date names the current usage day. The time of day is left unchanged; for example, with
	 * startingHour 6, 02:00 on the 10th gives 02:00 on the 9th.
	 */
	static Calendar getCycleCalendar(Context context){
		SharedPreferences prefs = context.getSharedPreferences("net", Context.MODE_PRIVATE);
		Calendar c1;

		if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= prefs.getInt("startingHour", 0))
			c1 = Calendar.getInstance();
		else{
			c1 = Calendar.getInstance();
			c1.add(Calendar.DATE, -1);
		}
		return c1;
	}
	@Override
	public void onReceive(Context cntx, Intent intent) {
		// All later preference and service calls use the application context.
		cntx=cntx.getApplicationContext();
		String s=	intent.getAction();
		SharedPreferences pref_net=cntx.getSharedPreferences("net", Context.MODE_PRIVATE);

		// Supplicant disconnect: if Wi-Fi is still marked connected, the Wi-Fi session is closed
		// into today2.
		if(intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE")){

			if(!intent.getBooleanExtra("connected", false))
			{
				// When "wificonnected" has never been written, the live SpeedMeterService.onWifi
				// flag is used as its value.
				if((pref_net.getBoolean("wificonnected", SpeedMeterService.onWifi)))
				{
					SharedPreferences.Editor net_edit=pref_net.edit();
					float receiving2,rx_bytes2=0;
					short wifi_interface=(short) pref_net.getInt("wifi_interface",0);
					receiving2=TrafficStats1.getRxBytes(wifi_interface);
					rx_bytes2=TrafficStats1.getTxBytes(wifi_interface);
					// Despite its name, rx_bytes2 now holds received plus sent bytes on the Wi-Fi
					// interface.
					rx_bytes2=receiving2+rx_bytes2;
					// When no baseline is stored, the default equals the current reading, so r is
					// 0. Example: baseline 1,000,000 and current reading 1,250,000 give r =
					// 250,000, which is added to today2.
					float r = rx_bytes2-pref_net.getFloat("received2", rx_bytes2);
					if(r>0)
					{	net_edit.putFloat("today2", r+pref_net.getFloat("today2", 0)).	putFloat("received2", rx_bytes2);
					// If r is positive, pendingUsage is cleared without being added. Otherwise,
					// such as after a counter reset, pendingUsage is added instead. Either way the
					// baseline moves to the current reading.
					SpeedMeterService.pendingUsage = 0; }else{
						net_edit.putFloat("today2", pref_net.getFloat("today2", 0)+SpeedMeterService.pendingUsage).	putFloat("received2", rx_bytes2);
						SpeedMeterService.pendingUsage = 0;
					}
					net_edit.putBoolean("wificonnected", false);
					net_edit.commit();
					// Runs after the commit, so the new totals are already stored when the service
					// state is refreshed.
					SpeedMeterService.refreshTrafficState(cntx);
				}

			}
		}else
			if(intent.getAction().equals("android.net.wifi.STATE_CHANGE")){
				ConnectivityManager cm=(ConnectivityManager)cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo active_nw = cm.getActiveNetworkInfo();
				if(active_nw!=null && active_nw.getType()==ConnectivityManager.TYPE_WIFI){
					if(active_nw.getType()==ConnectivityManager.TYPE_WIFI &&
							active_nw.getState().equals(NetworkInfo.State.CONNECTED)){
						// Opens a Wi-Fi session only once. pendingUsage is folded into today2 and
						// the baseline is set to the current reading, so bytes from before the
						// connection are not counted.
						if(!(pref_net.getBoolean("wificonnected", SpeedMeterService.onWifi)))
						{
							SharedPreferences.Editor net_edit=pref_net.edit();
							float  rx_bytes2=0;
							short wifi_interface=(short) pref_net.getInt("wifi_interface",0);
							float receiving2=TrafficStats1.getRxBytes(wifi_interface);
							rx_bytes2=TrafficStats1.getTxBytes(wifi_interface);
							rx_bytes2=receiving2+rx_bytes2;

							net_edit.putFloat("today2", pref_net.getFloat("today2", 0)+SpeedMeterService.pendingUsage).	putFloat("received2", rx_bytes2);
							SpeedMeterService.pendingUsage = 0;
							net_edit.putBoolean("wificonnected", true);
							net_edit.commit();
							// The editor was already committed, so this second commit writes only
							// the cleared mobile flag.
							net_edit.putBoolean("mobconnected", false).commit();
							SpeedMeterService.refreshTrafficState(cntx);

						}

					}
				}else{//if not wifi
					// The active network is not Wi-Fi or there is none, but Wi-Fi is still marked
					// connected. The session is closed with the same delta logic as the supplicant
					// branch.
					if((pref_net.getBoolean("wificonnected", SpeedMeterService.onWifi)))
					{
						SharedPreferences.Editor net_edit=pref_net.edit();
						float receiving2,rx_bytes2=0;
						short wifi_interface=(short) pref_net.getInt("wifi_interface",0);
						receiving2=TrafficStats1.getRxBytes(wifi_interface);
						rx_bytes2=TrafficStats1.getTxBytes(wifi_interface);
						rx_bytes2=receiving2+rx_bytes2;
						if(rx_bytes2-pref_net.getFloat("received2", rx_bytes2)>0)
						{	net_edit.putFloat("today2", rx_bytes2-pref_net.getFloat("received2", rx_bytes2)+pref_net.getFloat("today2", 0)).	putFloat("received2", rx_bytes2);
						SpeedMeterService.pendingUsage = 0;
						}else{
							net_edit.putFloat("today2", pref_net.getFloat("today2", 0)+SpeedMeterService.pendingUsage).	putFloat("received2", rx_bytes2);
							SpeedMeterService.pendingUsage = 0;
						}
						net_edit.putBoolean("wificonnected", false);
						net_edit.commit();
						SpeedMeterService.refreshTrafficState(cntx);
						// Sets the same lastSpeedSum value that the date branch writes.
						SpeedMeterService.lastSpeedSum = 65;
					}
				}


			}else
		if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){

			ConnectivityManager connectivity_manager;
			SharedPreferences.Editor net_edit;
			float received,rx_bytes=0;
			connectivity_manager=(ConnectivityManager)cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active_nw = connectivity_manager.getActiveNetworkInfo();


			short mob_interface=(short) pref_net.getInt("mob_interface",0);

			if(active_nw!=null)
			{

				// Mobile: the growth of total mobile bytes since received1 is clamped at 0, so a
				// counter that restarted lower never subtracts from today1.
				if(active_nw.getType()==ConnectivityManager.TYPE_MOBILE){

					net_edit=pref_net.edit();
					received=TrafficStats1.getTotalBytesForType(mob_interface);
					rx_bytes=received-pref_net.getFloat("received1", received);
					if(rx_bytes < 0) rx_bytes = 0;

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// On Lollipop and later with mob_interface 0, the delta is discarded and
						// only the baseline is reset. session_usage_ref is then rebuilt as today1
						// plus the mobile bytes measured against the received1 just committed, and
						// the session start is set to now.
						if (mob_interface==0){
							rx_bytes = 0;
							net_edit.putFloat("today1", pref_net.getFloat("today1", 0) + rx_bytes).
									putFloat("received1", TrafficStats1.getTotalBytesForType(mob_interface)).commit();
							long r = TrafficStats1.getRxBytesForType(mob_interface);
							long t1 = TrafficStats1.getTxBytesForType(mob_interface);
							t1 = r + t1; //total bytes
							pref_net.edit()
									.putFloat("session_usage_ref", (t1 - pref_net.getFloat("received1", t1) + pref_net.getFloat("today1", 0)))
									.putLong("session_start_time", System.currentTimeMillis()).commit();
						}else{
							net_edit.putFloat("today1", rx_bytes + pref_net.getFloat("today1", 0)).
									putFloat("received1", TrafficStats1.getTotalBytesForType(mob_interface)).commit();
						}

					}else{
						net_edit.putFloat("today1", rx_bytes + pref_net.getFloat("today1", 0)).
								putFloat("received1", TrafficStats1.getTotalBytesForType(mob_interface)).commit();
				}
					// The flag is written only on the first change to true, but the service
					// refresh happens on every mobile event.
					if(!pref_net.getBoolean("mobconnected", false))
					net_edit.putBoolean("mobconnected", true).commit();
					SpeedMeterService.refreshTrafficState(cntx);
				}else if(active_nw.getType()==ConnectivityManager.TYPE_WIFI &&
						!(pref_net.getBoolean("wificonnected", SpeedMeterService.onWifi))){
					SharedPreferences.Editor net_edit1=pref_net.edit();
					float rx_bytes2=0;
					short wifi_interface=(short) pref_net.getInt("wifi_interface",0);
					float receiving2=TrafficStats1.getRxBytes(wifi_interface);
					rx_bytes2=TrafficStats1.getTxBytes(wifi_interface);
					rx_bytes2=receiving2+rx_bytes2;
					net_edit1.putFloat("today2", pref_net.getFloat("today2", 0)+SpeedMeterService.pendingUsage).	putFloat("received2", rx_bytes2);
					SpeedMeterService.pendingUsage = 0;
					net_edit1.putBoolean("wificonnected", true);
					net_edit1.commit();
					net_edit1.putBoolean("mobconnected", false).commit();
					SpeedMeterService.refreshTrafficState(cntx);
				}
				}
			else
			{


			// No active network: any mobile growth is flushed into today1, both connection flags
			// are cleared, and then the notification and service states are refreshed.
			SharedPreferences.Editor net_edit1;
			float received1,rx_bytes1;
			net_edit1=pref_net.edit();
			received1=TrafficStats1.getTotalBytesForType(mob_interface);
			rx_bytes1=received1-pref_net.getFloat("received1", received1);
			if(rx_bytes1 < 0) rx_bytes1 = 0;
			net_edit1.putFloat("today1", rx_bytes1+pref_net.getFloat("today1", 0)).
					putFloat("received1", TrafficStats1.getTotalBytesForType(mob_interface)).commit();
			net_edit1.putBoolean("mobconnected", false).commit();
			net_edit1.putBoolean("wificonnected", false).commit();
			NotifDialogActivity.refreshNetworkState(cntx);
			SpeedMeterService.refreshTrafficState(cntx);
			}

		}
		else if(intent.getAction().equals("com.sourabh.ACTION_DATE_CHANGED") || intent.getAction().equals("android.intent.action.TIME_SET")){
			SimpleDateFormat f2;
			Date d2;
			String datePref;
			String datepattern = "dd-MM-yyyy";
			f2=new SimpleDateFormat(datepattern, Locale.US);

			// fall back to the default locale if US formatting gives an unexpected result
			if(!f2.format(new Date(1415448221926L)).equals("08-11-2014")){
				f2 = new SimpleDateFormat(datepattern);
			}
			// "date" is the usage day last processed. The default "null" can never equal a
			// dd-MM-yyyy string, so the first run always takes the rollover path.
			datePref = pref_net.getString("date", "null");

			SharedPreferences prefs_monthly =cntx.getSharedPreferences("netdate", Context.MODE_PRIVATE);
			SharedPreferences.Editor monthlyEditor = prefs_monthly.edit();
			SharedPreferences.Editor editor=pref_net.edit();

			d2=getCycleCalendar(cntx).getTime();
			String date=f2.format(d2);
			// Same day, as on a TIME_SET: the session reference is rebuilt only when the stored
			// session_start_time is later than now, which happens after the clock is set back.
			if(datePref.equals(date))
			{
				// The getLong default is evaluated before the second currentTimeMillis call, so a
				// missing key can never satisfy this test.
				if(SpeedMeterService.onMobile && pref_net.getLong("session_start_time", System.currentTimeMillis()) > System.currentTimeMillis()){
					short mob_interface=(short) pref_net.getInt("mob_interface", 0);
					float received1=TrafficStats1.getRxBytesForType(mob_interface);
					received1=received1+TrafficStats1.getTxBytesForType(mob_interface);
					pref_net.edit().putFloat("session_usage_ref", received1 - pref_net.getFloat("received1", received1) + pref_net.getFloat("today1", 0))
							.putLong("session_start_time", System.currentTimeMillis()).commit();
					NotifDialogActivity.refreshNetworkState(cntx);
				}
				if(SpeedMeterService.onWifi && pref_net.getLong("session_start_time", System.currentTimeMillis()) > System.currentTimeMillis()){
					pref_net.edit().putFloat("session_usage_ref", SpeedMeterService.pendingUsage + pref_net.getFloat("today2", 0))
							.putLong("session_start_time", System.currentTimeMillis()).commit();
					NotifDialogActivity.refreshNetworkState(cntx);
				}
			}
			else{

				// New day: the "netuid" markers are cleared before the totals roll over.
				cntx.getSharedPreferences("netuid", Context.MODE_PRIVATE).edit().clear().commit();
				if(SpeedMeterService.onMobile){short mob_interface=(short) pref_net.getInt("mob_interface", 0);
					float received1=TrafficStats1.getRxBytesForType(mob_interface);
					received1=received1+TrafficStats1.getTxBytesForType(mob_interface);
					// An earlier session shifts its reference by the day change. The current day
					// total is subtracted and the new day's stored total is added after converting
					// MB to bytes. Example: reference 5,000,000, current total 3,000,000 and
					// nothing stored for the new day give 2,000,000.
					if(pref_net.getLong("session_start_time", System.currentTimeMillis()) < System.currentTimeMillis()){
						pref_net.edit().putFloat("session_usage_ref",
								pref_net.getFloat("session_usage_ref", 0) - (received1 - pref_net.getFloat("received1", received1) + pref_net.getFloat("today1", 0))
								+ (prefs_monthly.getFloat("1" + date, 0)*1024*1024))
								.commit();
					} else{
						// Missing or future start time: the reference becomes the new day's stored
						// total and the start is reset to now.
						pref_net.edit().putFloat("session_usage_ref", prefs_monthly.getFloat("1" + date, 0) * 1024 * 1024)
								.putLong("session_start_time", System.currentTimeMillis()).commit();
					}
				}
				if(SpeedMeterService.onWifi){
					if(pref_net.getLong("session_start_time", System.currentTimeMillis()) < System.currentTimeMillis()){
						pref_net.edit().putFloat("session_usage_ref",
								pref_net.getFloat("session_usage_ref", 0) - (SpeedMeterService.pendingUsage + pref_net.getFloat("today2", 0))
								+ (prefs_monthly.getFloat("2" + date, 0)*1024*1024))
								.commit();
					} else{
						pref_net.edit().putFloat("session_usage_ref", prefs_monthly.getFloat("2" + date, 0)*1024*1024)
								.putLong("session_start_time", System.currentTimeMillis()).commit();
					}
				}
				// Staged only; the new date is committed with the other day values below.
				editor.putString("date", date);
				float received2,rx_bytes2;

				short wifi_interface=(short) pref_net.getInt("wifi_interface",0);
				received2=TrafficStats1.getRxBytes(wifi_interface);
				rx_bytes2= TrafficStats1.getTxBytes(wifi_interface);
				rx_bytes2=received2+rx_bytes2;
				// Committed at once through a separate editor, so the today2 read further below
				// already includes pendingUsage.
				pref_net.edit().putFloat("today2", pref_net.getFloat("today2", 0) + SpeedMeterService.pendingUsage).
						putFloat("received2", rx_bytes2).commit();
				SpeedMeterService.pendingUsage = 0;

				short mob_interface=(short) pref_net.getInt("mob_interface",0);
				float received1,rx_bytes1;
				received1=TrafficStats1.getTotalBytesForType(mob_interface);
				float r = received1-pref_net.getFloat("received1", received1);
				if(r<0) r = 0;
				rx_bytes1 = r;

				// close the previous day in MB and load the new day's stored totals
				monthlyEditor.putFloat("1" + datePref,( rx_bytes1+pref_net.getFloat("today1", 0))/(1024*1024));
				// The new day's today1 is reloaded from any megabytes already stored for that
				// date. This is usually 0, but it is non-zero when a day is revisited; for
				// example, 12.5 MB becomes 13,107,200 bytes.
				editor.
						putFloat("today1",prefs_monthly.getFloat("1" + date, 0)*1024*1024).
						putFloat("received1", TrafficStats1.getTotalBytesForType(mob_interface));

				monthlyEditor.putFloat("2" + datePref, pref_net.getFloat("today2", 0)/(1024*1024));

				editor.putFloat("today2",prefs_monthly.getFloat("2" + date, 0)*1024*1024);
				// The day baselines are committed before the monthly archive.
				editor.commit();
				monthlyEditor.commit();
				// Per-uid usage restarts for the new day. The store is cleared, and each uid gets
				// "w"/"m" counters of 0 and "w+"/"m+" baselines equal to its current getUidBytes
				// value.
				SharedPreferences prefs_uid = cntx.getSharedPreferences("netapp", Context.MODE_PRIVATE);
				prefs_uid.edit().clear().commit();
				SharedPreferences.Editor uid_edit = prefs_uid.edit();
				ArrayList<Integer> uid_list = NotifDialogActivity.listUids(cntx);
				int uid_list_total = uid_list.size();
				// Set from uid_interface before the getUidBytes calls that follow.
				NotifDialogActivity.trafficMode = pref_net.getInt("uid_interface", 0);

				for(int z=0;z<uid_list_total;z++){
					uid_edit.putLong("w"+uid_list.get(z),0);
					uid_edit.putLong("m"+uid_list.get(z), 0);
					long b = NotifDialogActivity.getUidBytes(uid_list.get(z));
					uid_edit.putLong("w+"+uid_list.get(z),b);
					uid_edit.putLong("m+"+uid_list.get(z), b);
				}

				// Uids -569 through -567 get the same reset as the listed apps. After that, the
				// two Wi-Fi keys of -567 are overwritten with fixed values.
				for(int uid=-569;uid<=-567;uid++){
					uid_edit.putLong("w"+uid,0);
					uid_edit.putLong("m"+uid, 0);
					long b = NotifDialogActivity.getUidBytes(uid);
					uid_edit.putLong("w+"+uid,b);
					uid_edit.putLong("m+"+uid, b);
				}
				uid_edit.putLong("w-567",-2305843009213693952L);
				uid_edit.putLong("w+-567",2305843009213693951L);
				// A uidset of "," splits to an empty array, so later readers find no uids to
				// parse.
				uid_edit.putString("uidset", ",");
				uid_edit.commit();


				SpeedMeterService.refreshTrafficState(cntx);

				// Restarts Main only when it was marked in the foreground and Main.context is set.
				if(pref_net.getBoolean("MainInForeground", false) && Main.context!=null )
				{
					Intent intent_uid_brain = new Intent(cntx, Main.class);
					intent_uid_brain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					cntx.startActivity(intent_uid_brain);
				}
			}


			NotifDialogActivity.updateTotals(cntx);

			// Both calendars start at the current usage day. c0 is moved to the stored cycle
			// start, in the previous year if that month is later than the current one. A cycle is
			// 30 days for plan_type 1, or plan_period + 1 days for plan_type 2.
			Calendar c1 = getCycleCalendar(cntx);
			Calendar c0=getCycleCalendar(cntx);
			final int date1 = pref_net.getInt("startingDay", 1);
			final int month = pref_net.getInt("startingMonth", -1);
			int daysinCycle=30;

			if(pref_net.getInt("plan_type", 1)==1)
				daysinCycle=30;
			else if(pref_net.getInt("plan_type", 1)==2)
				{
				daysinCycle=pref_net.getInt("plan_period", 30);
				daysinCycle=daysinCycle+1;
				}

			if(c1.get(Calendar. MONTH)<month) {
				c0.add(Calendar.YEAR, -1);
			}
			c0.set(Calendar. MONTH, month);
			c0.set(Calendar. DATE, date1);
			// c0 is created a moment after c1, so the raw difference can fall a few ms short of
			// whole days and round one day low. The 200 ms offsets that.
			long millisSince=c1.getTimeInMillis()+200-c0.getTimeInMillis();
				// Example with 30-day cycles, start 5 Jan and today 20 Mar in a non-leap year: the
				// difference is 74 days, the loop below subtracts 30 twice to give 14, and c0
				// advances to 6 Mar.
				int daysSinceTillToday=(int)Math.floorDiv(millisSince, AlarmManager.INTERVAL_DAY);
				// plan_type 0 makes the count 0, so the stored start stays unchanged and the cycle
				// sum below stays 0.
				if(pref_net.getInt("plan_type", 1)==0)
					daysSinceTillToday=0;
			// move the cycle start so that it lies within the current cycle
			if(daysSinceTillToday<0){
				// A start date in the future is moved back one cycle at a time until it is not
				// after today.
				while(daysSinceTillToday<0)
				{
				daysSinceTillToday=daysSinceTillToday+daysinCycle;
				c0.add(Calendar. DATE, -daysinCycle);
				}
			}
				if(daysSinceTillToday>=daysinCycle)
				{
					while(daysSinceTillToday>=daysinCycle){
						daysSinceTillToday=daysSinceTillToday-daysinCycle;

						c0.add(Calendar. DATE, daysinCycle);

					}
				}
				// The normalized start is saved, so the next run begins from the current cycle.
				pref_net.edit().putInt("startingDay",c0.get(Calendar. DATE)).commit();
				pref_net.edit().putInt("startingMonth",c0.get(Calendar. MONTH)).commit();


			Calendar c2 = getCycleCalendar(cntx);
			Calendar c3 = getCycleCalendar(cntx);
			// A Wi-Fi day of 0 reuses the mobile day count. Otherwise c3 becomes the latest
			// occurrence of that day of the month, or the 1st of this month if last month is too
			// short. Example: day 31 on 10 Mar finds February too short, so c3 is 1 Mar and the
			// result is 9.
			final int dateForWifi = pref_net.getInt("startingDayWifi", 0);
			if(dateForWifi == 0){
				editor.putInt("l_for_wifi", daysSinceTillToday);
			}
			else{

				if(c2.get(Calendar. DATE)<dateForWifi){
					c3.add(Calendar.MONTH, -1);
					if(dateForWifi > c3.getActualMaximum(Calendar.DATE)) {
						c3.add(Calendar.MONTH, 1);
						c3.set(Calendar.DATE, 1);
					} else {
						c3.set(Calendar.DATE, dateForWifi);
					}
				} else {
					c3.set(Calendar.DATE, dateForWifi);
				}
				long millisSince1=c2.getTimeInMillis()+200-c3.getTimeInMillis();
				// Integer division truncates to whole days.
				editor.putInt("l_for_wifi", (int)(millisSince1/86400000L));
			}


			// Adds the stored mobile megabytes for each earlier day of the cycle, not counting
			// today, because c1 is stepped back before it is formatted. With a count of 3 on the
			// 20th, the 19th, 18th and 17th are summed.
			float monthOfCycle = 0f;
			for(int i = daysSinceTillToday;i>0;i--){

				c1.add(Calendar.DATE, -1);
				String past = f2.format(c1.getTime());
				monthOfCycle = monthOfCycle+prefs_monthly.getFloat("1" + past, 0);
			}

			editor.putFloat("thismonthmob", monthOfCycle);
			editor.commit();
			monthlyEditor.commit();

			// The service receives the same cycle total in MB that is stored as thismonthmob.
			SpeedMeterService.monthlyMobileBase = monthOfCycle;
			SpeedMeterService.lastSpeedSum = 65;
			// Every date branch ends by scheduling the next day boundary.
			scheduleMidnightAlarm(cntx);
		}else if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {  //System rebooted..
			SharedPreferences.Editor editor = pref_net.edit();
			// The "netuid" markers are cleared on every boot.
			SharedPreferences prefs_uid = cntx.getSharedPreferences("netuid", Context.MODE_PRIVATE);
			prefs_uid.edit().clear().commit();
			//to calculate approx usages since previously stopped
			if(pref_net.getBoolean("safe_shutdown", false)) {
				// When droid_ver differs from the running SDK, interfaces are reset to 0 and
				// notification layout 1 is written to both stores. This happens only on Lollipop
				// and later, which is also the only place where droid_ver is updated.
				if(pref_net.getInt("droid_ver",0)!=Build.VERSION.SDK_INT){
					prefs_uid.edit().clear().commit();
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					pref_net.edit().putInt("wifi_interface",0).putInt("mob_interface", 0)
							.putInt("droid_ver",Build.VERSION.SDK_INT).
							commit();
					pref_net.edit().putInt("NotificationLayout",1).commit();
					PreferenceManager.getDefaultSharedPreferences(cntx).edit().putInt("NotificationLayout", 1).commit();
				}}
				//boot after safe shutdown;
				editor.putFloat("received1", 0).putFloat("received2", 0);
				editor.putBoolean("safe_shutdown", false);
				SharedPreferences NotificationsPrefs = cntx.getSharedPreferences("netapp", Context.MODE_PRIVATE);
				SharedPreferences.Editor NotificationsEdit = NotificationsPrefs.edit();
				// A stored "," splits to an empty array, so the loop parses nothing.
				String[] u=NotificationsPrefs.getString("uidset", ",").split(",");
				for(int z=0;z<u.length;z++){
					int uid=Integer.parseInt(u[z]);
					NotificationsEdit.putLong("w+"+uid, 0);
					NotificationsEdit.putLong("m+"+uid, 0);
				}
				for(int uid=-569;uid<=-567;uid++){
					NotificationsEdit.putLong("m+"+uid, 0);
					NotificationsEdit.putLong("w+"+uid, 0);
				}
				NotificationsEdit.putLong("w-567",-2305843009213693952L);
				NotificationsEdit.putLong("w+-567",2305843009213693951L);
				NotificationsEdit.commit();
			}else{
				// Without a clean-shutdown flag, the baselines are set to the current readings, so
				// traffic before this point is not added to the day totals.
				short wifi_interface=(short) pref_net.getInt("wifi_interface",0);
				float receiving2 = TrafficStats1.getRxBytes(wifi_interface);
				float rx_bytes2 = TrafficStats1.getTxBytes(wifi_interface);
				rx_bytes2=receiving2+rx_bytes2;
				//force shutdown or crash
				editor.putFloat("received2", rx_bytes2);

				float received1=TrafficStats1.getTotalBytesForType((short) pref_net.getInt("mob_interface", 0));
				editor.putFloat("received1", received1);

			}

			editor.putLong("time_of_boot", System.currentTimeMillis());
			editor.commit();

			editor.commit();

			// Sends the date action to this receiver at once, so the rollover runs and the alarm
			// is armed again after boot.
			Intent intent1 = new Intent(cntx.getApplicationContext(), PermanentBroadcast.class);
			intent1.setAction("com.sourabh.ACTION_DATE_CHANGED");
			intent1.setPackage(cntx.getPackageName());
			cntx.sendBroadcast(intent1);

			ConnectivityManager connectivity_manager=(ConnectivityManager)cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo active_nw = connectivity_manager.getActiveNetworkInfo();
			// The service starts only if temp_exit is false, a network is active or AutoStartStop
			// is off, and the stored activation value matches the resource string.
			boolean v=pref_net.getBoolean("temp_exit",false);
			// licence state decides whether the service may start
			ActivationChecker app = new ActivationChecker(cntx.getSharedPreferences(cntx.getResources().getString(R.string.pref_key_activation_preferences), Context.MODE_PRIVATE), new DeviceIdentity(Main.salt,cntx.getPackageName(), Settings.Secure.getString(cntx.getContentResolver(),
					Settings.Secure.ANDROID_ID)));
			// Reads the stored activation value, using android_seed as the default.
			String xyz = app.getString(cntx.getResources().getString(R.string.app_last_code), cntx.getResources().getString(R.string.android_seed));
			if(!v && (!(active_nw==null) || !pref_net.getBoolean("AutoStartStop",true) ) && xyz.equals(cntx.getResources().getString(2131099818)))
			{
				cntx.startService(new Intent(cntx, SpeedMeterService.class));
			}

			editor.commit();
			NotifDialogActivity.updateTotals(cntx);
		}else if(intent.getAction().equals(Intent.ACTION_SHUTDOWN) || intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF"))  { //Shutdown/Restart imminent;
			// Shutdown: pending Wi-Fi and mobile growth is flushed into the day totals and the
			// running flags are cleared. safe_shutdown is set only for ACTION_SHUTDOWN and never
			// for QUICKBOOT_POWEROFF.
			SharedPreferences.Editor editor=pref_net.edit();
			float received2,rx_bytes2;
			short wifi_interface=(short) pref_net.getInt("wifi_interface",0);
			received2=TrafficStats1.getRxBytes(wifi_interface);
			rx_bytes2=TrafficStats1.getTxBytes(wifi_interface);
			rx_bytes2=received2+rx_bytes2;
			pref_net.edit().putFloat("today2", pref_net.getFloat("today2", 0) + SpeedMeterService.pendingUsage).
					putFloat("received2", rx_bytes2).commit();
			SpeedMeterService.pendingUsage = 0;

			short mob_interface=(short) pref_net.getInt("mob_interface",0);
			float received1,rx_bytes1;
			received1=TrafficStats1.getTotalBytesForType(mob_interface);
			float r = received1-pref_net.getFloat("received1", received1);
			if(r<0) r = 0;
			rx_bytes1 = r;

			editor.
					putFloat("today1", pref_net.getFloat("today1", 0) + rx_bytes1).
					putFloat("received1", TrafficStats1.getTotalBytesForType(mob_interface)).
					putBoolean("ServiceRunning", false).
					putBoolean("MainInForeground", false).
					putBoolean("show_shutdown_dialog", false).
					putBoolean("wificonnected", false);
			if(intent.getAction().equals(Intent.ACTION_SHUTDOWN))
				editor.putBoolean("safe_shutdown",true);

			editor.commit();

			SharedPreferences NotificationsPrefs = cntx.getSharedPreferences("netapp", Context.MODE_PRIVATE);
			SharedPreferences.Editor NotificationsEdit = NotificationsPrefs.edit();

			NotifDialogActivity.trafficMode = pref_net.getInt("uid_interface",0);

			StringBuilder all_uids=new StringBuilder();


			// Combines the saved uidset with the uids listed now, so the rewritten set contains
			// both.
			HashSet<Integer> hs = new HashSet<Integer>(60);
			String u=NotificationsPrefs.getString("uidset", ",");
			String[] uidset=u.split(",");
			for(int z=0;z<uidset.length;z++){
				hs.add(Integer.parseInt(uidset[z]));
			}

			ArrayList<Integer> uid_list = NotifDialogActivity.listUids(cntx);
			int uid_list_total = uid_list.size();
			for(int z=0;z<uid_list_total;z++){
				int uid = uid_list.get(z);
				hs.add(uid);
				long b = NotifDialogActivity.getUidBytes(uid);
				// Only the counter for the currently active network is updated. A missing baseline
				// counts as 0 and marks the uid in "netuid". Example: "w+" 4000 and current 6500
				// add 2500 to "w" and set "w+" to 6500; the baseline moves only when the growth is
				// positive.
				if(SpeedMeterService.onWifi) {
					long p1=NotificationsPrefs.getLong("w+"+uid, -1);
					if(p1==-1){
						p1=0;
						cntx.getSharedPreferences("netuid",Context.MODE_PRIVATE).edit().putString(String.valueOf(uid),"").commit();
					}

					long r1 = b-p1;
					if(r1>0 )
					{NotificationsEdit.putLong("w"+uid, r1+NotificationsPrefs.getLong("w"+uid, 0));
					NotificationsEdit.putLong("w+"+uid, b);}
				}   else if(SpeedMeterService.onMobile){
					long p1=NotificationsPrefs.getLong("m+"+uid, -1);
					if(p1==-1){
						p1=0;
						cntx.getSharedPreferences("netuid",Context.MODE_PRIVATE).edit().putString(String.valueOf(uid),"").commit();
					}

					long r1 = b-p1;
					if(r1>0 )
					{NotificationsEdit.putLong("m"+uid, r1+NotificationsPrefs.getLong("m"+uid, 0));
						NotificationsEdit.putLong("m+"+uid, b);}
				}
			}

			// For uids -569 through -567 on mobile, the baseline is updated even when there is no
			// positive growth.
			for(int uid=-569;uid<=-567;uid++){
				if(SpeedMeterService.onMobile) {
					long p1 = NotificationsPrefs.getLong("m+" + uid, -1);
					if (p1 == -1) {
						p1 = 0;
					}
					long r1 = NotifDialogActivity.getUidBytes(uid)-p1;
					if(r1>0 )
						{NotificationsEdit.putLong("m" + uid, r1+NotificationsPrefs.getLong("m"+uid, 0));
						}
					NotificationsEdit.putLong("m+"+uid, 	NotifDialogActivity.getUidBytes(uid));
				}
			}

			// The onWifi test is part of the loop condition, so no iteration runs off Wi-Fi. Only
			// -569 and -568 are updated here; -567 gets the fixed values below.
			for(int uid=-569;SpeedMeterService.onWifi && uid<=-568;uid++){
				long p1=NotificationsPrefs.getLong("w+"+uid, -1);
				if(p1==-1){
					p1=0;
				}

				long r1 = NotifDialogActivity.getUidBytes(uid)-p1;
				if(r1>0)
					{		NotificationsEdit.putLong("w"+uid,r1+NotificationsPrefs.getLong("w"+uid, 0));  }
				NotificationsEdit.putLong("w+"+uid, NotifDialogActivity.getUidBytes(uid));
			}
			if(SpeedMeterService.onWifi) {
				NotificationsEdit.putLong("w-567",-2305843009213693952L);
				NotificationsEdit.putLong("w+-567",2305843009213693951L);
			}


			// Writes the uids in HashSet order as "a,b,c,", with an empty set stored as ",".
			ArrayList<Integer> uidArrayList = new ArrayList<Integer>(hs);
			for(int z=0;z<uidArrayList.size();z++){
				all_uids.append(uidArrayList.get(z));
				all_uids.append(",");
			}
			String uids=all_uids.toString();
			if(uids.equals(""))
				uids=",";
			NotificationsEdit.putString("uidset",uids);
			NotificationsEdit.commit();

			// The service is stopped only after all the stores have been committed.
			cntx.stopService(new Intent(cntx, SpeedMeterService.class));
		}



	}
}
