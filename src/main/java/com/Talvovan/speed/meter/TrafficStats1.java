package com.talvovan.speed.meter;

import android.net.TrafficStats;

/**
 * Byte counters taken from android.net.TrafficStats or from the native library, chosen by an
 * interface code.
 */
public class TrafficStats1{
	
	/**
	 * Read once from "custom_mob_iface" (default "n") and kept for the life of the process. Later
	 * changes to that pref are not seen.
	 */
	static String mobileIface = null;
		
	static {
		// If the library fails to load, the error is only logged. Native calls then throw
		// UnsatisfiedLinkError.
		try {
			System.loadLibrary("traffic_interface1");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}

	static native int[] getAllUids();

	static native long getUidRxByte(int uid);

	static native long getUidTxByte(int uid);

	static native long getIfaceRxByte(String mIfName);

	static native long getIfaceTxByte(String mIfName);
	
	private static native long getTotalRxBytes(int pid);

	private static native long getTotalTxBytes(int pid);
	
	private static native long getMobileRxBytes(int pid);

	private static native long getMobileTxBytes(int pid);
		
	static native long getTotalIfaceBytes(int interfaceIdx);

	
	/**
	 * Codes -5 and 0 use the platform totals. Any other code is passed to the native call.
	 */
	static long getRxBytes(int appNetInterface){
		long val = 0;
		if (appNetInterface == -5 || appNetInterface == 0){
			val = TrafficStats.getTotalRxBytes();
		}else{
			val = getTotalRxBytes(appNetInterface);
		}

		return val;
	}
	
	static long getTxBytes(int appNetInterface){
		long val = 0;
		if (appNetInterface == -5 || appNetInterface == 0){
			val = TrafficStats.getTotalTxBytes();
		}else{
			val = getTotalTxBytes(appNetInterface);
		}

		return val;
	}
	
	static long getRxBytesForType(int appNetInterface){
		long val = 0L;
		if (appNetInterface == -5 || appNetInterface == 0){
			val = TrafficStats.getMobileRxBytes();
		}else if(appNetInterface == -10){
			if(mobileIface == null){
				mobileIface = ISMApplication.getAppContext().getSharedPreferences("net", 0).getString("custom_mob_iface", "n");
			}
			
			val = TrafficStats1.getIfaceRxByte(mobileIface);
		}else{
			val = getMobileRxBytes(appNetInterface);
		}

		return val;
	}
	
	static long getTxBytesForType(int appNetInterface){
		long val = 0;
		if (appNetInterface == -5 || appNetInterface == 0){
			val = TrafficStats.getMobileTxBytes();
		}else if(appNetInterface == -10){
			if(mobileIface == null){
				mobileIface = ISMApplication.getAppContext().getSharedPreferences("net", 0).getString("custom_mob_iface", "n");
			}
			
			val = TrafficStats1.getIfaceTxByte(mobileIface);
		}else{
			val = getMobileTxBytes(appNetInterface);
		}
		
		return val;
	}
	
	static long getTotalBytesForType(int appNetInterface){
		long val = 0;
		if (appNetInterface == -5 || appNetInterface == 0){
			val = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
		}else if(appNetInterface == -10){
			if(mobileIface == null){
				mobileIface = ISMApplication.getAppContext().getSharedPreferences("net", 0).getString("custom_mob_iface", "n");
			}
			
			val = TrafficStats1.getIfaceRxByte(mobileIface) + TrafficStats1.getIfaceTxByte(mobileIface);
		}else{
			val = getMobileRxBytes(appNetInterface) + getMobileTxBytes(appNetInterface);
		}
		
		return val;
	}
	
}
