/*
 * Folds the traffic of the uid in the broadcast into the m-5 and w-5 totals of the "netapp"
 * preferences, then clears that uid's entries. The bytes since its last snapshot count only toward
 * the network type that is active now.
 */
package com.talvovan.speed.meter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UninstalledReceiver extends BroadcastReceiver {

	private boolean mobileActive,wifiActive;
	
	@Override
	public void onReceive(Context conetxt, Intent intent) {

		SharedPreferences prefs2 = conetxt.getSharedPreferences("netapp", 0);
		
		ConnectivityManager cm = (ConnectivityManager)conetxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if(ni != null){
			mobileActive = ni.getType() == ConnectivityManager.TYPE_MOBILE;
			wifiActive = ni.getType() == ConnectivityManager.TYPE_WIFI;
		}else{
			mobileActive = false;
			wifiActive = false;
		}
		
		int uid = intent.getExtras().getInt(Intent.EXTRA_UID);
		long traffic = TrafficStats1.getUidRxByte(uid) + TrafficStats1.getUidTxByte(uid);
		
		// With no snapshot, the default is the current count, so the delta is 0.
		long m_lastTotalTraffic = prefs2.getLong("m+"+uid, traffic); 
		long m_traffic =  traffic - m_lastTotalTraffic;
		// A negative delta is dropped as 0.
		if(!mobileActive || m_traffic < 0)m_traffic = 0;
		
		long w_lastTotalTraffic = prefs2.getLong("w+"+uid, traffic); 
		long w_traffic =  traffic - w_lastTotalTraffic;
		if(!wifiActive || w_traffic < 0)w_traffic = 0;
		
		String log = intent.getAction()+"app uninstalled "+traffic+" "+ prefs2.getLong("w+"+uid, traffic);
		
		long w_traffic_others = prefs2.getLong("w-5", 0);
		long w_traffic_uid = prefs2.getLong("w"+uid,0);
		
		long m_traffic_others = prefs2.getLong("m-5", 0);
		long m_traffic_uid = prefs2.getLong("m"+uid,0);
		
		// For example, m-5 of 10000 plus m<uid> of 4000 plus a 2000 delta stores 16000 in m-5.
		m_traffic = m_traffic_others + m_traffic_uid + m_traffic;
		w_traffic = w_traffic_others + w_traffic_uid + w_traffic;
		
		// A snapshot of -1 is what UpgradeReceiver reads as none, so a reused uid starts counting
		// from 0.
		prefs2.edit()
		.putLong("m-5", m_traffic)
		.putLong("m"+uid, 0)
		.putLong("m+"+uid, -1)
		.putLong("w-5", w_traffic)
		.putLong("w"+uid, 0)
		.putLong("w+"+uid, -1)
		.commit();
		
		conetxt.getSharedPreferences("netuid", 0).edit().putString(String.valueOf(uid), "").commit();
		
	}
	
	public void jasi2169teamuret() {
		
	}

}
