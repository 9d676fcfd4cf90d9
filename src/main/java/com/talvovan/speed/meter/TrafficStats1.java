package com.talvovan.speed.meter;

import android.net.TrafficStats;

import com.talvovan.speed.meter.lite.ISMApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Byte counters taken from android.net.TrafficStats or from the kernel's counter files, chosen by
 * an interface code.
 */
public class TrafficStats1{
	
	/**
	 * Read once from "custom_mob_iface" (default "n") and kept for the life of the process. Later
	 * changes to that pref are not seen.
	 */
	static String mobileIface = null;
		
	/**
	 * Interface names by code, as the callers name them: 1 rmnet, 2 rmnet_usb, 3 ccmni (mobile
	 * families, numbered interfaces), 4 wlan. getTotalIfaceBytes has its own table below.
	 */
	public static final String[] FAMILIES = {null, "rmnet", "rmnet_usb", "ccmni", "wlan"};

	/**
	 * Interfaces by index for getTotalIfaceBytes: 1 and 2 the mobile families, 3 usb0, 4 rndis0
	 * (USB tethering), 5 bt-pan, 6 bnep0 (Bluetooth).
	 */
	static final String[] IFACE_INDEX = {null, "rmnet", "rmnet_usb", "usb0", "rndis0", "bt-pan", "bnep0"};

	/**
	 * Reads one number from a kernel counter file. A missing or unreadable file reads 0.
	 */
	public static long readCounter(String path) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			return Long.parseLong(reader.readLine().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sums a statistics file over the interfaces of a family (the name followed by digits, or the
	 * exact name). A null family, or a code outside the table, reads 0.
	 */
	public static long familyBytes(String family, String file) {
		String[] names = new File("/sys/class/net/").list();
		long sum = 0;
		if (family == null || names == null) return 0;
		for (String name : names) {
			if (name.equals(family) || name.matches(Pattern.quote(family) + "\\d+")) {
				sum += readCounter("/sys/class/net/" + name + "/statistics/" + file);
			}
		}
		return sum;
	}

	public static String codeFamily(String[] table, int code) {
		return (code > 0 && code < table.length) ? table[code] : null;
	}

	/**
	 * Bytes of one uid: /proc/uid_stat/<uid>/<file>, else the matching column of
	 * /proc/net/xt_qtaguid/stats summed over the uid's untagged rows (a tagged row repeats part of
	 * them). Neither present reads 0.
	 */
	static long uidBytes(int uid, String file, int column) {
		if (new File("/proc/uid_stat/" + uid).isDirectory()) return readCounter("/proc/uid_stat/" + uid + "/" + file);
		long sum = 0;
		for (String[] row : qtaguidRows()) {
			if (row[2].equals("0x0") && row[3].equals(String.valueOf(uid))) sum += Long.parseLong(row[column]);
		}
		return sum;
	}

	/**
	 * Rows of /proc/net/xt_qtaguid/stats after its header line (idx iface acct_tag_hex uid_tag_int
	 * cnt_set rx_bytes rx_packets tx_bytes ...); none when the file is missing.
	 */
	static List<String[]> qtaguidRows() {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/xt_qtaguid/stats"))) {
			reader.readLine();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] row = line.trim().split("\\s+");
				if (row.length > 7) rows.add(row);
			}
		} catch (Exception e) {
		}
		return rows;
	}

	static int[] getAllUids() {
		Set<Integer> uids = new TreeSet<>();
		for (String[] row : qtaguidRows()) uids.add(Integer.parseInt(row[3]));
		int[] res = new int[uids.size()];
		int i = 0;
		for (int uid : uids) res[i++] = uid;
		return res;
	}

	static long getUidRxByte(int uid) {
		return uidBytes(uid, "tcp_rcv", 5);
	}

	static long getUidTxByte(int uid) {
		return uidBytes(uid, "tcp_snd", 7);
	}

	static long getIfaceRxByte(String mIfName) {
		return readCounter("/sys/class/net/" + mIfName + "/statistics/rx_bytes");
	}

	static long getIfaceTxByte(String mIfName) {
		return readCounter("/sys/class/net/" + mIfName + "/statistics/tx_bytes");
	}
	
	/**
	 * Every interface but loopback.
	 */
	private static long getTotalRxBytes(int appNetInterface) {
		return allBytes("rx_bytes");
	}

	private static long getTotalTxBytes(int appNetInterface) {
		return allBytes("tx_bytes");
	}

	public static long allBytes(String file) {
		String[] names = new File("/sys/class/net/").list();
		long sum = 0;
		if (names == null) return 0;
		for (String name : names) {
			if (!name.equals("lo")) sum += readCounter("/sys/class/net/" + name + "/statistics/" + file);
		}
		return sum;
	}
	
	private static long getMobileRxBytes(int appNetInterface) {
		return familyBytes(codeFamily(FAMILIES, appNetInterface), "rx_bytes");
	}

	private static long getMobileTxBytes(int appNetInterface) {
		return familyBytes(codeFamily(FAMILIES, appNetInterface), "tx_bytes");
	}
		
	static long getTotalIfaceBytes(int interfaceIdx) {
		String family = codeFamily(IFACE_INDEX, interfaceIdx);
		return familyBytes(family, "rx_bytes") + familyBytes(family, "tx_bytes");
	}

	
	/**
	 * Codes -5 and 0 use the platform totals. Any other code reads the kernel's counters.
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
