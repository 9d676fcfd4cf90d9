package com.Talvovan.speed.meter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the traffic every second: the current download and upload speed in kb/s, and today's
 * mobile, wifi and total use in kb, kept in Constant and in today's MonthlyDataSaved row. Shows its
 * notification unless hidden, and asks the table to refresh while auto refresh is on.
 */
public class Update extends Service {

    private static final int NOTIFICATION_ID = 3303;
    private static final String CHANNEL_ID = "data_usage";

    private static long downloadSpeed;
    private static long uploadSpeed;

    private Handler handler;
    private DataBaseManager dataBaseManager;
    private SharedPreferences hidePreferences;
    private SharedPreferences autorefreshPreferences;
    private NotificationManager notificationManager;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private String today;
    private long lastRx, lastTx, lastMobile;

    /**
     * Current download speed in kb/s.
     */
    public static long dowloaded() {
        return downloadSpeed;
    }

    /**
     * Current upload speed in kb/s.
     */
    public static long uploaded() {
        return uploadSpeed;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        dataBaseManager = new DataBaseManager(this);
        hidePreferences = getSharedPreferences(SettingsFragment.HIDENOTIFYING, Context.MODE_PRIVATE);
        autorefreshPreferences = getSharedPreferences(SettingsFragment.AUTOREFRESH_HEADER, Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        lastRx = TrafficStats.getTotalRxBytes();
        lastTx = TrafficStats.getTotalTxBytes();
        lastMobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        handler.post(tick);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            downloadSpeed = (rx - lastRx) / 1024;
            uploadSpeed = (tx - lastTx) / 1024;
            double totalKb = (rx - lastRx + tx - lastTx) / 1024.0D;
            double mobileKb = (mobile - lastMobile) / 1024.0D;
            lastRx = rx;
            lastTx = tx;
            lastMobile = mobile;

            // A new day starts from its stored row if there is one, else from zero with a new row.
            String date = dateFormat.format(new Date());
            boolean newRow = false;
            if (!date.equals(today)) {
                today = date;
                newRow = !dataBaseManager.getAllDays().contains(date);
                Constant.mobileUsedperdayData = newRow ? 0 : dataBaseManager.getmobileDatafromcurrentdate(date);
                Constant.wifiUsedperdayData = newRow ? 0 : dataBaseManager.getwifiDatafromcurrentdate(date);
            }
            Constant.mobileUsedperdayData += mobileKb;
            Constant.wifiUsedperdayData += totalKb - mobileKb;
            Constant.totalDataUsed = Constant.mobileUsedperdayData + Constant.wifiUsedperdayData;

            String mobileText = String.valueOf(Constant.mobileUsedperdayData);
            String wifiText = String.valueOf(Constant.wifiUsedperdayData);
            String totalText = String.valueOf(Constant.totalDataUsed);
            if (newRow) {
                dataBaseManager.insertNumber(date, mobileText, wifiText, totalText);
            } else {
                dataBaseManager.UpdateDB(date, mobileText, wifiText, totalText);
            }

            if (hidePreferences.getString(SettingsFragment.HIDEDATA, "false").equals("true")) {
                notificationManager.cancel(NOTIFICATION_ID);
            } else {
                notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(Update.this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.neticoon)
                        .setContentTitle(getString(R.string.update_today, inUnits(Constant.totalDataUsed)))
                        .setContentText(getString(R.string.update_speed, downloadSpeed, uploadSpeed))
                        .setOngoing(true)
                        .setOnlyAlertOnce(true)
                        .build());
            }

            if (autorefreshPreferences.getString(SettingsFragment.AUTOREFRESH_DATA, "false").equals("true")) {
                LocalBroadcastManager.getInstance(Update.this).sendBroadcast(new Intent("com.intent.huapass"));
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * kb below 1024, mb from there on, as the table shows them.
     */
    private static String inUnits(double kb) {
        return kb >= 1024 ? DatabaseDataAdapter.round(kb / 1024.0D, 2) + "mb" : DatabaseDataAdapter.round(kb, 2) + "kb";
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        notificationManager.cancel(NOTIFICATION_ID);
        downloadSpeed = 0;
        uploadSpeed = 0;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
