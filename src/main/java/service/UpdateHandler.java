/*
 * Each tick turns counter differences into down, up and mobile growth, then stores the sample in
 * the service's ring histories. It adds the growth to today's usage in the preferences, builds the
 * status texts, and posts notification 1. The first tick only sets the baselines. A tick flagged
 * by skipNextSample counts usage but writes no sample and posts no notification. The state shared
 * with SpeedMeterService is tickCount, sampleIndex, rxHistory, txHistory and the status texts.
 */
package service;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvovan.speed.meter.R;
import com.talvovan.speed.meter.lite.SpeedMeterService;
import com.talvovan.speed.meter.lite.TrafficStats1;

/**
 * The lite meter's one-second tick (message 1): reads the counters, takes the bytes down and up
 * since the last tick, keeps them in the service's 61-sample histories, adds the mobile and Wi-Fi
 * growth to today's usage ("today1", "today2" in "net"), and posts the speed notification in the
 * chosen display mode. Mobile usage past the monthly "limit" (MB) shows the warning.
 */
public final class UpdateHandler extends Handler {

    private final SpeedMeterService service;
    /**
     * -1 marks that no baseline has been read yet.
     */
    private long lastRx = -1;
    private long lastTx;
    private long lastMobile;
    /**
     * Bytes down and up since the service started.
     */
    public long sessionBytes;
    /**
     * Set when the screen comes back on: the next tick spans the time the loop was stopped, so its
     * growth counts as usage but not as a speed sample, as the main meter skips it.
     */
    public boolean skipNextSample;

    public UpdateHandler(SpeedMeterService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        // Posted before the work, so the skipped-tick return still keeps the loop alive.
        sendEmptyMessageDelayed(1, 1000);
        SharedPreferences prefs = service.getPrefs();
        // The stored interface type picks which mobile counters are read.
        int mobileType = prefs.getInt("mob_interface", 0);
        long rx = TrafficStats1.getTotalRxBytes(0);
        long tx = TrafficStats1.getTotalTxBytes(0);
        long mobile = TrafficStats1.getRxBytes(mobileType) + TrafficStats1.getTxBytes(mobileType);
        long down = 0;
        long up = 0;
        long mobileGrowth = 0;
        // The first tick only takes the baselines; a counter that went back (reset) counts as 0.
        if (lastRx >= 0) {
            // For example, rx going from 10000 to 12048 gives down = 2048 bytes.
            down = Math.max(0, rx - lastRx);
            up = Math.max(0, tx - lastTx);
            mobileGrowth = Math.max(0, mobile - lastMobile);
        }
        lastRx = rx;
        lastTx = tx;
        lastMobile = mobile;
        long total = down + up;
        sessionBytes += total;
        // Counts every tick, skipped ones too, so the session clock keeps time.
        service.tickCount++;
        // In bits mode the speeds are counted in bits, as the main meter does; usage stays in bytes.
        int bits = service.useBits ? 8 : 1;
        if (!skipNextSample) {
            // The ring wraps after 60: sampleIndex 60 moves to 0, overwriting the oldest sample.
            service.sampleIndex = (service.sampleIndex + 1) % 61;
            service.rxHistory[service.sampleIndex] = down * bits;
            service.txHistory[service.sampleIndex] = up * bits;
        }

        float todayMobile = prefs.getFloat("today1", 0) + mobileGrowth;
        // Wi-Fi is whatever total growth mobile does not explain. For example, 3000 bytes total
        // and 1000 mobile add 2000 to "today2".
        float todayWifi = prefs.getFloat("today2", 0) + Math.max(0, total - mobileGrowth);
        prefs.edit().putFloat("today1", todayMobile).putFloat("today2", todayWifi).apply();
        // "thismonthmob" is kept in MB, while today's figure is in bytes and is converted before
        // adding.
        float monthMb = prefs.getFloat("thismonthmob", 0) + todayMobile / 1048576f;
        // A dataLimit of 0 turns the warning off.
        if (service.dataLimit > 0 && monthMb >= service.dataLimit) {
            // For example, 1100 MB against a 1000 MB limit shows "110" before usedText.
            service.mobileStatus = service.warningText + formatSize(monthMb) + " (" + SpeedMeterService.wholeNumberFormat.format(monthMb * 100 / service.dataLimit) + service.usedText;
        } else {
            service.mobileStatus = formatSize(todayMobile / 1048576f);
        }
        service.wifiStatus = formatSize(todayWifi / 1048576f);

        if (skipNextSample) {
            skipNextSample = false;
            return;
        }
        NotifDisplayMode mode;
        switch (service.displayMode) {
            case SHOW_UP_DOWN:
                mode = NotifDisplayMode.UP_DOWN_BOTH;
                break;
            case SHOW_DOWN:
                mode = NotifDisplayMode.DOWN_ONLY;
                break;
            default:
                mode = NotifDisplayMode.TOTAL_ONLY;
        }
        // Always notification id 1, so each tick replaces the last one; speeds are in bits when
        // useBits is set.
        service.getSystemService(NotificationManager.class).notify(1, service.buildNotification(total * bits, down * bits, up * bits, Icon.createWithResource(service, R.drawable.wkb000), mode));
    }

    /**
     * Megabytes as MB with one decimal, or as GB with two from 1024 MB.
     */
    static String formatSize(float megabytes) {
        // For example, 512 gives "512.0" + mbUnit and 1536 gives "1.50" + gbUnit.
        if (megabytes < 1024) {
            return SpeedMeterService.oneDecimalFormat.format(megabytes) + SpeedMeterService.mbUnit;
        }
        return SpeedMeterService.twoDecimalFormat.format(megabytes / 1024) + SpeedMeterService.gbUnit;
    }
}
