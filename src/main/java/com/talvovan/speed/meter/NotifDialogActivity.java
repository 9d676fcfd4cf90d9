/*
 * Shows a dialog-style activity with two swipeable pages: a live speed chart with session time,
 * session usage and the two busiest uids, and a per-uid usage list split into wifi and mobile
 * tabs. Static fields hold the current network flags (filled by refreshNetworkState) and four
 * parallel per-uid lists that the fragments, updateTotals and the task all share by index.
 * UidListFragment builds those lists, updateTotals reloads the stored totals, and SpeedUpdateTask
 * reads the byte counters off the UI thread, fills the chart series, ranks the uids and builds the
 * list text. onPostExecute then pushes that text into the views, and handler message 1 drives each
 * round.
 */
package com.talvovan.speed.meter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import com.talvovan.speed.meter.lite.ISMApplication;

import chart.ChartData;
import chart.ChartSeries;
import chart.LineChartView;
import render.ChartOptions;
import render.PointStyle;
import render.SeriesOptions;

/**
 * This activity shows traffic of the phone in more detail: it can show traffic per network type (mobile/wifi) or per application.
 */


public class NotifDialogActivity extends AppIdentity
{
	/**
	 * Chooses the per-interface counter calls in getUidBytes, and whether uids below -10 may be
	 * listed in computeDisplayValues.
	 */
	static final boolean sdk19Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	/**
	 * The three network flags and noNetwork are set together by refreshNetworkState from the
	 * active connection. They are static so the fragments and the task can read them.
	 */
	static boolean onWifi;
	static boolean onMobile;
	static boolean onOtherNetwork= false;
	static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
	
	/**
	 * True from onCreate or onResume until onPause; while it is false, updateTotals returns at
	 * once.
	 */
	static boolean isActive = false;
	Context appContext;
	static SharedPreferences prefs;
	static List<Integer> uidList; //uids plus virtual uids for interface totals
	/**
	 * The chart's y-axis maximum. It is reset to 100 only in onCreate, lowered to 50 on EDGE or
	 * GPRS, and otherwise only grows to the largest sample seen.
	 */
	static int graphMaxKb;
	boolean useBits = false;
	/**
	 * Latest counter reading per uid. It is indexed like uidList, and so are uidPrevTotals (the
	 * reading from the previous round) and uidTotals (the stored totals). All of these lists must
	 * keep the same length and order.
	 */
	static List<Long> uidTxSnapshot;
	static List<Long> uidPrevTotals;
	static List<Long> uidTotals;
	/**
	 * Per-uid kilobytes used as the sort key. computeDisplayValues rebuilds it on every round.
	 */
	private List<Long> sortedKb;
	static boolean noNetwork;
	/**
	 * When true, the displayed kilobytes add the live counter snapshot to the stored total. It is
	 * true only when the selected tab matches the live network.
	 */
	static boolean showCombined = false;
	static boolean wifiTabSelected = false;
	/**
	 * Read from the "uid_interface" preference: 1 reads TrafficStats, 2 reads TrafficStats1, and
	 * any other value gives 0 bytes for real uids.
	 */
	static int trafficMode;
	static int refreshMillis = 1000;
	DecimalFormat twoDigitFormat = new DecimalFormat("00");
	DecimalFormat oneDigitFormat = new DecimalFormat("0");
	DecimalFormat kbFormat = new DecimalFormat("##.#");
	DecimalFormat mbFormat = new DecimalFormat("##.##");
	/**
	 * onCreate clears this so the first onResume does not post message 1; every later onResume
	 * does post it.
	 */
	boolean skipResume = true;
	/**
	 * Set while the task walks the uid lists, so sortByUsage cannot reorder them in the middle of
	 * that walk.
	 */
	boolean updating = false;
	
	TextView sessionTimeView;
	TextView sessionUsageView;
	float sessionUsage;
	long sessionDuration;
	String bytesSuffix;
	String kbSuffix;
	String mbSuffix;
	String bitsKbSuffix;
	String bytesKbSuffix;
	String bitsMbSuffix;
	String bytesMbSuffix;
	
	/**
	 * Sixty-one samples, plotted at x = 0..60 with the newest sample at x = 0.
	 */
	double[] xValues;
	double[] downSpeeds;
	double[] upSpeeds;
	ChartData chartData;
	ChartSeries downSeries;
	ChartSeries upSeries;
	ChartOptions chartRenderer;
	/**
	 * Left null by onCreate. While it is null the task builds the chart data and posts
	 * UiUpdateRunnable; otherwise it refills the series and repaints.
	 */
	LineChartView chartView;
	StringBuilder namesText;
	StringBuilder valuesText;
	TextView namesView;
	TextView valuesView;
	
	ViewPager pager;
	private PagerAdapter pagerAdapter;
	ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	Handler handler = new ActivityHandler(this);
	SpeedUpdateTask speedTask;
	private List<String> uidNames;
	int currentUid;
	/**
	 * Byte deltas and list indices of the two uids that changed most during the current round.
	 */
	int topDelta, secondDelta, topIndex, secondIndex;
	long uidDelta;
	TextView topNameView, topSpeedView, secondNameView, secondSpeedView;
	String topName, secondName;
	
	/**
	 * Static so the static selectTab can colour the active tab with it.
	 */
	static int headerColor;
	float[] hsvBuffer;
	static LinearLayout touchLayout;
	
	private String formatDuration(long secs) {
		// Splits seconds into hours, minutes and seconds, each padded to two digits. For example,
		// 3725 gives "01:02:05".
		return twoDigitFormat.format(secs / 3600) + ":" + twoDigitFormat.format((secs % 3600) / 60) + ":" + twoDigitFormat.format((secs%3600) %60);
	}
	
	/**
	 * wifiTabSelected follows the highlighted tab, not the live network. When wifi is true,
	 * net2View (the wifi tab, passed first) gets the header colour and net1View is dimmed.
	 */
	public static void selectTab(boolean wifi, TextView net2View, TextView net1View) {
		//wifiTabSelected is not synced with the current network state (onWifi/onMobile) but with the tab that's currently selected
		if (wifi) {
			net2View.setBackgroundColor(headerColor);
			net2View.setTextColor(0xFFFFFFFF);
			net1View.setBackgroundColor(Color.TRANSPARENT);
			net1View.setTextColor(0xFF808080);
			wifiTabSelected = true;
		} else {
			net1View.setBackgroundColor(headerColor);
			net1View.setTextColor(0xFFFFFFFF);
			net2View.setBackgroundColor(Color.TRANSPARENT);
			net2View.setTextColor(0xFF808080);
			wifiTabSelected = false;
		}
	}
	
	/**
	 * Reloads the "net" preferences and sets the network flags. With no active connection all
	 * three flags are false and noNetwork is true. Any connected type other than mobile or wifi
	 * sets onOtherNetwork.
	 */
	static void refreshNetworkState(Context context) {
		prefs = context.getSharedPreferences("net", Context.MODE_PRIVATE);
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (networkInfo != null) { //would be null if disconnected from network (for example, on airplane mode)
			onMobile = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE; 
			onWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
			onOtherNetwork = !onMobile && !onWifi;
			noNetwork = false;
		} else {
			onMobile = false; onWifi = false; onOtherNetwork = false; noNetwork = true;
		}
		
		// networkInfo cannot be null here, because onMobile is only set true when it is non-null.
		// Other subtypes leave graphMaxKb at its current value.
		if (onMobile) { //on slow mobile networks start the chart with a lower maximum
			if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS) graphMaxKb = 50;
		}
		dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
	}
	
	/**
	 * Returns the total received plus sent bytes. A uid of 0 or more is read through the API
	 * chosen by trafficMode. The negative ids -567, -568 and -569 add up two interface counters:
	 * by index on Android 4.4 and later, and by interface name below that. Any other negative id,
	 * such as -5, gives 0.
	 */
	public static Long getUidBytes(int uid) {
		long res = 0;
		
		if (uid >= 0) { //this is a real uid
			if (trafficMode == 1) res = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
			else if (trafficMode == 2) res = TrafficStats1.getUidRxByte(uid)+TrafficStats1.getUidTxByte(uid);

			return res;
		} else { //otherwise this is a virtual uid used for monitoring interface totals
			// On 4.4 and later, -567 sums interface indices 1 and 2 with getTotalIfaceBytes; older
			// versions read getTxBytes for the same two indices.
			if (uid == -567)
				res = (sdk19Plus)? TrafficStats1.getTotalIfaceBytes(1) + TrafficStats1.getTotalIfaceBytes(2) : TrafficStats1.getTxBytes(1) + TrafficStats1.getTxBytes(2);
			else if (uid == -569) //bluetooth
				res = (sdk19Plus)? TrafficStats1.getTotalIfaceBytes(5) + TrafficStats1.getTotalIfaceBytes(6) :
					TrafficStats1.getIfaceRxByte("bt-pan") + TrafficStats1.getIfaceTxByte("bt-pan") + TrafficStats1.getIfaceRxByte("bnep0") + TrafficStats1.getIfaceTxByte("bnep0");
			else if (uid == -568) //usb tethering
				res = (sdk19Plus)? TrafficStats1.getTotalIfaceBytes(3) + TrafficStats1.getTotalIfaceBytes(4) :
					TrafficStats1.getIfaceRxByte("usb0") + TrafficStats1.getIfaceTxByte("usb0") + TrafficStats1.getIfaceRxByte("rndis0") + TrafficStats1.getIfaceTxByte("rndis0");

			return res;
		}
	}
	
	/**
	 * Refills uidTotals from the "netapp" file for the selected tab. "w"+uid and "m"+uid hold the
	 * stored totals. The matching "w+" and "m+" offsets are subtracted only when the tab matches
	 * the live network. For example, w1000 = 5000 with no w+1000 stores the offset as 0 and gives
	 * 5000.
	 */
	static void updateTotals(Context context) { //read in the stored usage from netapp preference file
		if (!isActive) return;
		refreshNetworkState(context); 
		
		final SharedPreferences uidCache = context.getSharedPreferences("netapp", Context.MODE_PRIVATE);
		if (uidTotals != null) { //uidTotals is only set once the app list fragment has been created
			final int size = uidTotals.size();

			int key;
			for (int i = 0; i < size; i++) {
				key = uidList.get(i);
				
				if (wifiTabSelected) {
					if (onWifi) {
						long offset = uidCache.getLong("w+"+key, -1);
						// A value of -1 means no offset was stored yet. Writing 0 makes later
						// reads find it, and the uid's cached name is blanked.
						if (offset == -1) {
							uidCache.edit().putLong("w+"+key, 0).apply(); offset = 0;
							final SharedPreferences uidNames = context.getSharedPreferences("netuid", Context.MODE_PRIVATE);
							uidNames.edit().putString(String.valueOf(key), "").apply(); //empty name so it is looked up again
						}
						uidTotals.set(i, uidCache.getLong("w"+key, 0) - offset); 
					} else {
						uidTotals.set(i, uidCache.getLong("w"+key, 0));
					}
				} else {
					if (onMobile) {
						long offset = uidCache.getLong("m+"+key, -1);
						if (offset == -1) {
							uidCache.edit().putLong("m+"+key, 0).apply(); offset = 0;
							final SharedPreferences uidNames = context.getSharedPreferences("netuid", Context.MODE_PRIVATE);
							uidNames.edit().putString(String.valueOf(key), "").apply();
						}
						uidTotals.set(i, uidCache.getLong("m"+key, 0) - offset);
					} else {
						uidTotals.set(i, uidCache.getLong("m"+key, 0));
					}
				}

			}
			
			// Combined display only when the tab matches the live network, because the live
			// snapshot belongs to that network.
			if ((onWifi && wifiTabSelected) || (onMobile && !wifiTabSelected)) {
				showCombined = true;
			} else {
				showCombined = false;
			}
			
			//Ensure that no usage is displayed for the empty virtual uid
			if (onWifi) {
				// Long.MIN_VALUE + Long.MAX_VALUE = -1, and -1 / 1024 = 0, so the combined value
				// fails the "> 0" test in computeDisplayValues. Without combining, MIN_VALUE /
				// 1024 is negative and is skipped as well. sortByUsage may have moved -567.
				final int network = uidList.indexOf(-567);
				uidPrevTotals.set(network, Long.MAX_VALUE);
				uidTxSnapshot.set(network, Long.MAX_VALUE);
				uidTotals.set(network, Long.MIN_VALUE);
			}
		}
	}
	
	/**
	 * Builds the candidate uid list from the numeric entries of /proc/uid_stat. If that folder
	 * cannot be listed, it uses TrafficStats1.getAllUids and keeps only ids above 0. The result
	 * may contain duplicates; UidListFragment removes them with a set.
	 */
	public static ArrayList<Integer> listUids(Context context) { //return list of uids that can be monitored
		final SharedPreferences prefs = context.getSharedPreferences("netapp", Context.MODE_PRIVATE);
		
		String[] uids = new File("/proc/uid_stat/").list();
		ArrayList<Integer> res = new ArrayList<Integer>(60);
		int id;
		if (uids != null) {
			int size = uids.length;
			for (int i = 0; i < size; i++) {
				res.add(Integer.parseInt(uids[i]));
			}
		} else { //fall back when /proc/uid_stat cannot be listed
			int[] allUids = TrafficStats1.getAllUids();
			int size = (allUids != null)? allUids.length : 0;
			for (int i = 0; i < size; i++) {
				id = allUids[i];
				if (id > 0) res.add(id);
			}
		}
		
		//read extra uids stored in preferences
		String[] extraUids = prefs.getString("uidsetextra", ",").split(",");
		for (String str : extraUids) {
			res.add(Integer.parseInt(str));
		}
		
		return res;
	}
	
	//Insertion sort of all per-uid lists by usage, descending
	private void sortByUsage() { 
		// Returns without sorting while the task is scanning, so the lists stay in the order the
		// task is indexing.
		if (updating) return;
		// Each pass lifts one element and shifts smaller keys right, moving the same index in all
		// six lists so that index i still describes one uid. For example, keys [5, 9, 7] become
		// [9, 7, 5].
		final int size = sortedKb.size();
		long kb;
		long cachedKb; 
		String name;
		int uid;
		long tx; long prev;
		for (int index = 0; index < size; index++) {
			kb = sortedKb.get(index);
			cachedKb = uidTotals.get(index);
			name = uidNames.get(index);
			uid = uidList.get(index);
			tx = uidTxSnapshot.get(index);
			prev = uidPrevTotals.get(index);
			
			int i = index - 1;
			// Strict less-than keeps equal keys in their current order.
			while (i >= 0 && sortedKb.get(i) < kb) {
				sortedKb.set(i+1, sortedKb.get(i));
				uidTotals.set(i+1, uidTotals.get(i));
				uidNames.set(i+1, uidNames.get(i));
				uidList.set(i+1, uidList.get(i));
				uidTxSnapshot.set(i+1, uidTxSnapshot.get(i));
				uidPrevTotals.set(i+1, uidPrevTotals.get(i));
				i--;
			}
			sortedKb.set(i+1, kb);
			uidTotals.set(i+1, cachedKb);
			uidNames.set(i+1, name);
			uidList.set(i+1, uid);
			uidTxSnapshot.set(i+1, tx);
			uidPrevTotals.set(i+1, prev);
		}
	}
	
	
	/**
	 * Takes session usage in MB. Each suffix is labelled one unit up from its name. For example:
	 * 0.5 gives "0.5" with the MB label; 2048 gives "2" with the GB label; 150000 gives "146.5"
	 * with the GB label; 2000000 gives "1.91 TB"; 1e9 or more gives "???".
	 */
	final String formatSpeed(float speed) {
		return (speed < 1000)? kbFormat.format(speed) + kbSuffix :
			(speed < 100*1024)? mbFormat.format(speed / 1024)+ mbSuffix :
			(speed < 1024000)? kbFormat.format(speed / 1024) + mbSuffix :
			(speed < 1000000000)? mbFormat.format(speed / 1024 / 1024) + " TB" : "???";
	}
	
	
	/**
	 * Takes a byte delta. Below 1024 it shows a fraction of a KB (512 gives "0.5"), up to 1 MiB it
	 * shows whole KB (5000 gives "4"), and above that it shows MB with two decimals. With useBits
	 * the value is first multiplied by 8, so 5000 gives 40000 bits and shows "39".
	 */
	final String formatBytes(int b) {
		int bits;
		if (!useBits) {
			return (b < 1024)? kbFormat.format( b / 1024.0f) + bytesKbSuffix :
				(b < 1024*1024)? b/1024 + bytesKbSuffix : mbFormat.format( b / 1024.0f / 1024.0f) + bytesMbSuffix;
		} else {
			bits = (b * 8);
			return (bits < 1024)? kbFormat.format( bits / 1024.0f) + bitsKbSuffix :
				(bits < 1024*1024)? bits/1024 + bitsKbSuffix : mbFormat.format( bits / 1024.0f / 1024.0f) + bitsMbSuffix;
		}
	}
	
	/**
	 * Calls the parent finish directly, skipping this class's finish override and its
	 * overridePendingTransition call.
	 */
	public final void finishNow() {
		super.finish();
	}
	
	/**
	 * Fills sortedKb with kilobytes per uid, sorts every list by it, and then builds two
	 * newline-joined strings whose lines pair up: names and values.
	 */
	public final void computeDisplayValues() {
		namesText = new StringBuilder();
		valuesText = new StringBuilder();
		final int size = uidTotals.size();
		
		for (int i = 0; i < size; i++) {
			// Combined mode adds the live counter snapshot to the stored total before dividing by
			// 1024.
			if (showCombined) sortedKb.set(i, (uidTotals.get(i) + uidTxSnapshot.get(i)) / 1024);
			else sortedKb.set(i, uidTotals.get(i) / 1024);
		}
		
		sortByUsage();
		
		// Only rows with a positive value below the fixed upper bound, and a name other than
		// "Miscellaneous", produce lines.
		for (int i = 0; i < size; i++) {
			if ((sdk19Plus || uidList.get(i) >= -10) && sortedKb.get(i) > 0 && sortedKb.get(i) < 562949953421311L && !uidNames.get(i).equals("Miscellaneous")) { //below Android 4.4 only uids >= -10 are listed; uids without a resolved name are skipped
				namesText.append(uidNames.get(i)); namesText.append("\n");
				float kb = sortedKb.get(i);
				// The value is in KB, so bytesSuffix carries the KB label. Below 1000 it shows
				// whole KB. Below 10240 it shows MB with one decimal (1536 gives "1.5"). Below
				// 1024000 it shows whole MB (51200 gives "50"). Below 1048576000 it shows GB with
				// two decimals (2097152 gives "2"). Anything larger shows TB.
				valuesText.append((kb < 1000)? oneDigitFormat.format(kb) + bytesSuffix : (kb < 10*1024)? kbFormat.format(kb / 1024.0f) + kbSuffix : (kb < 1024000)? oneDigitFormat.format(kb / 1024.0f) + kbSuffix : (kb < 1048576000)? mbFormat.format(kb / 1024.0f / 1024.0f) + mbSuffix : mbFormat.format(kb / 1024.0f / 1024.0f/ 1024.0f) + " TB"); valuesText.append("\n");
			}
		}
		
	}
	
	/**
	 * Shows the tab-specific "nothing here" message when no rows were built, and hides it
	 * otherwise.
	 */
	public final void updateEmptyView() {
		TextView emptyView = (TextView) findViewById(R.id.empty_view);
		// The view belongs to the list page, which may not be inflated yet.
		if (emptyView == null) return;
		if (valuesText.length() == 0) { //nothing to list
			if (wifiTabSelected) emptyView.setText(getString(R.string.not_wifi));
			else emptyView.setText(getString(R.string.not_mobile));
			
			emptyView.setVisibility(View.VISIBLE);		
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0); // disable the closing animation
	}
	
	@Override
	public void jasi2169teamuret() {}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		appContext = getApplicationContext();
		// Each new activity starts the chart at 100 KB. refreshNetworkState may lower this to 50
		// on slow mobile networks.
		graphMaxKb = 100;

		prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
		useBits = prefs.getBoolean("Use_bits", false);
		trafficMode = prefs.getInt("uid_interface", 0);
		// Chart page creation in SpeedPagerAdapter.getItem already posts message 1, so the first
		// onResume must not post it again.
		skipResume = false;
		isActive = true;

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		//Change app language
		String language = prefs.getString("language", "default");
		Configuration config = getResources().getConfiguration();
		
		// Four codes carry a region and build a two-part Locale. Any other code is used as a
		// language alone.
		if (!language.equals("default")) {
			if (language.equals("pt_BR")) config.locale = new Locale("pt", "BR");
			else if (language.equals("zh_CN")) config.locale = new Locale("zh", "CN");
			else if (language.equals("zh_TW")) config.locale = new Locale("zh", "TW");
			else if (language.equals("sr_ZZ")) config.locale = new Locale("sr", "ZZ");
			else config.locale = new Locale(language);
		 } else {
			 config.locale = Locale.getDefault();
		 }
		 // Applied before setContentView so that the layout and every getString below use the
		 // chosen locale.
		 getResources().updateConfiguration(config, getResources().getDisplayMetrics());
	
		setContentView(R.layout.pager);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new SpeedPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		
		// The figures are in KB (per-app list) or MB (session), so each suffix is one unit up.
		bytesSuffix = ' ' + getString(R.string.KB);
		kbSuffix =  ' ' + getString(R.string.MB);
		mbSuffix =  ' ' + getString(R.string.GB);
		bitsKbSuffix =  ' ' + getString(R.string.Kb) + "   ";
		bytesKbSuffix =  ' ' + getString(R.string.Kbytes) + "   ";
		bitsMbSuffix =  ' ' + getString(R.string.Mb) + "   ";
		bytesMbSuffix =  ' ' + getString(R.string.Mbytes) + "   ";
		
		sessionTimeView = (TextView) findViewById(R.id.session);
		sessionUsageView = (TextView) findViewById(R.id.session_usage);
		
		// Session usage is calculated from the difference between current usage and session start usage.
		if (SpeedMeterService.onWifi) {
			// Current wifi total (pending plus "today2") minus the session reference. The
			// reference defaults to the current total, so a missing key gives 0. Dividing twice by
			// 1024 gives MB for formatSpeed.
			sessionUsage = (SpeedMeterService.pendingUsage + prefs.getFloat("today2", 0) - prefs.getFloat("session_usage_ref", SpeedMeterService.pendingUsage + prefs.getFloat("today2", 0))) / 1024 / 1024;
			sessionDuration = System.currentTimeMillis() - prefs.getLong("session_start_time", System.currentTimeMillis());
		} else if (SpeedMeterService.onMobile) {
			short mobileType = (short) prefs.getInt("mob_interface", 0);
			long totalBytes = (TrafficStats1.getRxBytesForType(mobileType) + TrafficStats1.getTxBytesForType(mobileType));
			// Mobile total is the counter bytes minus "received1" plus "today1", minus the session
			// reference, which defaults to the same expression and so gives 0 when absent.
			sessionUsage = (totalBytes - prefs.getFloat("received1", totalBytes) + prefs.getFloat("today1", 0) - prefs.getFloat("session_usage_ref", totalBytes - prefs.getFloat("received1", totalBytes) + prefs.getFloat("today1", 0))) / 1024 / 1024;
			sessionDuration = System.currentTimeMillis() - prefs.getLong("session_start_time", System.currentTimeMillis());
		} else if (onOtherNetwork) {
			//Other networks (not mobile, not wifi): total usage since the session reference
			long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
			sessionUsage = (totalBytes - prefs.getFloat("session_usage_ref", totalBytes)) / 1024 / 1024;
			sessionDuration = System.currentTimeMillis() - prefs.getLong("session_start_time", System.currentTimeMillis());
		} else {
			sessionUsage = 0;
			sessionDuration = 0;
		}
		
		sessionTimeView.setText(formatDuration(sessionDuration/1000));
		sessionUsageView.setText(formatSpeed(sessionUsage));
		
		// Two greys at 12/30 and 18/30 brightness. The header colour takes hue, saturation and
		// value from preferences, with saturation lowered by 0.10 and value lowered by 0.19.
		hsvBuffer = new float[] {0.0f, 0.0f, 12/30f};
		final int grey12 =  Color.HSVToColor(Main.alphaValue, hsvBuffer);
		hsvBuffer = new float[] {0.0f, 0.0f, 18/30f};
		final int grey18 =  Color.HSVToColor(Main.alphaValue, hsvBuffer);
		hsvBuffer = new float[] {prefs.getFloat("global_hue", 50f), prefs.getFloat("header_saturation", 1f) - 0.10f, prefs.getFloat("header_value", 1f) - 0.19f};
		headerColor =  Color.HSVToColor(Main.alphaValue, hsvBuffer);
		// The "dot" preference equal to "." selects 1000 * 1000 instead of 1000.
		refreshMillis = prefs.getString("dot", "").equals(".") ? 1000 * 1000 : 1000;
		
		//Initialize network chart
		xValues = new double[61];
		for (int i = 0; i < 61; i++) xValues[i] = i;
		
		downSpeeds = new double[61];
		upSpeeds = new double[61];
		chartData = new ChartData();
		downSeries = new ChartSeries("speed");
		upSeries = new ChartSeries("speed");
		int[] colors;
		PointStyle[] styles;

		// One renderer per series. The task adds the second series under the same condition, so
		// the counts agree.
		if (SpeedMeterService.showUploadAndDownload || SpeedMeterService.showDownloadOnly) {
			colors = new int[] {headerColor, grey18};
			styles = new PointStyle[] {PointStyle.POINT, PointStyle.POINT};
		} else {
			colors = new int[] {headerColor};
			styles = new PointStyle[] {PointStyle.POINT};
		}
		chartRenderer = createBasicChartRenderer(colors, styles, appContext);
		chartRenderer.xTitle = getString(R.string.speed);
		chartRenderer.xAxisColor = chartRenderer.yAxisColor = grey12;
		chartRenderer.xLabelsColor = grey12;
		chartRenderer.yLabelsColors[0] = grey12;
		chartRenderer.labelsColor = grey12;
		
		// Null makes the task's first run take the path that builds the chart data.
		chartView = null;
		
		// The arrow hint is added on first run only; the page-change and click listeners take it
		// from there.
		if (prefs.getBoolean("firstrun_arrow", true)) { //Show user that he can swipe
			FrameLayout mainLayout = (FrameLayout) findViewById(R.id.main_layout);
			RelativeLayout arrowLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.slide_animation, null);
			mainLayout.addView(arrowLayout);
			final ImageView arrow = (ImageView) arrowLayout.findViewById(R.id.arrow);
			pager.setOnPageChangeListener(new PageChangeListener(this, arrow));
			arrow.setOnClickListener(new ArrowClickListener(this));
		}

		topNameView = (TextView) findViewById(R.id.top_application_name);
		topSpeedView = (TextView) findViewById(R.id.top_application_speed);
		secondNameView = (TextView) findViewById(R.id.second_application_name);
		secondSpeedView = (TextView) findViewById(R.id.second_application_speed);
		topNameView.setTextColor(grey12);
		topSpeedView.setTextColor(grey12);
		secondNameView.setTextColor(grey12);
		secondSpeedView.setTextColor(grey12);
		
		((LinearLayout) findViewById(R.id.main_holder)).setBackgroundColor(headerColor);
		}
	
	/**
	 * Chart options with one series per colour and point style: grid, no legend, no zoom or pan,
	 * x axis 0..60 (one unit per sample), y from 0, sizes scaled by the screen density.
	 */
	static ChartOptions createBasicChartRenderer(int[] colors, PointStyle[] styles, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		ChartOptions options = new ChartOptions();
		options.labelsTextSize = 11 * density;
		// Margins are given in density-independent units and converted to pixels with the screen
		// density.
		options.margins = new int[] {(int) (12 * density), (int) (33 * density), (int) (3 * density), (int) (14 * density)};
		options.showGridX = true;
		options.showGridY = true;
		options.showLegend = false;
		options.showAxes = true;
		options.setXAxisMin(0, 0);
		options.setXAxisMax(60, 0);
		options.setYAxisMin(0, 0);
		// Builds one SeriesOptions per colour; styles must be at least as long as colors.
		for (int i = 0; i < colors.length; i++) {
			SeriesOptions series = new SeriesOptions();
			series.color = colors[i];
			series.pointStyle = styles[i].code;
			series.lineWidth = 1.5f * density;
			options.renderers.add(series);
		}
		return options;
	}

		/**
		 * List page that builds every shared per-uid list and resolves a display name for each
		 * uid, then sets up the two tabs and the initial combined mode.
		 */
		public static final class UidListFragment extends Fragment {
			NotifDialogActivity activity;
			
			@Override
			public final void onAttach(Context context) {
				super.onAttach(context);
				// The host must be NotifDialogActivity; any other host throws ClassCastException
				// here.
				activity = (NotifDialogActivity) context;
			}
		
			@Override
			public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View res = inflater.inflate(R.layout.network_apps, container, false);
				prefs = ISMApplication.getAppContext().getSharedPreferences("net", Context.MODE_PRIVATE);
				final SharedPreferences uidCache = ISMApplication.getAppContext().getSharedPreferences("netapp", Context.MODE_PRIVATE);
				uidTxSnapshot = new ArrayList<Long>();
				uidPrevTotals = new ArrayList<Long>();
				
				// The set merges monitored uids with the stored "uidset" and removes duplicates.
				// Its iteration order decides the initial list order.
				HashSet<Integer> uidSet = new HashSet<Integer>(60);
				final ArrayList<Integer> uids = listUids(activity.getApplicationContext());
				int size = uids.size();
				for (int i = 0; i < size; i++) uidSet.add(uids.get(i));
				
				String[] uidStrings = uidCache.getString("uidset", ",").split(",");
				for (String str : uidStrings) {
					uidSet.add(Integer.parseInt(str));
				}
				
				// The four virtual ids are appended after the real uids, so -567 sits at index
				// size-3 until the first sort.
				uidList = new ArrayList<Integer>(uidSet);
				uidList.add(-5);
				uidList.add(-567);
				uidList.add(-568); //usb tethering
				uidList.add(-569); //bluetooth tethering
				
				int uidCount = uidList.size();

				activity.namesView = (TextView) res.findViewById(R.id.names_view);
				activity.valuesView = (TextView) res.findViewById(R.id.values_view); 
				activity.uidNames = new ArrayList<String>();
				uidTotals = new ArrayList<Long>();
				activity.sortedKb = new ArrayList<Long>();

				// Screen width in dp picks the name length limit. For example, a 411 dp phone gets
				// 25.
				float dpWidth = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
				int nameLengthThreshhold;
				if (dpWidth < 360) nameLengthThreshhold = 22;
				else if (dpWidth < 600) nameLengthThreshhold = 25; //phone
				else nameLengthThreshhold = 32; //tablet
				
				//read names of uids and fill in uidTotals
				final SharedPreferences uinamesCache =  ISMApplication.getAppContext().getSharedPreferences("netuid", Context.MODE_PRIVATE);
				final SharedPreferences.Editor cacheEditor = uinamesCache.edit();
				final PackageManager pm = ISMApplication.getAppContext().getApplicationContext().getPackageManager();
				
				String name = "";
				int key = -1; 
				int gpsId = -1;
				int dwId = -1;
				// Each uid starts with its current counter as the previous reading and a snapshot
				// of 0, so the first task round measures from now. Totals follow the live network.
				// When neither wifi nor mobile is up, showCompactText chooses mobile totals and
				// otherwise wifi totals.
				for (int i = 0; i < uidCount; i++) {
					key = uidList.get(i);
					uidPrevTotals.add(NotifDialogActivity.getUidBytes(uidList.get(i)));
					uidTxSnapshot.add(0L);
					activity.sortedKb.add(0L);
					
					if (onWifi) {
						long offset = uidCache.getLong("w+"+key, -1);
						if (offset == -1) {
							uidCache.edit().putLong("w+"+key, 0).apply(); offset = 0;
							uinamesCache.edit().putString(String.valueOf(key), "").apply();
						}
						uidTotals.add(uidCache.getLong("w"+key, 0) - offset);
					} else if (onMobile) {
						long offset = uidCache.getLong("m+"+key, -1);
						if (offset == -1) {
							uidCache.edit().putLong("m+"+key, 0).apply(); offset = 0;
							uinamesCache.edit().putString(String.valueOf(key), "").apply();
						}
						uidTotals.add(uidCache.getLong("m"+key, 0) - offset);
					} else {
						if (SpeedMeterService.showCompactText) uidTotals.add(uidCache.getLong("m"+key, 0));
						else uidTotals.add(uidCache.getLong("w"+key, 0));
					}
					
					name = uinamesCache.getString(String.valueOf(key), "");
					// An empty cached name triggers a lookup. Uids stored as the GPS and download
					// ids get fixed names; any other uid takes the label of its first package. For
					// example, with limit 25 a 30-character label becomes 23 characters plus
					// "...".
					if (name.equals("")) {
						try {
							if (gpsId == -1) gpsId = prefs.getInt("gps_uid", -1);
							if (dwId == -1) dwId = prefs.getInt("dwld_uid", -1);
							if (key == gpsId) {
								name = "Google Play Services";
							} else if (key==dwId) name = "Downloads";
							else {
								name = pm.getApplicationInfo(pm.getPackagesForUid(key)[0], 0).loadLabel(pm).toString();
								if (name.length() > nameLengthThreshhold) {
									//Truncate long app names and end with "..."
									name = name.substring(0, nameLengthThreshhold - 2) + "...";
								}
							}
							cacheEditor.putString(String.valueOf(key), name);
						} catch (Exception e) {
							if (key == -567) { name = getResources().getString(R.string.network_label); cacheEditor.putString(String.valueOf(key), name); }
							else if (key == -568) { name = getResources().getString(R.string.usb_tethering_label); cacheEditor.putString(String.valueOf(key), name); } //traffic used for usb tethering
							else if (key == -569) { name = getResources().getString(R.string.bluetooth_tethering_label); cacheEditor.putString(String.valueOf(key), name); }
							else if (key == -5) { name = getResources().getString(R.string.unlisted_apps); cacheEditor.putString(String.valueOf(key), name); }
							else { cacheEditor.putString(String.valueOf(key), "Miscellaneous"); name = "Miscellaneous"; } 
						}
					}
					cacheEditor.apply();
					activity.uidNames.add(name);
				}
				
				// Equal previous and snapshot values give -567 a delta of 0 until the task's own
				// wifi check takes over.
				if (onWifi) {
					//Ensure that no usage is displayed for empty uid
					uidPrevTotals.set(uidCount - 3, 2305843009213693951L); //-567 is position size-3 here
					uidTxSnapshot.set(uidCount - 3, 2305843009213693951L);
					uidTotals.set(uidCount - 3, Long.MIN_VALUE);
				}
				
				final TextView wifiTabView = (TextView) res.findViewById(R.id.wifi_tab);
				final TextView mobileTabView = (TextView) res.findViewById(R.id.mobile_tab);
				
				ScrollView sv = (ScrollView) res.findViewById(R.id.sv);
				// Android 4.4 and later get a vertical fading edge; older versions overscroll only
				// when the content scrolls.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					sv.setVerticalFadingEdgeEnabled(true);
				} else {
					sv.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
				}
				
				wifiTabView.setOnClickListener(new WifiTabClickListener(this, wifiTabView, mobileTabView, uidCache));
				mobileTabView.setOnClickListener(new MobileTabClickListener(this, wifiTabView, mobileTabView, uidCache));
				
				// The initial tab follows the live network. With neither network, showCompactText
				// picks the mobile tab, matching the mobile totals loaded above.
				if (onWifi) {
					selectTab(true, wifiTabView, mobileTabView);
					showCombined = true;
				} else if (onMobile) {
					selectTab(false, wifiTabView, mobileTabView);
					showCombined = true;
				} else {
					if (!SpeedMeterService.showCompactText) selectTab(true, wifiTabView, mobileTabView);
					else selectTab(false, wifiTabView, mobileTabView);
					
					showCombined = false;
				}
				
				return res;
			}
		
			public void jasi2169teamuret() {}
		}
	
	/**
	 * Chart page. It hooks click, touch and gesture handling onto the swipe layout. It can also
	 * show the wifi IP address or the mobile data subtype, each behind its own preference.
	 */
	public static final class NetworkTypeFragment extends Fragment {
		NotifDialogActivity activity;
		
		@Override
		public final void onAttach(Context context) {
			super.onAttach(context);
			activity = (NotifDialogActivity) context;
		}
		
		@Override
		public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View res = inflater.inflate(R.layout.network_type, container, false);
			// Kept in a static field, so the last chart page created is the one stored.
			touchLayout = (LinearLayout) res.findViewById(R.id.swipe_layout);
			touchLayout.setOnClickListener(new TouchLayoutClickListener(this));
			GestureDetector gd = new GestureDetector(new GestureListener(this));
			touchLayout.setOnTouchListener(new TouchListener(this, gd));

			if (onWifi && prefs.getBoolean("show_ip_address", false)) {
				int ip = ((WifiManager) ISMApplication.getAppContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
				// Turns the int address from WifiManager into dotted form.
				String ipAddress = Formatter.formatIpAddress(ip);
		        TextView ipView = (TextView) res.findViewById(R.id.network_info);
		        ipView.setVisibility(View.VISIBLE);
		        ipView.setText(ipAddress);
			}
			if (onMobile && prefs.getBoolean("show_network_type", false)) {
				NetworkInfo networkInfo = ((ConnectivityManager) ISMApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				TextView dataView = (TextView) res.findViewById(R.id.network_info);
				dataView.setVisibility(View.VISIBLE);
				// A subtype outside this chain leaves the view visible with no text.
				if (networkInfo != null) {
					int netSubType = networkInfo.getSubtype();
					if (netSubType == TelephonyManager.NETWORK_TYPE_HSPAP) dataView.setText("HSPA+");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_HSPA) dataView.setText("HSPA");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_LTE) dataView.setText("LTE");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_UMTS) dataView.setText("UMTS");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_EDGE) dataView.setText("EDGE");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_GPRS) dataView.setText("GPRS");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_CDMA) dataView.setText("CDMA");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_EHRPD) dataView.setText("EHRPD");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_EVDO_0) dataView.setText("EVDO rev. 0");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_EVDO_A) dataView.setText("EVDO rev. A");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_EVDO_B) dataView.setText("EVDO rev. B");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_HSUPA) dataView.setText("HSUPA");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_HSDPA) dataView.setText("HSDPA");
					else if (netSubType == TelephonyManager.NETWORK_TYPE_IDEN) dataView.setText("IDEN");
				}
			}

			return res;
		}

		public void jasi2169teamuret() {}
	}
	
	/**
	 * Two pages: position 0 is the chart, and any other position is the uid list.
	 */
	private final class SpeedPagerAdapter extends FragmentPagerAdapter {
	
		public SpeedPagerAdapter(FragmentManager fm) {
			super(fm);
		}
	
		@Override
		public final int getCount() {
			return 2;
		}
	
		@Override
		public final Fragment getItem(int position) {
			if (position == 0) {
				// Removing first leaves a single pending message 1 when the chart page is created.
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
				return new NetworkTypeFragment();
			} else return new UidListFragment();
		}
		
		public void jasi2169teamuret() {}
	}
	
	@Override
	protected void onResume() {
		// Marked active and the network flags refreshed before message 1 is posted, so the next
		// update sees the current state.
		isActive = true;
		refreshNetworkState(this); //read in the current network info
		if (skipResume) {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
		skipResume = true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Stops updateTotals and drops any pending update while the activity is not visible.
		isActive = false;
		handler.removeMessages(1);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * One update round. It recomputes the session figures, rebuilds the chart from the history
	 * ring buffers, measures each uid's bytes since the last round and ranks the top two, and
	 * builds the list text. It returns false on any exception so that onPostExecute leaves the
	 * views alone.
	 */
	final class SpeedUpdateTask extends AsyncTask<Void, Void, Boolean> {
		final NotifDialogActivity activity = NotifDialogActivity.this;

		@Override
		protected final Boolean doInBackground(Void... ignored) {
			SpeedMeterService.lastSpeedSum = 56;
			
			// Same session formulas as onCreate, except that the branch here uses this class's
			// network flags.
			if (onWifi) {
				sessionUsage = (SpeedMeterService.pendingUsage + prefs.getFloat("today2", 0) - prefs.getFloat("session_usage_ref", SpeedMeterService.pendingUsage + prefs.getFloat("today2", 0))) / 1024 / 1024;
				sessionDuration = System.currentTimeMillis() - prefs.getLong("session_start_time", System.currentTimeMillis());
			} else if (onMobile) {
				short mobileType = (short) prefs.getInt("mob_interface", 0);
				long totalBytes = (TrafficStats1.getRxBytesForType(mobileType) + TrafficStats1.getTxBytesForType(mobileType));
				sessionUsage = (totalBytes - prefs.getFloat("received1", totalBytes) + prefs.getFloat("today1", 0) - prefs.getFloat("session_usage_ref", totalBytes - prefs.getFloat("received1", totalBytes) + prefs.getFloat("today1", 0))) / 1024 / 1024;
				sessionDuration = System.currentTimeMillis() - prefs.getLong("session_start_time", System.currentTimeMillis());
			} else if (onOtherNetwork) {
				long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
				sessionUsage = (totalBytes - prefs.getFloat("session_usage_ref", totalBytes)) / 1024 / 1024;
				sessionDuration = System.currentTimeMillis() - prefs.getLong("session_start_time", System.currentTimeMillis());
			} else {
				sessionUsage = 0;
				sessionDuration = 0;
			}
			
			//clear the speed history if it is older than a minute
			if (SpeedMeterService.skipNextSample && System.currentTimeMillis() - SpeedMeterService.lastZeroTime > 60000) {
				for (int i = 0; i < 61; i++) {
					SpeedMeterService.txHistory[i] = 0;
					SpeedMeterService.rxHistory[i] = 0;
				}
			}

			// Reads the 61-slot ring buffers newest first: slot (sampleCount - i + 61) % 61. For
			// example, with sampleCount 5, i = 7 reads slot 59. Dividing by 1024 gives KB.
			for (int i = 0; i < 61; i++) {
				downSpeeds[i] = SpeedMeterService.txHistory[(SpeedMeterService.sampleCount - i + 61) % 61] / 1024;
				upSpeeds[i] = SpeedMeterService.rxHistory[(SpeedMeterService.sampleCount - i + 61) % 61] / 1024;
				
				// With two series the axis must fit their sum. With one series, the download
				// series becomes the sum itself.
				if (SpeedMeterService.showUploadAndDownload || SpeedMeterService.showDownloadOnly) {
					if (graphMaxKb < downSpeeds[i] + upSpeeds[i]) graphMaxKb = (int) (downSpeeds[i] + upSpeeds[i]);
				} else {
					downSpeeds[i] += upSpeeds[i];
					if (graphMaxKb < downSpeeds[i]) graphMaxKb = (int) downSpeeds[i];
				}
			}
			
			if (useBits) chartRenderer.yTitles[0] = bitsKbSuffix;
			else chartRenderer.yTitles[0] = bytesKbSuffix;

			// Above 1200 KB the chart switches to MB. For example, a maximum of 3000 becomes 3000
			// / 1024 + 1 = 3, and the y title takes the MB suffix.
			if (graphMaxKb > 1200) {
				for (int i = 0; i < 61; i++) {
					downSpeeds[i] /= 1024;
					upSpeeds[i] /= 1024;
				}
				
				graphMaxKb = (graphMaxKb / 1024) + 1;
				if (useBits) chartRenderer.yTitles[0] = bitsMbSuffix;
				else chartRenderer.yTitles[0] = bytesMbSuffix;
			}
			
			chartRenderer.setYAxisMax(graphMaxKb, 0);
			
			// The first run adds the series to new chart data and creates the view on the UI
			// thread. Later runs only refill the existing series and repaint.
			if (chartView == null) {
				chartData.clear();
				int size;
				downSeries.clear();
				size = xValues.length;
				for (int i = 0; i < size; i++) downSeries.add(xValues[i], downSpeeds[i]);
				chartData.addSeries(downSeries);
				
				if (SpeedMeterService.showUploadAndDownload || SpeedMeterService.showDownloadOnly) {
					upSeries.clear();
					for (int i = 0; i < size; i++) upSeries.add(xValues[i], upSpeeds[i]);
					chartData.addSeries(upSeries);
				}
				
				runOnUiThread(new UiUpdateRunnable(this));
			} else {
				downSeries.clear();
				int size = xValues.length;
				for (int i = 0; i < size; i++) downSeries.add(xValues[i], downSpeeds[i]);
				
				if (SpeedMeterService.showUploadAndDownload || SpeedMeterService.showDownloadOnly) {
					upSeries.clear();
					for (int i = 0; i < size; i++) upSeries.add(xValues[i], upSpeeds[i]);
				}
				
				chartView.repaint();
			}
			
			try {
				topDelta = 0; topIndex = 0; secondDelta = 0; secondIndex = 0;
				// Blocks sortByUsage while indexes are being walked, so each index keeps referring
				// to the same uid for the whole loop.
				updating = true;
				for (int i = 0; i < uidList.size(); i++) {
					currentUid = uidList.get(i);
					uidTxSnapshot.set(i, NotifDialogActivity.getUidBytes(currentUid));
					// On wifi, -567 gets equal values so its delta is 0 and it can never rank.
					if (currentUid == -567 && onWifi) {
						uidPrevTotals.set(i, 2305843009213693951L);
						uidTxSnapshot.set(i, 2305843009213693951L);
					}
					uidDelta = uidTxSnapshot.get(i) - uidPrevTotals.get(i);
					
					//keep track of the two uids with the largest change since the last update
					if (topDelta < uidDelta) {
						secondDelta = topDelta; secondIndex = topIndex;
						topDelta = (int) uidDelta; topIndex = i;
					} else if (uidDelta > secondDelta) {
						secondDelta = (int) uidDelta; secondIndex = i;
					}
					// This reading becomes the baseline for the next round.
					uidPrevTotals.set(i, uidTxSnapshot.get(i));
				}
				updating = false;
				// With no positive delta both indices stay 0. onPostExecute hides both rows
				// because their deltas are not above 100.
				topName = uidNames.get(topIndex);
				secondName = uidNames.get(secondIndex);
				computeDisplayValues();
				
			} catch (Exception e) { e.printStackTrace(); return false; }
			return true;
		}
		
		@Override
		protected final void onPostExecute(Boolean updatedSuccessfully) {
			try {
				if (updatedSuccessfully) {
					sessionTimeView.setText(formatDuration(sessionDuration/1000));
					sessionUsageView.setText(formatSpeed(sessionUsage));
					
					// Only deltas above 100 bytes are shown. A single space blanks the row without
					// collapsing its layout.
					if (topDelta > 100) {
						topNameView.setText(topName);
						topSpeedView.setText(formatBytes(topDelta));
					} else {
						topNameView.setText(" ");
						topSpeedView.setText(" ");
					}
					
					if (secondDelta > 100) {
						secondNameView.setText(secondName);
						secondSpeedView.setText(formatBytes(secondDelta));
					} else {
						secondNameView.setText(" ");
						secondSpeedView.setText(" ");
					}
					
					updateEmptyView();
					namesView.setText(namesText.toString());
					valuesView.setText(valuesText.toString());
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		public void jasi2169teamuret() {}
	}
}
