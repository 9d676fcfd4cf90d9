/*
 * Runs an Android service that samples byte counters on a timer, turns the per-tick deltas into
 * download and upload speeds, and shows them with mobile and Wi-Fi usage totals in an ongoing
 * foreground notification. onCreate loads preferences into static fields, builds the notification
 * builder and layout, registers screen and RSSI receivers, and starts the timer when the screen is
 * on. onStartCommand calls refreshTrafficState, which classifies the active network, seeds the
 * previous-counter fields, and settles or records per-app usage when a Wi-Fi or mobile session
 * ends or begins. SpeedUpdateHandler then reads the counters for the current network type on each
 * tick, commits usage to the "net" preferences, probes for the right interface index, and redraws.
 * Almost all state is held in static fields shared by the service, the handler and other classes,
 * so each tick's deltas are measured against whatever refreshTrafficState or the previous tick
 * last stored.
 */
package com.talvovan.speed.meter;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SpeedMeterService extends Service {
	/**
	 * Counter reading taken on the current tick; at the end of each tick the handler copies it
	 * into prevTotalBytes.
	 */
	static float currentTotalBytes = 0.0F;
	static long currentRxBytes;
	/**
	 * Readings from the previous tick. The handler subtracts them from the current readings to get
	 * the speed, so refreshTrafficState must seed them for the new network, or the first tick
	 * would report the whole counter as speed.
	 */
	static long prevRxBytes = 0L;
	static long currentTxBytes;
	static long prevTxBytes = 0L;
	/**
	 * Bytes moved during one tick, taken from the counter deltas; multiplied by 8 after the idle
	 * check when useBits is set.
	 */
	static int currentSpeed;
	static int rxSpeed;
	static int txSpeed;
	/**
	 * Mobile usage in kilobytes, computed as (counter - storedUsage) / 1024 while on mobile or
	 * another network.
	 */
	static float mobileUsageKb;
	/**
	 * Meaning depends on the network. On Wi-Fi it is the committed "today2" byte total. On mobile
	 * it is the committed reading minus "today1", so the live counter minus this value gives
	 * today's usage. Example: received1 = 5,000,000 and today1 = 2,000,000 give 3,000,000; a
	 * counter of 5,500,000 then yields 2,500,000 bytes.
	 */
	static float storedUsage;
	static float prevTotalBytes = 0.0F;
	/**
	 * Wi-Fi bytes counted since the last write to "today2"; every commit adds it to the stored
	 * total and resets it to 0.
	 */
	static long pendingUsage = 0L;
	/**
	 * While true, the next tick records no history sample and undoes its sampleCount increment;
	 * the tick clears the flag.
	 */
	static boolean skipNextSample = false;

	/**
	 * Index passed to TrafficStats1 for the provisional storedUsage read in refreshTrafficState;
	 * every network branch there overwrites that value.
	 */
	static int aggregateIface = 5;
	/**
	 * refreshTrafficState sets these from the active network: at most one is true, and all three
	 * are false when no network is active.
	 */
	static boolean onMobile = false;
	static boolean onWifi = false;
	static boolean onOtherNetwork = false;

	static int sampleCount = 0;
	/**
	 * Ring buffers of 61 per-tick speeds, written at slot sampleCount % 61.
	 */
	static int[] rxHistory = new int[61];
	static int[] txHistory = new int[61];
	/**
	 * Template built from layoutId in onCreate; updateNotification clones it on each redraw, so
	 * text set for one tick never stays on the template.
	 */
	static RemoteViews baseViews;

	static PendingIntent contentIntent;
	static String appPackageName;

	static int layoutId;
	static int iconRes;
	/**
	 * Base drawable ids chosen in refreshTrafficState from the sp1–sp4 preferences; the redraw
	 * adds a speed-dependent offset to them to pick the icon.
	 */
	static int mobileIconRes = R.drawable.speedometer1_0;
	static int wifiIconRes = R.drawable.speedometer1_0;
	/**
	 * Unit labels, padded with a leading space and three trailing spaces by onCreate so that they
	 * separate values joined into one line.
	 */
	static String unitBits;
	static String unitBytes;
	static String kbSuffix;
	static String mbSuffix;
	static String unitKilobits;
	static String unitKilobytes;
	static String unitMegabits;
	static String unitMegabytes;
	static String speedValueText = "";
	static String speedUnitText = "";
	static String labelSpeed;
	static String labelMobileUsage;
	static String labelWifiUsage;
	static String labelMonthly;
	static String monthlyUsageSuffix;
	static CharSequence mobileUsageText = null;
	static CharSequence wifiUsageText = null;
	static CharSequence signalText = "";
	static String upArrowLabel;
	static String downArrowLabel;
	static CharSequence networkName = null;
	static CharSequence notifTitle = "";
	/**
	 * Shared text buffer. The handler clears it and writes the speed line, then updateNotification
	 * appends the usage line to it.
	 */
	static StringBuilder notifText = new StringBuilder(80);

	static boolean useBits = false;
	static boolean showCompactText = true;
	static boolean showUploadAndDownload = false;
	static boolean showDownloadOnly = false;
	static boolean showMonthlyUsage = false;
	/**
	 * Monthly mobile usage in megabytes: monthlyMobileBase plus mobileUsageKb / 1024. It is
	 * compared with dataLimit.
	 */
	static float monthlyTotal;
	static float monthlyMobileBase;
	static DecimalFormat wholeFormat = new DecimalFormat("##");
	static DecimalFormat oneDecimalFormat = new DecimalFormat("##.#");
	static DecimalFormat twoDecimalFormat = new DecimalFormat("##.##");
	static int dataLimit;
	/**
	 * When true, the text goes into the builder's title and content lines instead of a custom
	 * RemoteViews layout.
	 */
	static boolean singleLineNotif = false;
	static boolean hideIcon = false;
	static boolean hideNotifWhenIdle = false;
	static boolean isApi10 = false;
	/**
	 * Number of idle ticks before hiding. Once idleSeconds reaches it, the tick interval also
	 * grows to 2 s.
	 */
	static int hideTimeoutSec = 20;
	static int notifPriority = 1;
	/**
	 * Layout choice 0, 1 or 2 read from "NotificationLayout"; onCreate maps it to layoutId and
	 * singleLineNotif.
	 */
	static int notifLayout = 0;
	static NotificationManager notificationManager;

	/**
	 * Per-index counter baselines taken on tick 1 of interface detection. Mobile uses indices 1–8
	 * and Wi-Fi uses 1–4, so slot 0 is never written.
	 */
	static final long[] mobileRxBaseline = new long[9];
	static final long[] mobileTxBaseline = new long[9];
	static final long[] wifiRxBaseline = new long[5];
	static final long[] wifiTxBaseline = new long[5];
	/**
	 * Sum of tx and rx speed from the last tick. The redraw runs when this or the current speed is
	 * nonzero, so setting it to any nonzero value (55, 56, 65) forces one more redraw even at zero
	 * traffic.
	 */
	static float lastSpeedSum;

	/**
	 * Interface index for the TrafficStats1 readers. 0 means detection is still running, -5 stops
	 * detection, mobile -10 means a name found by detectMobileIface is in use, and positive values
	 * are a detected index. Each value is persisted as "wifi_interface" or "mob_interface".
	 */
	static short wifiIface = 0;
	static short mobileIface = 0;
	static long lastZeroTime = 0L;
	/**
	 * refreshTrafficState resets this to 0, so the tick-1 baseline step and the tick-129 fallback
	 * of interface detection run again after every network refresh.
	 */
	static int tickCount = 0;
	/**
	 * Count of consecutive low-traffic ticks, used for hiding the icon or the notification.
	 */
	static int idleSeconds = 0;
	static boolean isLollipopOrNewer = Build.VERSION.SDK_INT >= 21;
	/**
	 * Cleared when the idle timeout hides the notification under hideNotifWhenIdle; while false,
	 * no redraw happens.
	 */
	static boolean notifAllowed = true;
	/**
	 * Set false by the idle timeout and set true again when traffic resumes; the restore step runs
	 * only while it is false.
	 */
	static boolean notifHidden = true;
	static RemoteViews expandedViews;
	/**
	 * Its message 1 drives the sampling loop, and each handled message 1 posts the next one.
	 */
	static final SpeedUpdateHandler updateHandler = new SpeedUpdateHandler();

	static Service serviceInstance;
	static BroadcastReceiver screenReceiver;
	static BroadcastReceiver rssiReceiver;
	static IntentFilter rssiFilter;

	/**
	 * The "net" preferences, the same file that refreshTrafficState opens as trafficPrefs.
	 */
	static SharedPreferences prefs;
	static boolean hideOnLockscreen;
	/**
	 * False while the keyguard is locked and hideOnLockscreen is set; the idle-restore step waits
	 * for it to become true.
	 */
	static boolean unlocked = true;

	static NotifBuilder notifBuilder;

	/**
	 * Slots 0–39 hold per-entry byte totals of /sys/class/net taken on mobile detection tick 1,
	 * and slot 41 holds how many entries were read then.
	 */
	static long[] ifaceBaselines = new long[42];
	
	public static final CharSequence formatFloatBytes(float bytes) {
        // Divides the argument by 1024 and picks a unit by size: below 1,024,000 one decimal with
        // kbSuffix, below 1,048,576,000 two decimals of /1048576 with mbSuffix, otherwise
        // /1073741824 with " TB". Callers pass byte counts already divided by 1024. Example: 2000
        // gives 1.953, which oneDecimalFormat prints as "2".
        if (bytes < 1024000f) return oneDecimalFormat.format(bytes/1024f) + kbSuffix;
        else if (bytes < 1048576000f) return twoDecimalFormat.format(bytes/1048576f) + mbSuffix;
        else return twoDecimalFormat.format(bytes/1073741824f) + " TB";
    }

    public static final CharSequence formatIntBytes(int bytes) {
        // The handler has already multiplied the value by 8 when useBits is set, so this only
        // chooses the labels. The kilo tier uses integer division: 1536 prints "1" plus the kilo
        // label. Values from 1,048,576 up get two decimals.
        if (useBits) {
            if (bytes < 1024) return bytes + unitBits;
            else if (bytes < 1048576) return bytes/1024 + unitKilobits;
            else return twoDecimalFormat.format(bytes/1048576f) + unitMegabits;
        } else {
            if (bytes < 1024) return bytes + unitBytes;
            else if (bytes < 1048576) return bytes/1024 + unitKilobytes;
            else return twoDecimalFormat.format(bytes/1048576f) + unitMegabytes;
        }
    }

    public static void updateNotification() {
        // Expects notifText to already hold the speed line written by the handler. Single-line
        // mode turns that line, plus the network name and signal in compact mode, into the title,
        // then rebuilds the buffer as the usage line for the content text.
        if (singleLineNotif) {
            if (showCompactText) notifText.append(networkName).append(" ").append(signalText);

            notifTitle = notifText.toString();
            // The buffer is cleared here because its contents now live in notifTitle and it is
            // reused for the second line.
            notifText.delete(0, notifText.length());

            // In non-compact mode the mobile usage is left out and only the Wi-Fi usage and
            // network details are shown.
            if (showCompactText)
                notifText.append(labelMobileUsage).append(mobileUsageText).append("   ").append(labelWifiUsage).append(wifiUsageText);
            else
                notifText.append(labelWifiUsage).append(wifiUsageText).append("   ").append(networkName).append(" ").append(signalText);

            // NotifBuilder holds two builders, and minSdk decides which one receives each setter;
            // every call in this class follows the same split.
            if (Build.VERSION.SDK_INT >= notifBuilder.minSdk) notifBuilder.platformBuilder.setContentTitle(notifTitle);
            else notifBuilder.compatBuilder.setContentTitle(notifTitle);

            String text = notifText.toString();
            if (Build.VERSION.SDK_INT >= notifBuilder.minSdk) notifBuilder.platformBuilder.setContentText(text);
            else notifBuilder.compatBuilder.setContentText(text);
        } else {
            // Two-line path: the usage line is appended after a newline to the speed line already
            // in the buffer, and the whole text goes into one view of a fresh clone.
            expandedViews = baseViews.clone();

            if (showCompactText)
                notifText.append(networkName).append(" ").append(signalText).append("\n").append(labelMobileUsage).append(mobileUsageText).append("   ").append(labelWifiUsage).append(wifiUsageText);
            else
                notifText.append("\n").append(labelWifiUsage).append(wifiUsageText).append("   ").append(networkName).append(" ").append(signalText);

            expandedViews.setTextViewText(R.id.notification_mobile_data, notifText.toString());
            // Only layouts other than 0 get the current speed icon set inside the layout's own
            // image view.
            if (notifLayout != 0) expandedViews.setImageViewResource(R.id.notification_icon_2line, iconRes);

            if (Build.VERSION.SDK_INT >= notifBuilder.minSdk) notifBuilder.platformBuilder.setContent(expandedViews);
            else notifBuilder.compatBuilder.setContent(expandedViews);
        }
    }

    public static void refreshTrafficState(Context context) {
        // A nonzero value makes the next tick redraw even when no traffic flows.
        lastSpeedSum = 55f;
        tickCount = 0;

        // "net" holds the usage totals and settings; "netapp" holds per-uid usage ("w"/"m" + uid)
        // and the baselines taken at session start ("w+"/"m+" + uid).
        SharedPreferences trafficPrefs = context.getSharedPreferences("net", 0);
        SharedPreferences appTrafficPrefs = context.getSharedPreferences("netapp", 0);

        mobileIface = (short) trafficPrefs.getInt("mob_interface", 0);
        wifiIface = (short) trafficPrefs.getInt("wifi_interface", 0);

        // Flushes Wi-Fi usage before the network is re-read. When the saved flag (defaulting to
        // onWifi, still the old state here) is set, counter growth since "received2" is added to
        // "today2". Example: received2 = 10,000,000 and counter 10,300,000 add 300,000. With no
        // growth, or with detection stopped (-5), pendingUsage is added instead. Both paths move
        // "received2" to the current reading and clear pendingUsage.
        if (trafficPrefs.getBoolean("wificonnected", onWifi)) {
            float totalBytes2 = TrafficStats1.getRxBytes(wifiIface) + TrafficStats1.getTxBytes(wifiIface);
            float wifiUsage = totalBytes2 - trafficPrefs.getFloat("received2", totalBytes2);
            if (wifiUsage > 0f && wifiIface != -5) {
                trafficPrefs.edit().putFloat("today2", wifiUsage + trafficPrefs.getFloat("today2", 0)).putFloat("received2", totalBytes2).commit();
                pendingUsage = 0L;
            } else {
                trafficPrefs.edit().putFloat("today2", trafficPrefs.getFloat("today2", 0) + pendingUsage).putFloat("received2", totalBytes2).commit();
                pendingUsage = 0L;
            }
        }

        // Network code before the refresh (1 mobile, 2 Wi-Fi, 3 other, 0 none). It must be
        // computed before the flags below are overwritten, because it drives the session-end and
        // session-start steps.
        int previousNetwork = onMobile ? 1 : (onWifi ? 2 : (onOtherNetwork ? 3 : 0));

        // Provisional value only: every branch of the network handling below assigns storedUsage
        // again.
        storedUsage = TrafficStats1.getTxBytes(aggregateIface) + TrafficStats1.getRxBytes(aggregateIface);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, the flags, signal text and network name are all cleared.
        boolean connected = networkInfo != null;

        if (connected) {
            onMobile = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            onWifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            onOtherNetwork = !onMobile && !onWifi;
        } else {
            onMobile = false;
            onWifi = false;
            onOtherNetwork = false;
            signalText = "";
            networkName = "";
        }

        int mobileSignalPref;
        int wifiSignalPref;
        // Wi-Fi-only uses the sp2/sp4 preferences and every other state uses sp1/sp3. Values 0–4
        // pick a base drawable, and any other value keeps the previous icon.
        if (!onMobile && onWifi) {
            mobileSignalPref = trafficPrefs.getInt("sp2", 0);
            wifiSignalPref = trafficPrefs.getInt("sp4", 0);
        } else {
            mobileSignalPref = trafficPrefs.getInt("sp1", 0);
            wifiSignalPref = trafficPrefs.getInt("sp3", 0);
        }

        // Bit variants of the drawables are used with useBits unless the networklanguage string
        // resource equals "F".
        if (useBits && !context.getString(R.string.networklanguage).equals("F")) {
            if (mobileSignalPref == 0) mobileIconRes = R.drawable.speedometer1_0b;
            else if (mobileSignalPref == 1) mobileIconRes = R.drawable.speedometer_10_b;
            else if (mobileSignalPref == 2) mobileIconRes = R.drawable.speedometer1_2b;
            else if (mobileSignalPref == 3) mobileIconRes = R.drawable.speedometer1_5b;
            else if (mobileSignalPref == 4) mobileIconRes = R.drawable.speedometer1_7b;

            if (wifiSignalPref == 0) wifiIconRes = R.drawable.speedometer1_0b;
            else if (wifiSignalPref == 1) wifiIconRes = R.drawable.speedometer_10_b;
            else if (wifiSignalPref == 2) wifiIconRes = R.drawable.speedometer1_2b;
            else if (wifiSignalPref == 3) wifiIconRes = R.drawable.speedometer1_5b;
            else if (wifiSignalPref == 4) wifiIconRes = R.drawable.speedometer1_7b;
        } else {
            if (mobileSignalPref == 0) mobileIconRes = R.drawable.speedometer1_0;
            else if (mobileSignalPref == 1) mobileIconRes = R.drawable.speedometer_10;
            else if (mobileSignalPref == 2) mobileIconRes = R.drawable.speedometer1_2;
            else if (mobileSignalPref == 3) mobileIconRes = R.drawable.speedometer1_5;
            else if (mobileSignalPref == 4) mobileIconRes = R.drawable.speedometer1_7;

            if (wifiSignalPref == 0) wifiIconRes = R.drawable.speedometer1_0;
            else if (wifiSignalPref == 1) wifiIconRes = R.drawable.speedometer_10;
            else if (wifiSignalPref == 2) wifiIconRes = R.drawable.speedometer1_2;
            else if (wifiSignalPref == 3) wifiIconRes = R.drawable.speedometer1_5;
            else if (wifiSignalPref == 4) wifiIconRes = R.drawable.speedometer1_7;
        }

        AutoResizeTextView.loadBackup(context);

        // Left Wi-Fi: add the per-app usage of the ended Wi-Fi session
        if (!onWifi && previousNetwork == 2) {
            // For each listed uid, the usage of the ended session is the current getUidBytes
            // reading minus the "w+" baseline taken when the session started, and only positive
            // amounts are added to "w" + uid. Example: baseline 4,000 and a current reading of
            // 10,000 add 6,000. A missing baseline counts as 0, and the uid is also registered in
            // "netuid" with an empty value.
            SharedPreferences.Editor prefsEditor = appTrafficPrefs.edit();
            NotifDialogActivity.trafficMode = trafficPrefs.getInt("uid_interface", 0);
            ArrayList<Integer> uidList = NotifDialogActivity.listUids(context);
            int uidCount = uidList.size();

            for (int i = 0; i < uidCount; i++) {
                int uid = uidList.get(i);
                long lastUsage = appTrafficPrefs.getLong("w+" + uid, -1L);
                if (lastUsage == -1L) {
                    lastUsage = 0L;
                    context.getSharedPreferences("netuid", 0).edit().putString(String.valueOf(uid), "").apply();
                }
                long uidUsageDelta = NotifDialogActivity.getUidBytes(uid) - lastUsage;
                if (uidUsageDelta > 0L)
                    prefsEditor.putLong("w" + uid, uidUsageDelta + appTrafficPrefs.getLong("w" + uid, 0L));
            }

            // Key -567 gets the fixed values -(2^61) and 2^61-1 here, so the loop below covers
            // only -569 and -568. These negative ids are passed to getUidBytes like real uids.
            prefsEditor.putLong("w-567", -(1L << 61));
            prefsEditor.putLong("w+-567", ((1L << 61) - 1L));
            for (int uid = -569; uid <= -568; uid++) {
                long lastUsage = appTrafficPrefs.getLong("w+" + uid, -1L);
                if (lastUsage == -1L) lastUsage = 0L;
                long uidUsageDelta = NotifDialogActivity.getUidBytes(uid) - lastUsage;
                if (uidUsageDelta > 0L)
                    prefsEditor.putLong("w" + uid, uidUsageDelta + appTrafficPrefs.getLong("w" + uid, 0L));
            }

            prefsEditor.apply();
            NotifDialogActivity.updateTotals(context);
        }

        // Left mobile data: add the per-app usage of the ended mobile session
        if (!onMobile && previousNetwork == 1) {
            // Same settlement for an ended mobile session, using the "m"/"m+" keys. Here all three
            // negative ids, -569 to -567, are measured.
            SharedPreferences.Editor prefsEditor = appTrafficPrefs.edit();
            NotifDialogActivity.trafficMode = trafficPrefs.getInt("uid_interface", 0);
            ArrayList<Integer> uidList = NotifDialogActivity.listUids(context);
            int uidCount = uidList.size();

            for (int i = 0; i < uidCount; i++) {
                int uid = uidList.get(i);
                long lastUsage = appTrafficPrefs.getLong("m+" + uid, -1L);
                if (lastUsage == -1L) {
                    lastUsage = 0L;
                    context.getSharedPreferences("netuid", 0).edit().putString(String.valueOf(uid), "").apply();
                }
                long uidUsageDelta = NotifDialogActivity.getUidBytes(uid) - lastUsage;
                if (uidUsageDelta > 0L)
                    prefsEditor.putLong("m" + uid, uidUsageDelta + appTrafficPrefs.getLong("m" + uid, 0L));
            }

            for (int uid = -569; uid <= -567; uid++) {
                long lastUsage = appTrafficPrefs.getLong("m+" + uid, -1L);
                if (lastUsage == -1L) lastUsage = 0L;
                long uidUsageDelta = NotifDialogActivity.getUidBytes(uid) - lastUsage;
                if (uidUsageDelta > 0L)
                    prefsEditor.putLong("m" + uid, uidUsageDelta + appTrafficPrefs.getLong("m" + uid, 0L));
            }

            prefsEditor.apply();
            NotifDialogActivity.updateTotals(context);
        }

        if (onWifi) {
            // On Wi-Fi, storedUsage is the committed "today2" total, and the previous counters
            // come from wifiIface so that the first tick measures only new traffic.
            storedUsage = trafficPrefs.getFloat("today2", 0f);

            prevRxBytes = TrafficStats1.getRxBytes(wifiIface);
            prevTxBytes = TrafficStats1.getTxBytes(wifiIface);
            prevTotalBytes = prevTxBytes + prevRxBytes;

            WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
            // Maps RSSI linearly, with -100 dBm at 0% and -55 dBm at 100% (integer math). Example:
            // -70 gives 30 * 100 / 45 = 66, shown as "66%". Values above 100 are shown as "100%",
            // and negatives leave the text blank.
            int wifiLevel = (wifiManager.getConnectionInfo().getRssi() + 100) * 100 / 45;

            if (wifiLevel > 100) signalText = "100%";
            else if (wifiLevel < 0) signalText = "";
            else signalText = wifiLevel + "%";

            networkName = wifiManager.getConnectionInfo().getSSID();
            if (networkName == null || networkName.equals("")) networkName = "  ";

            // Name length limit: with "shorten_text_cb" it is 10 when both directions are shown
            // and 12 otherwise; without it, 8 and 18.
            int networkNameLimit = trafficPrefs.getBoolean("shorten_text_cb", false) ? (showUploadAndDownload ? 10 : 12) : (showUploadAndDownload ? 8 : 18);
            // Only names over the limit are trimmed. A leading quote drops the first and last
            // characters, then limit-3 characters are kept and ".." is added. Example with limit
            // 12: "\"HomeNetwork5G\"" becomes HomeNetwork5G and then "HomeNetwo..". A quoted name
            // within the limit keeps its quotes.
            if (networkName.length() > networkNameLimit) {
                if (networkName.toString().charAt(0) == '"')
                    networkName = networkName.subSequence(1, networkName.length() - 1);
                networkName = networkName.subSequence(0, networkNameLimit - 3) + "..";
            }

            // Mobile usage shown while on Wi-Fi is "today1" plus mobile counter growth since
            // "received1". A negative result, meaning the counter fell below the saved reading,
            // falls back to "today1".
            mobileUsageKb = trafficPrefs.getFloat("today1", 0f) - trafficPrefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) + TrafficStats1.getTotalBytesForType(mobileIface);
            if (mobileUsageKb < 0f) mobileUsageKb = trafficPrefs.getFloat("today1", 0f);
            mobileUsageText = formatUsageFloat(mobileUsageKb / 1024f);

            if (previousNetwork != 2) { // Started using Wi-Fi
                // Records the Wi-Fi total and the time at which this session began, plus a per-uid
                // "w+" baseline that the session-end step later subtracts.
                trafficPrefs.edit()
                        .putFloat("session_usage_ref", pendingUsage + trafficPrefs.getFloat("today2", 0))
                        .putLong("session_start_time", System.currentTimeMillis())
                        .commit();

                SharedPreferences.Editor prefsEditor = appTrafficPrefs.edit();
                NotifDialogActivity.trafficMode = trafficPrefs.getInt("uid_interface", 0);
                ArrayList<Integer> uidList = NotifDialogActivity.listUids(context);
                int uidCount = uidList.size();

                for (int i = 0; i < uidCount; i++) {
                    int uid = uidList.get(i);
                    prefsEditor.putLong("w+" + uid, NotifDialogActivity.getUidBytes(uid));
                }

                prefsEditor.putLong("w-567", -(1L << 61));
                prefsEditor.putLong("w+-567", ((1L << 61) - 1L));
                for (int uid = -569; uid <= -568; uid++) {
                    prefsEditor.putLong("w+" + uid, NotifDialogActivity.getUidBytes(uid));
                }

                prefsEditor.apply();
                NotifDialogActivity.updateTotals(context);
            }
        } else {
            if (onMobile) { // On mobile data
                // Mobile data always uses compact text, which includes the mobile usage line.
                showCompactText = true;
                monthlyMobileBase = trafficPrefs.getFloat("thismonthmob", 0f);
                wifiUsageText = formatUsageFloat((trafficPrefs.getFloat("today2", 0f) + pendingUsage) / 1024f);
                // storedUsage = received1 - today1, so counter - storedUsage = today1 + growth
                // since received1. Example: received1 = 9,000,000 and today1 = 2,000,000 give
                // 7,000,000. On API 21+ with index 0, the live counter is used in place of
                // received1, so usage starts from "today1".
                storedUsage = trafficPrefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) - trafficPrefs.getFloat("today1", 0f);
                if (Build.VERSION.SDK_INT >= 21 && mobileIface == 0)
                    storedUsage = TrafficStats1.getTotalBytesForType(mobileIface) - trafficPrefs.getFloat("today1", 0f);
                prevRxBytes = TrafficStats1.getRxBytesForType(mobileIface);
                prevTxBytes = TrafficStats1.getTxBytesForType(mobileIface);
                prevTotalBytes = prevTxBytes + prevRxBytes;
                // If the counter is now below the saved "received1", the saved reading moves to
                // the current counter and storedUsage is recomputed, so the shown usage does not
                // go negative.
                if (prevTotalBytes - trafficPrefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) < 0f) {
                    trafficPrefs.edit().putFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)).commit();
                    storedUsage = trafficPrefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) - trafficPrefs.getFloat("today1", 0f);
                }

                networkName = "";
                signalText = "";

                if (previousNetwork != 1) { // Started using mobile data
                    // The session reference is "today1" plus growth since "received1", which is
                    // the mobile usage at the moment the session begins.
                    trafficPrefs.edit()
                            .putFloat("session_usage_ref", prevTotalBytes - trafficPrefs.getFloat("received1", prevTotalBytes) + trafficPrefs.getFloat("today1", 0))
                            .putLong("session_start_time", System.currentTimeMillis())
                            .commit();

                    SharedPreferences.Editor prefsEditor = appTrafficPrefs.edit();
                    NotifDialogActivity.trafficMode = trafficPrefs.getInt("uid_interface", 0);
                    ArrayList<Integer> uidList = NotifDialogActivity.listUids(context);
                    int uidCount = uidList.size();

                    for (int i = 0; i < uidCount; i++) {
                        int uid = uidList.get(i);
                        prefsEditor.putLong("m+" + uid, NotifDialogActivity.getUidBytes(uid));
                    }

                    for (int uid = -569; uid <= -567; uid++) {
                        prefsEditor.putLong("m+" + uid, NotifDialogActivity.getUidBytes(uid));
                    }

                    prefsEditor.apply();
                    NotifDialogActivity.updateTotals(context);
                }
            } else { // Other network or no connection
                // Other or no network: mobile usage keeps the same storedUsage formula, while the
                // speed counters switch to the all-interface totals.
                storedUsage = trafficPrefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) - trafficPrefs.getFloat("today1", 0f);
                wifiUsageText = formatUsageFloat((trafficPrefs.getFloat("today2", 0f) + pendingUsage) / 1024f);
                prevRxBytes = TrafficStats.getTotalRxBytes();
                prevTxBytes = TrafficStats.getTotalTxBytes();
                prevTotalBytes = prevTxBytes + prevRxBytes;
                signalText = "";
                networkName = "";

                mobileUsageKb = trafficPrefs.getFloat("today1", 0f) - trafficPrefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) + TrafficStats1.getTotalBytesForType(mobileIface);
                if (mobileUsageKb < 0f) mobileUsageKb = trafficPrefs.getFloat("today1", 0f);
                // formatFloatBytes and formatUsageFloat produce the same string for the same
                // input.
                mobileUsageText = formatFloatBytes(mobileUsageKb / 1024f);

                // Runs only on entering another network type, not on disconnection.
                if (previousNetwork != 3 && onOtherNetwork) {
                    trafficPrefs.edit()
                            .putFloat("session_usage_ref", prevTotalBytes)
                            .putLong("session_start_time", System.currentTimeMillis())
                            .commit();
                    NotifDialogActivity.refreshNetworkState(context);
                }
            }
        }
    }

    private static CharSequence formatUsageFloat(float bytes) {
        // Same thresholds and output as formatFloatBytes.
        if (bytes < 1024000f) return oneDecimalFormat.format(bytes/1024f) + kbSuffix;
        else if (bytes < 1048576000f) return twoDecimalFormat.format(bytes/1048576f) + mbSuffix;
        else return twoDecimalFormat.format(bytes/1073741824f) + " TB";
    }

    /** Finds the network interface whose traffic growth best matches the mobile byte counters; returns "0" if none fits. */
    static String detectMobileIface() {
        // Works only when the entry count of /sys/class/net, capped at 40, equals the count saved
        // in ifaceBaselines[41] on mobile detection tick 1; otherwise it returns "0". Among
        // entries that are not excluded by name and that grew since that baseline, it picks the
        // one whose absolute byte total is closest to the platform's mobile rx + tx total.
        // totalDeltaBytes holds that absolute total, not a change.
        int maxInterfaces = 40;
        String[] interfaceList = (new File("/sys/class/net/")).list();
        // A null listing counts as zero entries, so it matches a baseline taken from a null
        // listing too.
        int interfaceCount = interfaceList == null ? 0 : interfaceList.length;
        if (interfaceCount > maxInterfaces) interfaceCount = maxInterfaces;
        if (ifaceBaselines[41] == interfaceCount) {
            String iface = "";
            long bestDiff = Long.MAX_VALUE;
            int foundIndex = -1;
            long ifRx = TrafficStats.getMobileRxBytes();
            long ifTx = TrafficStats.getMobileTxBytes();
            long ifaceBytes;
            long totalDeltaBytes = ifRx + ifTx;

            for (int i = 0; i < interfaceCount; i++) {
                if (!interfaceList[i].equals("rndis0") &&
                    !interfaceList[i].equals("usb0") &&
                    !interfaceList[i].equals("wlan0") &&
                    !interfaceList[i].equals("lo") &&
                    !interfaceList[i].equals("tun0") &&
                    !interfaceList[i].equals("rmnet_ipa0")) {
                    ifaceBytes = TrafficStats1.getIfaceRxByte(interfaceList[i]) + TrafficStats1.getIfaceTxByte(interfaceList[i]);
                    if (ifaceBytes - ifaceBaselines[i] > 0L && Math.abs(ifaceBytes - totalDeltaBytes) < bestDiff) {
                        foundIndex = i;
                        bestDiff = Math.abs(ifaceBytes - totalDeltaBytes);
                    }
                }
            }

            // Acceptance depends on the mobile total: above 1,000,000 any best match is taken;
            // between 200,000 and 1,000,000 the gap must be under 20% of it; smaller totals give
            // "0". Example: total 500,000 and best entry 560,000 give 60,000 / 500,000 = 0.12,
            // which is accepted.
            if (foundIndex >= 0) {
                if (totalDeltaBytes > 1000000L) iface += interfaceList[foundIndex];
                else if (totalDeltaBytes > 200000L) {
                    if (bestDiff*1.0f/totalDeltaBytes < 0.2f) iface += interfaceList[foundIndex];
                    else iface = "0";
                } else iface = "0";

                return iface;
            } else return "0";
        }
        return "0";
    }

    public static boolean isRtlLocale(Context context) {
        // The "language" preference overrides the device locale. "ar", "fa", "he" and "iw" count
        // as right-to-left.
        String prefLanguage = context.getSharedPreferences("net", 0).getString("language", "default");

        if (prefLanguage.equals("default"))
            return Locale.getDefault().getLanguage().equals("ar")
                    || Locale.getDefault().getLanguage().equals("fa")
                    || Locale.getDefault().getLanguage().equals("he")
                    || Locale.getDefault().getLanguage().equals("iw");
        else
            return prefLanguage.equals("ar")
                    || prefLanguage.equals("fa")
                    || prefLanguage.equals("he")
                    || prefLanguage.equals("iw");
    }

    public void jasi2169teamuret() {}

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
        // Marks the service as running; onDestroy stores false again.
        prefs.edit().putBoolean("ServiceRunning", true).commit();

        // Applies the language preference to the application resources before any getString below.
        // Four tags are split into language and country, and any other value is used as a bare
        // language code.
        String locale = prefs.getString("language", "default");
        Configuration config = getApplicationContext().getResources().getConfiguration();
        if (locale.equals("default")) config.locale = Locale.getDefault();
        else if (locale.equals("pt_BR")) config.locale = new Locale("pt", "BR");
        else if (locale.equals("zh_CN")) config.locale = new Locale("zh", "CN");
        else if (locale.equals("zh_TW")) config.locale = new Locale("zh", "TW");
        else if (locale.equals("sr_ZZ")) config.locale = new Locale("sr", "ZZ");
        else config.locale = new Locale(locale);
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent intent;
        // "opendialog" 0 opens NotifDialogActivity from the notification, and any other value
        // opens Main.
        if (prefs.getInt("opendialog", 0) == 0) intent = new Intent(this, NotifDialogActivity.class);
        else intent = new Intent(this, Main.class);

        sampleCount = 0;

        idleSeconds = 0;
        notifHidden = false;
        notifAllowed = true;

        contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        appPackageName = getPackageName();

        iconRes = R.drawable.speedometer_10;
        notifPriority = prefs.getInt("Notification_priority", 1);
        NotifBuilder builder = new NotifBuilder(this);
        if (Build.VERSION.SDK_INT >= builder.minSdk) builder.platformBuilder.setContentIntent(contentIntent);
        else builder.compatBuilder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis() * 2L);
        if (Build.VERSION.SDK_INT >= builder.minSdk) builder.platformBuilder.setShowWhen(false);
        else builder.compatBuilder.setShowWhen(false);
        builder.setPriority(notifPriority);
        if (Build.VERSION.SDK_INT >= builder.minSdk) builder.platformBuilder.setOngoing(true);
        else builder.compatBuilder.setOngoing(true);
        notifBuilder = builder;
        // The first icon shows speed "0" until the first tick redraws it.
        if (!useBits) notifBuilder.setSpeedIcon(iconRes, "0", "KB/s");
        else notifBuilder.setSpeedIcon(iconRes, "0", "Kb/s");

        // "spinner_back_color" 0 uses a fixed HSV color, 1 uses the saved hue with saturation and
        // value lowered by 0.1, and other values set no color.
        int backColor = prefs.getInt("spinner_back_color", 0);
        if (backColor == 0) {
            int color = Color.HSVToColor(255, new float[]{200F, 0.31F, 0.55F});
            notifBuilder.setColor(color);
        } else if (backColor == 1) {
            int color = Color.HSVToColor(255, new float[]{prefs.getFloat("global_hue", 50F), prefs.getFloat("header_saturation", 1F) - 0.10F, prefs.getFloat("header_value", 1F) - 0.1F});
            notifBuilder.setColor(color);
        }

        if (Build.VERSION.SDK_INT < 16) hideIcon = false;
        else hideIcon = prefs.getBoolean("hide_icon", false);

        // Layouts 0 and 1 share the two-line layout, but 1 sets singleLineNotif so the builder's
        // title and text are used instead. Layout 2 uses the one-line layout. Values outside 0–2
        // leave layoutId unchanged.
        notifLayout = prefs.getInt("NotificationLayout", 0);
        if (isRtlLocale(this)) {
            if (notifLayout == 0) {
                layoutId = R.layout.notification_2line_mirrored;
                singleLineNotif = false;
            } else if (notifLayout == 1) {
                layoutId = R.layout.notification_2line_mirrored;
                singleLineNotif = true;
            } else if (notifLayout == 2) {
                layoutId = R.layout.notification_1line_mirrored;
                singleLineNotif = false;
            }
        } else {
            if (notifLayout == 0) {
                layoutId = R.layout.notification_2line;
                singleLineNotif = false;
            } else if (notifLayout == 1) {
                layoutId = R.layout.notification_2line;
                singleLineNotif = true;
            } else if (notifLayout == 2) {
                layoutId = R.layout.notification_1line;
                singleLineNotif = false;
            }
        }

        // Below API 16 RTL languages fall back to English and the left-to-right layouts
        if (isRtlLocale(this) && Build.VERSION.SDK_INT < 16) {
            config.locale = new Locale("en", "US");
            getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
            if (notifLayout == 0) {
                layoutId = R.layout.notification_2line;
                singleLineNotif = false;
            } else if (notifLayout == 1) {
                layoutId = R.layout.notification_2line;
                singleLineNotif = true;
            } else if (notifLayout == 2) {
                layoutId = R.layout.notification_1line;
                singleLineNotif = false;
            }
        }

        // Without bold font, layouts 0 and 2 switch to light variants; layout 1 keeps the layout
        // chosen above.
        if (!prefs.getBoolean("show_bold_font", true)) {
            if (notifLayout == 0) layoutId = R.layout.notification_2line_light;
            else if (notifLayout == 2) layoutId = R.layout.notification_1line_light;
        }

        hideNotifWhenIdle = prefs.getBoolean("hide_notification_too", false);
        hideTimeoutSec = prefs.getInt("hide_timeout", 20);
        // Built only after every layoutId override above has been applied.
        baseViews = new RemoteViews(appPackageName, layoutId);
        hideOnLockscreen = prefs.getBoolean("hide_lockscreen_notif", false);

        // The handler calls startForeground and stopForeground on this instance.
        serviceInstance = this;
        screenReceiver = new ScreenBroadcast();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // User-present broadcasts are needed only for lockscreen hiding on API 21+, and the filter
        // priority is raised only in that case.
        if (isLollipopOrNewer && hideOnLockscreen) {
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenFilter.setPriority(1000);
        }
        registerReceiver(screenReceiver, screenFilter);

        rssiReceiver = new RssiBroadcast();
        rssiFilter = new IntentFilter();
        rssiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

        dataLimit = prefs.getInt("limit", 1024);

        if (android.os.Build.VERSION.SDK_INT == 10) isApi10 = true;

        useBits = prefs.getBoolean("Use_bits", false);

        // On a device without the telephony feature, compact text (with mobile usage) is shown
        // only if a mobile network is active now. In that case "hasFeatureTelephony" is saved, so
        // later starts always use compact text.
        if (!getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !prefs.getBoolean("hasFeatureTelephony", false)) {
            NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                showCompactText = true;
                prefs.edit().putBoolean("hasFeatureTelephony", true).commit();
            } else {
                showCompactText = false;
            }
        } else {
            showCompactText = true;
        }

        // Value 1 shows both directions and 2 shows one direction only.
        showUploadAndDownload = prefs.getInt("show_upload", 0) == 1;
        showDownloadOnly = prefs.getInt("show_upload", 0) == 2;

        showMonthlyUsage = prefs.getBoolean("show_monthly_usage", false);

        kbSuffix = " " + getString(2131099679);
        mbSuffix = " " + getString(2131099675);

        // Each unit is padded with a space before and three spaces after.
        unitBits = " " + getString(R.string.b) + "   ";
        unitBytes = " " + getString(R.string.B) + "   ";
        unitKilobits = " " + getString(R.string.Kb) + "   ";
        unitKilobytes = " " + getString(R.string.KB) + "   ";
        unitMegabits = " " + getString(R.string.Mb) + "   ";
        unitMegabytes = " " + getString(R.string.MB) + "   ";

        labelMobileUsage = getString(R.string.mobile_usage) + " ";
        labelWifiUsage = getString(R.string.WifiUsage) + " ";
        labelSpeed = getString(R.string.SpeedTitle) + " ";
        labelMonthly = getString(R.string.monthly_usage_more_than) + " ";

        // With shortened text, the direction labels become the first letter plus ": ", and the
        // usage suffix drops the word after the percentage.
        if (!prefs.getBoolean("shorten_text_cb", false)) {
            upArrowLabel = getString(R.string.up) + " ";
            downArrowLabel = getString(R.string.down) + " ";
            monthlyUsageSuffix = "%) " + getString(R.string.used);
        } else {
            upArrowLabel = getString(R.string.up).charAt(0) + ": ";
            downArrowLabel = getString(R.string.down).charAt(0) + ": ";
            monthlyUsageSuffix = "%)";
            if (upArrowLabel.equals(downArrowLabel)) { // Same first letter for both: use arrows instead
                upArrowLabel = "\u2191: ";
                downArrowLabel = "\u2193: ";
            }
        }

        if (isLollipopOrNewer && hideOnLockscreen) {
            // Only lockscreen hiding on API 21+ tracks the keyguard; otherwise unlocked stays at
            // its current value.
            unlocked = !((KeyguardManager) getSystemService(KEYGUARD_SERVICE)).isKeyguardLocked();
            if (!unlocked) notifBuilder.setPriority(Notification.PRIORITY_MIN); // Hide the status bar icon until unlocked
        }

        // The loop starts only with the screen on. Removing message 1 first keeps a single timer
        // chain, and the nonzero lastSpeedSum makes the first tick draw the notification.
        ScreenBroadcast.screenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isScreenOn();
        if (ScreenBroadcast.screenOn) {
            updateHandler.removeMessages(1);
            updateHandler.sendEmptyMessage(1);
            lastSpeedSum = 56.0f;
        }

        // RSSI updates are registered last, after all fields are initialized.
        registerReceiver(rssiReceiver, rssiFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Commits Wi-Fi growth since "received2" into "today2" in the same way as
        // refreshTrafficState, so the last session's usage is stored when the service stops.
        if (prefs.getBoolean("wificonnected", onWifi)) { // Commit the current Wi-Fi usage after stopping the speed meter
            float totalBytes2 = TrafficStats1.getRxBytes(wifiIface) + TrafficStats1.getTxBytes(wifiIface);
            float wifiUsage = totalBytes2 - prefs.getFloat("received2", totalBytes2);
            if (wifiUsage > 0f) {
                prefs.edit().putFloat("today2", wifiUsage + prefs.getFloat("today2", 0)).putFloat("received2", totalBytes2).commit();
                pendingUsage = 0L;
            } else {
                prefs.edit().putFloat("today2", prefs.getFloat("today2", 0) + pendingUsage).putFloat("received2", totalBytes2).commit();
                pendingUsage = 0L;
            }
        }

        // Unregister failures are printed and ignored so that the remaining teardown still runs.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removing message 1 ends the sampling loop, since each tick is scheduled by the one
        // before.
        updateHandler.removeMessages(1);
        try {
            unregisterReceiver(rssiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        prefs.edit().putBoolean("ServiceRunning", false).commit();

        NotificationManager systemNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // stopForeground removes notification 1, and cancelAll also removes the separate
        // notification 2.
        stopForeground(true);
        systemNotificationManager.cancelAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onCreate has already set prefs and serviceInstance when this runs. The stored "date" is
        // compared with the billing-cycle date in dd-MM-yyyy form, and a mismatch sends an
        // explicit broadcast to PermanentBroadcast.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        if (!prefs.getString("date", "null").equals(dateFormat.format(PermanentBroadcast.getCycleCalendar(serviceInstance).getTime()))) {
            Intent dateIntent = new Intent(getApplicationContext(), PermanentBroadcast.class);
            dateIntent.setAction("com.sourabh.ACTION_DATE_CHANGED");
            dateIntent.setPackage(getPackageName());
            sendBroadcast(dateIntent);
        } // Trigger a date change check when the stored date is out of date

        // Each start command re-reads the network and re-seeds the counters, so a start after a
        // network change resets the speed baseline.
        refreshTrafficState(this);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles message 1 as one sampling tick: measures speed for the current network, updates
     * usage and idle state, redraws, and schedules the next tick.
     */
    static final class SpeedUpdateHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            sampleCount++;
            tickCount++;

            if (onWifi) { // Calculate current Wi-Fi speed
                // Speed is the counter change since the previous tick. Example: previous total
                // 1,000,000 and current 1,250,000 give currentSpeed 250,000 for this tick.
                currentRxBytes = TrafficStats1.getRxBytes(wifiIface);
                currentTxBytes = TrafficStats1.getTxBytes(wifiIface);
                currentTotalBytes = currentRxBytes + currentTxBytes;
                currentSpeed = (int) (currentTotalBytes - prevTotalBytes);
                rxSpeed = (int) (currentRxBytes - prevRxBytes);
                txSpeed = (int) (currentTxBytes - prevTxBytes);

                if (currentSpeed < 0) { // Counter went backwards: commit the usage and reset the speeds
                    currentSpeed = txSpeed = rxSpeed = 0;
                    storedUsage += pendingUsage;
                    // The pending bytes go into the stored total, and "received2" moves to the
                    // new, lower reading.
                    prefs.edit().putFloat("today2", storedUsage).putFloat("received2", currentTotalBytes).commit();
                    pendingUsage = 0L;
                }

                // The tick's bytes accumulate in memory until the commit below.
                pendingUsage += currentSpeed;

                // Disk writes happen at most once every 60 ticks, and only when more than
                // 4,000,000 bytes are pending.
                if (tickCount % 60 == 0 && pendingUsage > 4000000L) { // Commit the Wi-Fi usage
                    storedUsage += pendingUsage;
                    prefs.edit().putFloat("today2", storedUsage).putFloat("received2", currentTotalBytes).commit();
                    pendingUsage = 0L;
                }

                wifiUsageText = formatFloatBytes((storedUsage + pendingUsage) / 1024f);

                // Tick 1 records baselines for indices 1–4. Every fourth tick after that (5, 9,
                // ...) adopts any index whose rx and tx both grew, saves it, and commits pending
                // usage against the new counter. The loop does not stop, so the last matching
                // index wins.
                if (wifiIface == 0 && tickCount % 4 == 1) { // Detect the Wi-Fi interface index for reading data
                    try {
                        if (tickCount == 1) {
                            for (int i = 1; i <= 4; i++) {
                                wifiRxBaseline[i] = TrafficStats1.getRxBytes(i);
                                wifiTxBaseline[i] = TrafficStats1.getTxBytes(i);
                            }
                        } else {
                            for (int i = 1; i <= 4; i++) {
                                if (TrafficStats1.getRxBytes(i) - wifiRxBaseline[i] > 0L && TrafficStats1.getTxBytes(i) - wifiTxBaseline[i] > 0L) {
                                    wifiIface = (short) i;

                                    currentRxBytes = TrafficStats1.getRxBytes(i);
                                    currentTxBytes = TrafficStats1.getTxBytes(i);
                                    currentTotalBytes = currentRxBytes + currentTxBytes;
                                    prefs.edit().putInt("wifi_interface", wifiIface).commit();
                                    storedUsage += pendingUsage;
                                    prefs.edit().putFloat("today2", storedUsage).putFloat("received2", currentTotalBytes).commit();
                                    pendingUsage = 0L;
                                }
                            }
                        }
                        // At tick 129, if no index has been saved, a nonzero reading from index 0
                        // stops detection with -5. A zero reading lets detection continue on later
                        // ticks.
                        if (tickCount == 129 && prefs.getInt("wifi_interface", 0) == 0) {
                            if (TrafficStats1.getRxBytes(wifiIface) > 0L) { // No matching interface found: stop the Wi-Fi interface detection
                                prefs.edit().putInt("wifi_interface", -5).commit();
                                wifiIface = -5;
                            }
                        }
                    } catch(UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
            } else if (onMobile) { // Calculate current mobile speed
                currentRxBytes = TrafficStats1.getRxBytesForType(mobileIface);
                currentTxBytes = TrafficStats1.getTxBytesForType(mobileIface);
                currentTotalBytes = currentRxBytes + currentTxBytes;
                currentSpeed = (int) (currentTotalBytes - prevTotalBytes);
                rxSpeed = (int) (currentRxBytes - prevRxBytes);
                txSpeed = (int) (currentTxBytes - prevTxBytes);

                if (currentSpeed < 0) { // Counter went backwards: commit the usage and reset the speeds
                    // Adds the growth up to the previous tick to "today1", moves "received1" to
                    // the new reading, and recomputes storedUsage from them.
                    prefs.edit().putFloat("today1", prefs.getFloat("today1", 0f) + prevTotalBytes - prefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface))).putFloat("received1", currentTotalBytes).commit();
                    storedUsage = prefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) - prefs.getFloat("today1", 0f);
                    currentSpeed = txSpeed = rxSpeed = 0;
                    mobileUsageText = formatFloatBytes(mobileUsageKb = (currentTotalBytes - storedUsage) / 1024f);
                }
                // Today's mobile usage is the live counter minus storedUsage, in kilobytes, as
                // traced at storedUsage.
                mobileUsageText = formatFloatBytes(mobileUsageKb = (currentTotalBytes - storedUsage) / 1024f);

                monthlyTotal = monthlyMobileBase + mobileUsageKb / 1024f;

                // Stores the full usage in bytes as "today1" and the current reading as
                // "received1". Their difference equals storedUsage, so the shown usage does not
                // jump.
                if (tickCount % 60 == 0 && mobileUsageKb > 1000f) { // Commit the mobile usage
                    prefs.edit().putFloat("today1", mobileUsageKb * 1024f).putFloat("received1", currentTotalBytes).commit();
                }

                if (showMonthlyUsage) { // Showing monthly usage
                    // Below the limit the percentage has one decimal; at or over it, labelMonthly
                    // is prefixed and the percentage is whole. Example: limit 1024 and 512 MB used
                    // give "50".
                    if (monthlyTotal < dataLimit)
                        signalText = formatFloatBytes(monthlyTotal * 1024f) + " (" + oneDecimalFormat.format((monthlyTotal * 100f) / dataLimit) + monthlyUsageSuffix;
                    else
                        signalText = labelMonthly + formatFloatBytes(monthlyTotal * 1024f) + " (" + wholeFormat.format((monthlyTotal * 100f) / dataLimit) + monthlyUsageSuffix;
                }

                // Below API 21, a nonzero reading from the default index ends detection at once.
                // Otherwise tick 1 records baselines for indices 1–8 and for each /sys/class/net
                // entry, and later fourth ticks adopt the index with the largest rx growth if its
                // tx grew too.
                if (mobileIface == 0 && tickCount % 4 == 1) { // Detect the correct mobile interface for reading data
                    try {
                        if (Build.VERSION.SDK_INT < 21 && TrafficStats1.getRxBytesForType(mobileIface) > 0L) { // Default counters work: stop the mobile interface detection
                            prefs.edit().putInt("mob_interface", -5).commit();
                            mobileIface = -5;
                        } else if (tickCount == 1) {
                            for (int i = 1; i <= 8; i++) {
                                mobileRxBaseline[i] = TrafficStats1.getRxBytesForType(i);
                                mobileTxBaseline[i] = TrafficStats1.getTxBytesForType(i);
                            }
                            String[] interfaceList = (new File("/sys/class/net/")).list();
                            int interfaceCount = interfaceList == null ? 0 : interfaceList.length;
                            if (interfaceCount > 40) interfaceCount = 40;
                            ifaceBaselines[41] = interfaceCount;
                            for (int i = 0; i < interfaceCount; i++)
                                ifaceBaselines[i] = TrafficStats1.getIfaceRxByte(interfaceList[i]) + TrafficStats1.getIfaceTxByte(interfaceList[i]);
                        } else {
                            long maxRxDelta = 0L;
                            int ifaceId = 1;
                            for (int i = 1; i <= 8; i++) {
                                if (maxRxDelta < (TrafficStats1.getRxBytesForType(i) - mobileRxBaseline[i])) {
                                    maxRxDelta = TrafficStats1.getRxBytesForType(i) - mobileRxBaseline[i];
                                    ifaceId = i;
                                }
                            }
                            if (maxRxDelta > 0L && TrafficStats1.getTxBytesForType(ifaceId) - mobileTxBaseline[ifaceId] > 0L) {
                                // Usage is committed using the old index before switching, so the
                                // old counter's growth is kept; "received1" is then reset to the
                                // new index's reading.
                                float newUsage = TrafficStats1.getTotalBytesForType(mobileIface) - prefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface));
                                if (newUsage < 0f) newUsage = 0f;
                                prefs.edit().putFloat("today1", newUsage + prefs.getFloat("today1", 0f)).putFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)).commit();

                                mobileIface = (short) ifaceId;
                                currentRxBytes = TrafficStats1.getRxBytesForType(ifaceId);
                                currentTxBytes = TrafficStats1.getTxBytesForType(ifaceId);
                                currentTotalBytes = currentRxBytes + currentTxBytes;
                                prefs.edit().putInt("mob_interface", mobileIface).putFloat("received1", currentTotalBytes).commit();
                                storedUsage = prefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) - prefs.getFloat("today1", 0f);
                            }
                        }
                        // Fallback at tick 129: a name found by detectMobileIface is saved as
                        // "custom_mob_iface", and mobileIface becomes -10 for the readings that
                        // follow. If no name is found and the current index reads nonzero,
                        // detection stops with -5.
                        if (tickCount == 129 && prefs.getInt("mob_interface", 0) == 0) {
                            String iface = detectMobileIface();
                            if (!iface.equals("0")) {
                                float moreUsage = TrafficStats1.getTotalBytesForType(mobileIface) - prefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface));
                                if (moreUsage < 0f) moreUsage = 0f;
                                prefs.edit().putFloat("today1", moreUsage + prefs.getFloat("today1", 0f)).putFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)).commit();

                                mobileIface = -10;
                                TrafficStats1.mobileIface = iface;
                                currentRxBytes = TrafficStats1.getRxBytesForType(mobileIface);
                                currentTxBytes = TrafficStats1.getTxBytesForType(mobileIface);
                                currentTotalBytes = currentRxBytes + currentTxBytes;
                                prefs.edit().putInt("mob_interface", mobileIface).putFloat("received1", currentTotalBytes).putString("custom_mob_iface", iface).commit();
                                storedUsage = prefs.getFloat("received1", TrafficStats1.getTotalBytesForType(mobileIface)) - prefs.getFloat("today1", 0f);
                            } else {
                                if (TrafficStats1.getRxBytesForType(mobileIface) > 0L) { // No custom interface found: stop the mobile interface detection
                                    prefs.edit().putInt("mob_interface", -5).commit();
                                    mobileIface = -5;
                                }
                            }
                        }
                    } catch(UnsatisfiedLinkError e) {
                        e.printStackTrace();
                    }
                }
            } else if (onOtherNetwork) { // Calculate current speed on other network
                // On another network the mobile counter is still read to refresh the mobile usage
                // text; the speed is then taken from the all-interface totals.
                currentTotalBytes = TrafficStats1.getRxBytesForType(mobileIface) + TrafficStats1.getTxBytesForType(mobileIface);

                mobileUsageText = formatFloatBytes(mobileUsageKb = (currentTotalBytes - storedUsage) / 1024f);

                monthlyTotal = monthlyMobileBase + mobileUsageKb / 1024f;

                currentRxBytes = TrafficStats.getTotalRxBytes();
                currentTxBytes = TrafficStats.getTotalTxBytes();
                currentTotalBytes = currentRxBytes + currentTxBytes;
                currentSpeed = (int) (currentTotalBytes - prevTotalBytes);
                rxSpeed = (int) (currentRxBytes - prevRxBytes);
                txSpeed = (int) (currentTxBytes - prevTxBytes);
            } else { // If there isn't any network connection, speeds (both down and up) will be assumed to be zero
                currentSpeed = txSpeed = rxSpeed = 0;
            }

            if (hideIcon || hideNotifWhenIdle) {
                // A tick counts as idle at 1,000 bytes or less, or at up to 10,000 once the
                // timeout has been reached; anything higher resets the count. Example with timeout
                // 20: 20 quiet ticks hide the notification, after which 10,000 still counts as
                // idle and 10,001 restores it.
                if (currentSpeed <= 10000 && (currentSpeed <= 1000 || idleSeconds >= hideTimeoutSec)) {
                    idleSeconds++;
                } else {
                    idleSeconds = 0;
                    if (!notifHidden && unlocked) {
                        // Restores the priority that was lowered to PRIORITY_MIN at the timeout.
                        // lastSpeedSum is set nonzero so the next tick redraws even at zero speed.
                        if (hideIcon) notifBuilder.setPriority(notifPriority);
                        lastSpeedSum = 65.0f;
                        // Both notifications are removed; the forced redraw posts them again with
                        // the restored priority.
                        serviceInstance.stopForeground(true);
                        notificationManager.cancel(2);
                        notifAllowed = true;
                        notifHidden = true;
                    }
                }
                // The count keeps rising past the timeout, so this equality fires once per idle
                // stretch.
                if (idleSeconds == hideTimeoutSec) {
                    if (hideIcon) notifBuilder.setPriority(Notification.PRIORITY_MIN);
                    lastSpeedSum = 65.0f;
                    serviceInstance.stopForeground(true);
                    notificationManager.cancel(2);
                    // With hideIcon alone, redraws continue at minimum priority; only
                    // hideNotifWhenIdle stops them.
                    if (hideNotifWhenIdle) notifAllowed = false;
                    notifHidden = false;
                }
            }

            if (useBits) {
                currentSpeed *= 8;
                rxSpeed *= 8;
                txSpeed *= 8;
            }

            // When a sample is skipped, the history is wiped if lastZeroTime is more than 60 s
            // old, and sampleCount is decremented so the ring position does not advance.
            if (!skipNextSample) { // Record the sample in the speed history
                rxHistory[sampleCount % 61] = rxSpeed;
                txHistory[sampleCount % 61] = txSpeed;
            } else {
                if (System.currentTimeMillis() - lastZeroTime > 60000L) {
                    for (int i = 0; i < rxHistory.length; i++) {
                        rxHistory[i] = 0;
                        txHistory[i] = 0;
                    }
                }
                skipNextSample = false;
                sampleCount--;
            }

            // Update the notification
            if ((currentSpeed != 0 || lastSpeedSum != 0) && notifAllowed) {
                // Download-only mode first draws a separate notification from txSpeed, labelled
                // with upArrowLabel and using the Wi-Fi base icon, then switches currentSpeed to
                // rxSpeed for the main one.
                if (showDownloadOnly) {
                    currentSpeed = txSpeed;
                    if (currentSpeed < 1024) {
                        speedValueText = "0";
                        if (!useBits) speedUnitText = "KB/s";
                        else speedUnitText = "Kb/s";
                        iconRes = wifiIconRes;
                    } else if (currentSpeed < 1048576) {
                        speedValueText = oneDecimalFormat.format(currentSpeed / 1024);
                        if (!useBits) speedUnitText = "KB/s";
                        else speedUnitText = "Kb/s";
                        iconRes = wifiIconRes + currentSpeed / 1024;
                        if (currentSpeed > 1022976) iconRes = wifiIconRes + 1000;
                    } else if (currentSpeed <= 10485760) {
                        speedValueText = twoDecimalFormat.format(currentSpeed / 1048576f);
                        if (!useBits) speedUnitText = "MB/s";
                        else speedUnitText = "Mb/s";
                        iconRes = wifiIconRes + 990 + (int) (currentSpeed / 1048576f * 10f + 0.5);
                    } else if (currentSpeed <= 209715200) {
                        speedValueText = twoDecimalFormat.format(currentSpeed / 1048576);
                        if (!useBits) speedUnitText = "MB/s";
                        else speedUnitText = "Mb/s";
                        iconRes = wifiIconRes + 1080 + (int) (currentSpeed / 1048576f + 0.5);
                    } else {
                        speedValueText = twoDecimalFormat.format(currentSpeed / 1048576);
                        if (!useBits) speedUnitText = "MB/s";
                        else speedUnitText = "Mb/s";
                        iconRes = wifiIconRes + 1281;
                    }

                    notifBuilder.setSpeedIcon(iconRes, speedValueText, speedUnitText);

                    notifText.delete(0, notifText.length());
                    if (!showUploadAndDownload) {
                        if (showDownloadOnly) notifText.append(upArrowLabel);
                        else notifText.append(labelSpeed);
                        notifText.append(formatIntBytes(currentSpeed));
                    } else {
                        notifText.append(downArrowLabel).append(formatIntBytes(rxSpeed)).append(upArrowLabel).append(formatIntBytes(txSpeed));
                    }
                    updateNotification();
                    notificationManager.notify(2, notifBuilder.build()); // Separate notification for the upload speed

                    // The tiers below now apply to download speed for the main notification.
                    currentSpeed = rxSpeed;
                }

                // Icon offsets form one continuous range from 0 to 1281: whole KB up to 1000, then
                // 990 plus tenths of a MB up to 10 MB (2,621,440 gives 1015), then 1080 plus whole
                // MB up to 200 MB (50 MB gives 1130), then 1281. The KB tier and the two upper
                // tiers use integer division, so their text has no fraction.
                if (currentSpeed < 1024) {
                    speedValueText = "0";
                    if (!useBits) speedUnitText = "KB/s";
                    else speedUnitText = "Kb/s";
                    iconRes = mobileIconRes;
                } else if (currentSpeed < 1048576) {
                    speedValueText = oneDecimalFormat.format(currentSpeed / 1024);
                    if (!useBits) speedUnitText = "KB/s";
                    else speedUnitText = "Kb/s";
                    iconRes = mobileIconRes + currentSpeed / 1024;
                    if (currentSpeed > 1022976) iconRes = mobileIconRes + 1000;
                } else if (currentSpeed <= 10485760) {
                    speedValueText = twoDecimalFormat.format(currentSpeed / 1048576f);
                    if (!useBits) speedUnitText = "MB/s";
                    else speedUnitText = "Mb/s";
                    iconRes = mobileIconRes + 990 + (int) (currentSpeed / 1048576f * 10f + 0.5);
                } else if (currentSpeed <= 209715200) {
                    speedValueText = twoDecimalFormat.format(currentSpeed / 1048576);
                    if (!useBits) speedUnitText = "MB/s";
                    else speedUnitText = "Mb/s";
                    iconRes = mobileIconRes + 1080 + (int) (currentSpeed / 1048576f + 0.5);
                } else {
                    speedValueText = twoDecimalFormat.format(currentSpeed / 1048576);
                    if (!useBits) speedUnitText = "MB/s";
                    else speedUnitText = "Mb/s";
                    iconRes = mobileIconRes + 1281;
                }

                notifBuilder.setSpeedIcon(iconRes, speedValueText, speedUnitText);

                notifText.delete(0, notifText.length());
                if (!showUploadAndDownload) {
                    // In download-only mode the main line is labelled with downArrowLabel.
                    if (showDownloadOnly) notifText.append(downArrowLabel);
                    else notifText.append(labelSpeed);
                    notifText.append(formatIntBytes(currentSpeed));
                } else {
                    notifText.append(downArrowLabel).append(formatIntBytes(rxSpeed)).append(upArrowLabel).append(formatIntBytes(txSpeed));
                }

                updateNotification();
                // Reposting foreground notification 1 on each redraw also updates it in place.
                serviceInstance.startForeground(1, notifBuilder.build());
            }

            // Stores this tick's readings for the next delta. lastSpeedSum here holds the speed
            // after any ×8 and the download-only reassignment.
            prevTotalBytes = currentTotalBytes;
            prevTxBytes = currentTxBytes;
            prevRxBytes = currentRxBytes;
            lastSpeedSum = txSpeed + rxSpeed;

            // Only message 1 reschedules; any other message runs a single tick. Once the idle
            // count reaches the timeout, ticks come every 2 s instead of every 1 s.
            if (msg.what == 1) {
                if (idleSeconds >= hideTimeoutSec) updateHandler.sendEmptyMessageDelayed(1, 2000L);
                else updateHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }

        public void jasi2169teamuret() {}
    }
}
