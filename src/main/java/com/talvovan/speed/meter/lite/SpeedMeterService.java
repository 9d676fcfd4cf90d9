/*
 * Runs as an Android foreground service that shows byte rates and connection status in a
 * notification. onCreate loads settings from the "net" preferences and works out whether the
 * device has mobile data. It then prepares localized labels and the notification channel, starts
 * the update handler when the screen is on, and goes foreground with either a generic service
 * notification or a zero-speed one. buildNotification and formatBytes turn speeds into
 * notification text, sharing one StringBuilder. onStartCommand checks whether the stored day has
 * passed and refreshes shared settings; onDestroy undoes the registrations and clears the static
 * instance and the "serviceRunning" flag.
 */
package com.talvovan.speed.meter.lite;

import service.AppSettings;
import service.NotifDisplayMode;
import service.NotifFactory;
import service.ScreenReceivers;
import service.UpdateHandler;

import service.SpeedDisplayMode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.icu.text.DecimalFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;

import com.talvovan.speed.meter.R;

import util.UnknownModeException;
import util.LazyValue;

import util.Prefs;
import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * Keeps its working state in public fields; the static instance refers to this service from
 * onCreate until onDestroy sets it back to null.
 */
public final class SpeedMeterService extends Service {
    public static final DecimalFormat oneDecimalFormat;
    public static final DecimalFormat twoDecimalFormat;
    public static final DecimalFormat wholeNumberFormat;
    /**
     * Unit suffixes start with English defaults from the static block; every onCreate replaces
     * them with localized strings, each with a leading space.
     */
    public static String gbUnit;
    public static SpeedMeterService instance;
    public static String mbUnit;
    /**
     * Read in onCreate: when true it is cleared, and the service goes foreground with the generic
     * notification under id 3 instead of the speed notification.
     */
    public static boolean restartPending;
    /**
     * Picked at random once when the class loads and read only by onStartCommand.
     */
    public static final boolean stickyOnAndroid14;
    public String bpsLabel;
    public String bytesPerSecLabel;
    /**
     * Read from the "limit" preference in onCreate, or 0 when no preferences are available.
     */
    public int dataLimit;
    public String downNotifLabel;
    public String wifiNotifLabel;
    /**
     * Set in onCreate; when true the signal strength goes in the notification title, otherwise at
     * the end of the status line.
     */
    public boolean hasTelephony;
    public int lastSampleTime;
    public String kbpsLabel;
    public String kBpsLabel;
    public String mbpsLabel;
    public String mBpsLabel;
    public String mobileNotifLabel;
    public String mobileStatus;
    public String warningText;
    public String usedText;
    public String wifiStatus;
    public String speedNotifLabel;
    public String upNotifLabel;
    public final UpdateHandler updateHandler = new UpdateHandler(this);
    public final long[] rxHistory = new long[61];
    public final long[] txHistory = new long[61];
    /**
     * Chooses the bit or byte label set in formatBytes; the numbers themselves are computed the
     * same way in both cases.
     */
    public boolean useBits;
    /**
     * Shared scratch buffer reused for every text built in buildNotification; its content is valid
     * only until the next clear.
     */
    public final StringBuilder textBuilder = new StringBuilder();
    /**
     * Supplies the builder for the speed notification; foregroundNotification supplies the one for
     * the generic service notification started under id 3.
     */
    public final LazyValue mainNotification = new LazyValue(new NotifFactory(this, 0));
    public final ScreenReceivers screenReceivers = new ScreenReceivers();
    public int sampleIndex;
    /**
     * Stays SHOW_TOTAL unless onCreate can read preferences.
     */
    public SpeedDisplayMode displayMode = SpeedDisplayMode.SHOW_TOTAL;
    public int tickCount;
    public final LazyValue foregroundNotification = new LazyValue(new NotifFactory(this, 1));
    public int pollCount;

    static {
        // Evaluated once per class load, so every instance in the same process sees the same
        // value.
        stickyOnAndroid14 = new Random().nextBoolean();
        wholeNumberFormat = new DecimalFormat("##");
        oneDecimalFormat = new DecimalFormat("##.#");
        // The pattern ##.## drops trailing zeros, so 1.50 prints as 1.5 and 2.00 as 2.
        twoDecimalFormat = new DecimalFormat("##.##");
        SpeedMeterService.mbUnit = " MB";
        SpeedMeterService.gbUnit = " GB";
    }

    /**
     * Fetches the speed notification builder from mainNotification on each call; callers
     * null-check the result before every use.
     */
    public final Notification.Builder getNotificationBuilder() {
        return (Notification.Builder) this.mainNotification.getValue();
    }

    /**
     * Builds the speed notification in four steps. It sets the given small icon, applies the
     * accent color chosen in preferences, writes a title from the speeds picked by mode and writes
     * a status line. It returns the built Notification, or null when no builder is available.
     */
    public final Notification buildNotification(long totalSpeed, long downSpeed, long upSpeed, Icon icon, NotifDisplayMode mode) {
        Notification.Builder iconBuilder = this.getNotificationBuilder();
        if(iconBuilder != null) {
            iconBuilder.setSmallIcon(icon);
        }
        SharedPreferences pref = this.getPrefs();
        if(pref != null) {
            // NotificationAccent 0 derives a color from the stored hue, and 1 uses the system
            // default. Values 2 and 3 use the white and black color resources; any other value
            // leaves the color as it was.
            int notif_accent_int = pref.getInt("NotificationAccent", 0);
            Notification.Builder accentBuilder;
            switch(notif_accent_int) {
                case 0: {
                    float hue = pref.getFloat("global_hue", 50f);
                    float saturation = pref.getFloat("header_saturation", 1f);
                    float brightness = pref.getFloat("header_value", 1f);
                    // Saturation and brightness are lowered by 0.1, so the defaults hue 50,
                    // saturation 1 and value 1 give an opaque HSV color of (50, 0.9, 0.9).
                    float[] hsv = new float[]{hue, saturation - 0.1f, brightness - 0.1f};
                    accentBuilder = this.getNotificationBuilder();
                    if(accentBuilder != null) {
                        int color = Color.HSVToColor(255, hsv);
                        accentBuilder.setColor(color);
                    }
                    break;
                }
                case 1: {
                    accentBuilder = this.getNotificationBuilder();
                    if(accentBuilder != null) {
                        accentBuilder.setColor(Notification.COLOR_DEFAULT);
                    }
                    break;
                }
                case 2: {
                    accentBuilder = this.getNotificationBuilder();
                    if(accentBuilder != null) {
                        accentBuilder.setColor(this.getApplicationContext().getColor(R.color.notif_bg_white));
                    }
                    break;
                }
                case 3: {
                    accentBuilder = this.getNotificationBuilder();
                    if(accentBuilder != null) {
                        accentBuilder.setColor(this.getApplicationContext().getColor(R.color.notif_bg_black));
                    }
                }
            }
            // Colorizing is applied for every accent value, including those the switch ignores.
            accentBuilder = this.getNotificationBuilder();
            if(accentBuilder != null) {
                accentBuilder.setColorized(pref.getBoolean("NotificationAccentBG", false));
            }
        }
        StringBuilder title = this.textBuilder;
        title.delete(0, title.length());
        String speedText;
        // Ordinals 0 to 2 show one figure: total, up or down. Ordinal 3 builds the down label, the
        // down rate and the up label, and the up rate is appended below. Any other ordinal throws
        // UnknownModeException.
        switch(mode.ordinal()) {
            case 0: {
                title.append(this.speedNotifLabel);
                speedText = this.formatBytes(totalSpeed);
                break;
            }
            case 1: {
                title.append(this.upNotifLabel);
                speedText = this.formatBytes(upSpeed);
                break;
            }
            case 2: {
                title.append(this.downNotifLabel);
                speedText = this.formatBytes(downSpeed);
                break;
            }
            case 3: {
                title.append(this.downNotifLabel);
                title.append(this.formatBytes(downSpeed));
                title.append(this.upNotifLabel);
                speedText = this.formatBytes(upSpeed);
                break;
            }
            default: {
                throw new UnknownModeException();
            }
        }
        title.append(speedText);
        // With telephony, the signal strength and its label end the title; without it, they move
        // to the end of the status line instead.
        if(this.hasTelephony) {
            AppSettings settings = ISMApplication.settings;
            title.append(settings.signalStrength);
            title.append(" ");
            title.append(settings.signalLabel);
        }
        String titleText = title.toString();
        // This is the same buffer as the title; clearing it is fine here only because titleText
        // already holds the title as a String.
        StringBuilder statusLine = this.textBuilder;
        statusLine.delete(0, statusLine.length());
        // Mobile status comes first when the device has telephony; otherwise the Wi-Fi status is
        // followed by the signal strength.
        if(this.hasTelephony) {
            statusLine.append(this.mobileNotifLabel);
            statusLine.append(this.mobileStatus);
            statusLine.append("   ");
            statusLine.append(this.wifiNotifLabel);
            statusLine.append(this.wifiStatus);
        }
        else {
            statusLine.append(this.wifiNotifLabel);
            statusLine.append(this.wifiStatus);
            statusLine.append("   ");
            AppSettings settings = ISMApplication.settings;
            statusLine.append(settings.signalStrength);
            statusLine.append(" ");
            statusLine.append(settings.signalLabel);
        }
        Notification.Builder contentBuilder = this.getNotificationBuilder();
        if(contentBuilder != null) {
            Notification.Builder titledBuilder = contentBuilder.setContentTitle(titleText);
            if(titledBuilder != null) {
                titledBuilder.setContentText(statusLine.toString());
            }
        }
        Notification.Builder finalBuilder = this.getNotificationBuilder();
        // When called from onCreate, a null result makes startForegroundSafe stop the service.
        return finalBuilder != null ? finalBuilder.build() : null;
    }

    /**
     * Opens the "net" preference file in private mode (0); returns null only when there is no
     * application context.
     */
    public final SharedPreferences getPrefs() {
        Context appContext = this.getApplicationContext();
        return (appContext != null) ? appContext.getSharedPreferences("net", 0) : null;
    }

    /**
     * Promotes the service to the foreground under id, or stops it. A null notification stops it
     * at once, and any exception records "crashed_needs_whitelist" as true before stopping.
     */
    public final void startForegroundSafe(int id, Notification notif) {
        try {
            if(notif == null) {
                this.stopSelf();
            }
            else if(Build.VERSION.SDK_INT >= 34) {
                // API 34+ requires a service type to be passed.
                this.startForeground(id, notif, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            }
            else {
                this.startForeground(id, notif);
            }
        }
        catch(Exception e) {
            // Uses the application context without the null check that getPrefs performs.
            SharedPreferences pref = this.getApplicationContext().getSharedPreferences("net", 0);
            pref.edit().putBoolean("crashed_needs_whitelist", true).apply();
            this.stopSelf();
        }
    }

    /**
     * Formats a per-second rate in steps of 1024. Below 1024 it shows the raw value, below 1048576
     * (0x100000) whole kilo units by truncating division, otherwise mega units with two decimals.
     * For example, 512 stays 512 and 1536 gives 1.
     */
    public final String formatBytes(long byteValue) {
        String label;
        StringBuilder builder;
        if(!this.useBits) {
            // Negative values also land in this first branch and print unchanged.
            if(byteValue < 1024) {
                label = this.bytesPerSecLabel;
                builder = new StringBuilder();
                builder.append(byteValue);
                builder.append(label);
                label = builder.toString();
            }
            else if(byteValue < 0x100000) {
                label = this.kBpsLabel;
                builder = new StringBuilder();
                builder.append(byteValue / 1024);
                builder.append(label);
                label = builder.toString();
            }
            else {
                // Example: 1600000 / 1048576 is about 1.526 and prints as 1.53 followed by
                // mBpsLabel; 3145728 prints as 3.
                label = StringUtils.concat(SpeedMeterService.twoDecimalFormat.format(((float)byteValue) / 1048576.0f), this.mBpsLabel);
            }
        }
        else if(byteValue < 1024) {
            // Bit mode applies the same thresholds and division as byte mode; only the bps, kbps
            // and mbps labels differ.
            label = this.bpsLabel;
            builder = new StringBuilder();
            builder.append(byteValue);
            builder.append(label);
            label = builder.toString();
        }
        else if(byteValue < 0x100000) {
            label = this.kbpsLabel;
            builder = new StringBuilder();
            builder.append(byteValue / 1024);
            builder.append(label);
            label = builder.toString();
        }
        else {
            label = StringUtils.concat(SpeedMeterService.twoDecimalFormat.format(((float)byteValue) / 1048576.0f), this.mbpsLabel);
        }
        return label;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; returning null means clients can only start this service.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Published first; onDestroy sets it back to null.
        SpeedMeterService.instance = this;
        Prefs.applyConfiguration(this, this.getApplicationContext().getResources().getConfiguration());
        SharedPreferences limitPrefs = this.getPrefs();
        // Defaults to 0 when no preferences are available.
        this.dataLimit = limitPrefs == null ? 0 : limitPrefs.getInt("limit", 0);
        Context context = this.getApplicationContext();
        ScreenReceivers screenReceivers = this.screenReceivers;
        // The flag blocks a second registration. It becomes true only after registerReceiver
        // succeeds; a failure is printed and leaves it false.
        if(!screenReceivers.screenReceiverRegistered) {
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction("android.intent.action.SCREEN_OFF");
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            if(context != null) {
                try {
                    context.registerReceiver(screenReceivers.screenReceiver, screenFilter);
                    screenReceivers.screenReceiverRegistered = true;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Telephony is assumed when the package manager reports the feature, when an earlier run
        // cached "hasFeatureTelephony", or when the active network is cellular now. That last case
        // writes the cache, so later runs keep the answer.
        boolean hasTelephony = this.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.telephony");
        if(!hasTelephony) {
            SharedPreferences featurePrefs = this.getPrefs();
            if(featurePrefs != null && featurePrefs.getBoolean("hasFeatureTelephony", false)) {
                this.hasTelephony = true;
            }
            else {
                ConnectivityManager connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean mobileAvailable = false;
                Boolean activeNetworkAvailable = null;
                // With no ConnectivityManager, mobileAvailable stays false.
                if(connectivityManager != null) {
                    NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                    // Reads the transports of the active Network; if its capabilities are null,
                    // the result stays null and counts as false.
                    if(connectivityManager.getActiveNetwork() != null) {
                        NetworkCapabilities networkCaps = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                        if(networkCaps != null) {
                            activeNetworkAvailable = networkCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                        }
                        if(StringUtils.areEqual(activeNetworkAvailable, Boolean.TRUE)) {
                            SharedPreferences prefs = this.getPrefs();
                            if(prefs != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                if(editor != null) {
                                    SharedPreferences.Editor prefEditor = editor.putBoolean("hasFeatureTelephony", true);
                                    if(prefEditor != null) prefEditor.apply();
                                }
                            }
                        }
                    }
                    else if(activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Reached only without an active Network: it falls back to the legacy
                        // NetworkInfo type, and a mobile type is cached and counts as telephony.
                        SharedPreferences prefs = this.getPrefs();
                        if(prefs != null) {
                            SharedPreferences.Editor editor = prefs.edit();
                            if(editor != null) {
                                SharedPreferences.Editor prefEditor = editor.putBoolean("hasFeatureTelephony", true);
                                if(prefEditor != null) prefEditor.apply();
                            }
                        }
                        activeNetworkAvailable = Boolean.TRUE;
                    }
                    else {
                        activeNetworkAvailable = Boolean.FALSE;
                    }
                    // Only an explicit TRUE counts; null or FALSE leave hasTelephony false.
                    mobileAvailable = activeNetworkAvailable != null && activeNetworkAvailable;
                }
                this.hasTelephony = mobileAvailable;
            }
        }
        else {
            this.hasTelephony = true;
        }
        // When preferences are missing, displayMode keeps its default and useBits becomes false.
        SharedPreferences prefs = this.getPrefs();
        if(prefs != null) {
            this.displayMode = Prefs.readDisplayMode(prefs);
        }
        this.useBits = prefs != null && prefs.getBoolean("Use_bits", false);
        // Overwrites the static defaults, so the localized units apply process-wide after the
        // first onCreate.
        mbUnit = " " + this.getString(R.string.MB);
        gbUnit = " " + this.getString(R.string.GB);
        // These suffixes are what formatBytes appends, one per magnitude for bits and for bytes.
        this.bpsLabel = StringUtils.concat3(" ", this.getString(R.string.bps), "   ");
        this.bytesPerSecLabel = StringUtils.concat3(" ", this.getString(R.string.Bps), "   ");
        this.kbpsLabel = StringUtils.concat3(" ", this.getString(R.string.kbps), "   ");
        this.kBpsLabel = StringUtils.concat3(" ", this.getString(R.string.KBps), "   ");
        this.mbpsLabel = StringUtils.concat3(" ", this.getString(R.string.mbps), "   ");
        this.mBpsLabel = StringUtils.concat3(" ", this.getString(R.string.MBps), "   ");
        this.mobileNotifLabel = StringUtils.concat(this.getString(R.string.notif_mobile), " ");
        this.wifiNotifLabel = StringUtils.concat(this.getString(R.string.notif_wifi), " ");
        this.speedNotifLabel = StringUtils.concat(this.getString(R.string.notif_speed), " ");
        this.upNotifLabel = StringUtils.concat(this.getString(R.string.notif_up), " ");
        this.downNotifLabel = StringUtils.concat(this.getString(R.string.notif_down), " ");
        this.warningText = StringUtils.concat(this.getString(R.string.notif_warning), " ");
        this.usedText = "%) " + this.getString(R.string.notif_used);
        AppSettings settings = ISMApplication.settings;
        settings.rssiLabel = this.getString(R.string.rssi_signal);

        SharedPreferences netPrefs = this.getApplicationContext().getSharedPreferences("net", 0);
        // Chooses between a hidden channel with secret visibility and a public channel with public
        // visibility; the builder's channel id must match a channel that exists.
        if(netPrefs.getBoolean("hide_lockscreen_notif", false)) {
            Prefs.createHiddenChannel(this.getApplicationContext());
            Notification.Builder mainBuilder = this.getNotificationBuilder();
            if(mainBuilder != null) {
                // Hides the notification on the lock screen.
                mainBuilder.setVisibility(Notification.VISIBILITY_SECRET);
            }
            Notification.Builder builderForChannel = this.getNotificationBuilder();
            if(builderForChannel != null) {
                builderForChannel.setChannelId("hide_lockscreen_v2");
            }
        }
        else {
            Context chCtx = this.getApplicationContext();
            // The channel is created only while Prefs.showChannelCreated is false, and then the
            // flag is set.
            if(!Prefs.showChannelCreated) {
                // Low importance, so updates make no sound.
                NotificationChannel channel = new NotificationChannel("show_lockscreen_v2", "Show lockscreen notification", NotificationManager.IMPORTANCE_LOW);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.setShowBadge(false);
                NotificationManager notifMgr = (NotificationManager)chCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                if(notifMgr != null) {
                    notifMgr.createNotificationChannel(channel);
                }
                Prefs.showChannelCreated = true;
            }
            Notification.Builder mainBuilder = this.getNotificationBuilder();
            if(mainBuilder != null) {
                mainBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            }
            Notification.Builder builderForChannel = this.getNotificationBuilder();
            if(builderForChannel != null) {
                builderForChannel.setChannelId("show_lockscreen_v2");
            }
        }

        // When the screen is on, any queued message 1 is removed before a new one is sent, so only
        // one such message is pending.
        if(ScreenBroadcast.screenOn) {
            this.updateHandler.removeMessages(1);
            this.updateHandler.sendEmptyMessage(1);
            settings.refreshDelay = 56L;
        }

        screenReceivers.registerReceiver(this.getApplicationContext());

        // && binds tighter than ||. The generic notification is used when restartPending is set,
        // or on API 31 and above when Prefs.needsServiceNotification says so.
        if(restartPending || Build.VERSION.SDK_INT >= 31 && Prefs.needsServiceNotification(this.getApplicationContext())) {
            // Cleared so the next onCreate goes back to the speed notification unless the flag is
            // set again.
            restartPending = false;
            LazyValue foregroundNotif = this.foregroundNotification;
            // Each property is set on a freshly fetched builder from foregroundNotification; then
            // one Notification is built and started under id 3.
            Notification.Builder fgBuilder = ((Notification.Builder)foregroundNotif.getValue());
            if(fgBuilder != null) {
                fgBuilder.setSmallIcon(Icon.createWithResource(this.getApplicationContext(), R.drawable.app_icon));
            }
            fgBuilder = ((Notification.Builder)foregroundNotif.getValue());
            if(fgBuilder != null) {
                fgBuilder.setColor(Notification.COLOR_DEFAULT);
            }
            fgBuilder = ((Notification.Builder)foregroundNotif.getValue());
            if(fgBuilder != null) {
                fgBuilder = fgBuilder.setContentTitle(this.getString(R.string.fgs_service_title));
                if(fgBuilder != null) {
                    fgBuilder.setContentText(this.getString(R.string.fgs_service_body));
                }
            }
            fgBuilder = ((Notification.Builder)foregroundNotif.getValue());
            this.startForegroundSafe(3, fgBuilder != null ? fgBuilder.build() : null);
        }
        else {
            Icon startIcon = Icon.createWithResource(this.getApplicationContext(), R.drawable.wkb000);
            NotifDisplayMode notifMode;
            // Maps the speed display mode to the notification mode: 0 is total only, 1 is up and
            // down, 2 is down only. Any other ordinal throws.
            switch(this.displayMode.ordinal()) {
                case 0: {
                    notifMode = NotifDisplayMode.TOTAL_ONLY;
                    break;
                }
                case 1: {
                    notifMode = NotifDisplayMode.UP_DOWN_BOTH;
                    break;
                }
                case 2: {
                    notifMode = NotifDisplayMode.DOWN_ONLY;
                    break;
                }
                default: {
                    throw new UnknownModeException();
                }
            }
            // The first notification shows zero for every rate, with the starting icon.
            Notification initialNotif = this.buildNotification(0L, 0L, 0L, startIcon, notifMode);
            this.startForegroundSafe(1, initialNotif);
        }

        // serviceRunning is set true after the foreground attempt, even when startForegroundSafe
        // called stopSelf; onDestroy sets it false.
        SharedPreferences serviceFlag = this.getPrefs();
        if(serviceFlag != null) {
            SharedPreferences.Editor flagEditor = serviceFlag.edit();
            if(flagEditor != null) {
                SharedPreferences.Editor finalEditor = flagEditor.putBoolean("serviceRunning", true);
                if(finalEditor != null) finalEditor.apply();
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Captures the receivers before super.onDestroy, then clears the shared settings'
        // listener, callback and their two flags.
        ScreenReceivers screenReceivers = this.screenReceivers;
        super.onDestroy();
        AppSettings settings = ISMApplication.settings;
        settings.setListener(null);
        settings.setCallback(null);
        settings.listening = false;
        settings.callbackActive = false;
        try {
            Context appContext = this.getApplicationContext();
            // Each receiver is unregistered only if its flag says it is registered, and the flag
            // is reset only on success. Errors are printed and teardown continues.
            if(screenReceivers.screenReceiverRegistered && appContext != null) {
                try {
                    appContext.unregisterReceiver(screenReceivers.screenReceiver);
                    screenReceivers.screenReceiverRegistered = false;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // Drops any pending message 1 queued by onCreate.
        this.updateHandler.removeMessages(1);
        try {
            Context appContext2 = this.getApplicationContext();
            if(screenReceivers.receiverRegistered && appContext2 != null) {
                try {
                    appContext2.unregisterReceiver(screenReceivers.receiver);
                    screenReceivers.receiverRegistered = false;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e2) {
            e2.printStackTrace();
        }
        SharedPreferences pref = this.getPrefs();
        if(pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if(editor != null) {
                editor.apply();
            }
        }
        NotificationManager notifManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notifManager != null) {
            // Removes every notification this app has posted.
            notifManager.cancelAll();
        }
        // Cleared after the teardown above and before serviceRunning is written false.
        SpeedMeterService.instance = null;
        SharedPreferences flagPref = this.getPrefs();
        if(flagPref != null) {
            SharedPreferences.Editor flagEditor = flagPref.edit();
            if(flagEditor != null) {
                SharedPreferences.Editor finalEditor = flagEditor.putBoolean("serviceRunning", false);
                if(finalEditor != null) finalEditor.apply();
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Day strings use dd-MM-yyyy with Locale.US, so the stored "date" must use the same format
        // to match.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        SharedPreferences prefs = this.getPrefs();
        // A missing date reads as the text "null", which never equals a formatted date, so the
        // reset broadcast is sent.
        String lastDateStored = "null";
        if(prefs != null) {
            String savedDate = prefs.getString("date", "null");
            if(savedDate != null) lastDateStored = savedDate;
        }
        SharedPreferences netPrefs = this.getApplicationContext().getSharedPreferences("net", 0);
        int resetHour = netPrefs.getInt("startingHour", 0);
        boolean sameDay;
        // The day starts at "startingHour". Before that hour the stored
        // date is compared with yesterday. Example: with resetHour 6, at 03:00 on the 15th the
        // stored date must be the 14th.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= resetHour) {
            Calendar today = Calendar.getInstance();
            sameDay = lastDateStored.equals(dateFormatter.format(today.getTime()));
        }
        else {
            Calendar yesterday = Calendar.getInstance();
            // Moves back one calendar day, across month ends.
            yesterday.add(Calendar.DATE, -1);
            sameDay = lastDateStored.equals(dateFormatter.format(yesterday.getTime()));
        }
        // On a new day, sends an explicit broadcast with both class name and package set, carrying
        // the date-changed action.
        if(!sameDay) {
            Context appCtx = this.getApplicationContext();
            // The main version's PermanentBroadcast does the day change for this action.
            Intent resetIntent = new Intent().setClassName(appCtx, "com.talvovan.speed.meter.PermanentBroadcast");
            resetIntent.setAction("com.sourabh.ACTION_DATE_CHANGED");
            resetIntent.setPackage(this.getPackageName());
            this.sendBroadcast(resetIntent);
        }
        // Settings are refreshed on every start command, whether or not the day changed.
        ISMApplication.settings.update(this.getApplicationContext());
        // Below API 34 the Service default is returned; on 34 and above, stickyOnAndroid14 picks
        // between that default and START_NOT_STICKY.
        if(Build.VERSION.SDK_INT < 34) {
            return super.onStartCommand(intent, flags, startId);
        }
        if(stickyOnAndroid14) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }
}
