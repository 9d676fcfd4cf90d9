package com.talvovan.speed.meter.lite;

import B.Prefs;

import android.net.TrafficStats;

/**
 * Byte counters by type. Types -5 and 0 use android.net.TrafficStats. Type -10 in the mobile
 * getters reads a custom interface. Every other type, including -10 in the total getters, goes to
 * native code.
 */
public abstract class TrafficStats1 {
    static {
        try {
            // A load failure is swallowed. The native methods then throw UnsatisfiedLinkError when
            // called, while types -5 and 0 still work.
            System.loadLibrary("traffic_interface1");
        }
        catch(UnsatisfiedLinkError ignored) {
        }
    }

    public static String cachedMobileIface;

    public static native long getIfaceRxByte(String iface);

    public static native long getIfaceTxByte(String iface);

    private static native long getMobileRxByte(int type);

    private static native long getMobileTxByte(int type);

    private static native long getTotalRxByte(int type);

    private static native long getTotalTxByte(int type);

    public static long getRxBytes(int type) {
        long bytes;
        if(type == -5 || type == 0) {
            bytes = TrafficStats.getMobileRxBytes();
        }
        else if(type == -10) {
            // The interface name is read once and cached for the process, so a later change to
            // "custom_mob_iface" takes effect only after restart. "n" is used when no context or
            // pref exists.
            if(TrafficStats1.cachedMobileIface == null) {
                ISMApplication application = ISMApplication.instance;
                if(Prefs.getAppContext() == null) {
                    TrafficStats1.cachedMobileIface = "n";
                }
                else {
                    TrafficStats1.cachedMobileIface = Prefs.getAppContext().getSharedPreferences("net", 0).getString("custom_mob_iface", "n");
                }
            }
            bytes = TrafficStats1.getIfaceRxByte(TrafficStats1.cachedMobileIface);
        }
        else {
            bytes = TrafficStats1.getMobileRxByte(type);
        }
        return bytes;
    }

    public static long getTotalRxBytes(int type) {
        long bytes;
        if(type == -5 || type == 0) {
            bytes = TrafficStats.getTotalRxBytes();
        }
        else {
            bytes = TrafficStats1.getTotalRxByte(type);
        }
        return bytes;
    }

    public static long getTotalTxBytes(int type) {
        long bytes;
        if(type == -5 || type == 0) {
            bytes = TrafficStats.getTotalTxBytes();
        }
        else {
            bytes = TrafficStats1.getTotalTxByte(type);
        }
        return bytes;
    }

    public static long getTxBytes(int type) {
        long bytes;
        if(type == -5 || type == 0) {
            bytes = TrafficStats.getMobileTxBytes();
        }
        else if(type == -10) {
            if(TrafficStats1.cachedMobileIface == null) {
                ISMApplication application = ISMApplication.instance;
                if(Prefs.getAppContext() == null) {
                    TrafficStats1.cachedMobileIface = "n";
                }
                else {
                    TrafficStats1.cachedMobileIface = Prefs.getAppContext().getSharedPreferences("net", 0).getString("custom_mob_iface", "n");
                }
            }
            bytes = TrafficStats1.getIfaceTxByte(TrafficStats1.cachedMobileIface);
        }
        else {
            bytes = TrafficStats1.getMobileTxByte(type);
        }
        return bytes;
    }
}
