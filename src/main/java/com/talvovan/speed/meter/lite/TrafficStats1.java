/*
 * Reports received and sent byte counts for an integer type code, as static helpers with no
 * instance state other than one cached interface name. Each public getter chooses a source by the
 * code: the platform counters, the statistics files of a named interface, or helpers in
 * com.talvovan.speed.meter.TrafficStats1. The interface name for code -10 is stored in a static
 * field that getRxBytes and getTxBytes both fill and read. No call order is needed, because
 * whichever getter runs first loads the name.
 */
package com.talvovan.speed.meter.lite;

import util.Prefs;

import android.net.TrafficStats;

/**
 * Byte counters by type. Types -5 and 0 use android.net.TrafficStats. Type -10 in the mobile
 * getters reads a custom interface. Every other type, including -10 in the total getters, reads the
 * kernel's counters the way the main version's TrafficStats1 does.
 */
public abstract class TrafficStats1 {
    /**
     * Null means not yet loaded. Once set, nothing in this class clears it, so both mobile getters
     * read the same name for the life of the process.
     */
    public static String cachedMobileIface;

    /**
     * Builds the sysfs statistics path from the interface name and passes it to readCounter. For
     * the fallback "n", the path is "/sys/class/net/n/statistics/rx_bytes".
     */
    public static long getIfaceRxByte(String iface) {
        return com.talvovan.speed.meter.TrafficStats1.readCounter("/sys/class/net/" + iface + "/statistics/rx_bytes");
    }

    /**
     * Same as getIfaceRxByte, but it reads the tx_bytes file of the interface.
     */
    public static long getIfaceTxByte(String iface) {
        return com.talvovan.speed.meter.TrafficStats1.readCounter("/sys/class/net/" + iface + "/statistics/tx_bytes");
    }

    /**
     * Maps the type to a family through codeFamily and FAMILIES, then asks familyBytes for that
     * family's "rx_bytes" figure.
     */
    private static long getMobileRxByte(int type) {
        return com.talvovan.speed.meter.TrafficStats1.familyBytes(com.talvovan.speed.meter.TrafficStats1.codeFamily(com.talvovan.speed.meter.TrafficStats1.FAMILIES, type), "rx_bytes");
    }

    private static long getMobileTxByte(int type) {
        return com.talvovan.speed.meter.TrafficStats1.familyBytes(com.talvovan.speed.meter.TrafficStats1.codeFamily(com.talvovan.speed.meter.TrafficStats1.FAMILIES, type), "tx_bytes");
    }

    /**
     * The type argument is not read, so every code that reaches this method gives the same
     * allBytes total.
     */
    private static long getTotalRxByte(int type) {
        return com.talvovan.speed.meter.TrafficStats1.allBytes("rx_bytes");
    }

    /**
     * Like getTotalRxByte, it ignores the type and asks allBytes for the "tx_bytes" total.
     */
    private static long getTotalTxByte(int type) {
        return com.talvovan.speed.meter.TrafficStats1.allBytes("tx_bytes");
    }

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

    /**
     * Type -10 is not handled separately here, so it falls through to the allBytes path.
     */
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
            // This is the same lazy load as in getRxBytes, on the shared field, so a name loaded
            // by either getter is reused by the other.
            if(TrafficStats1.cachedMobileIface == null) {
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
