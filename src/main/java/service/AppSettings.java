/*
 * Callers run update again whenever the network may have changed, for example from
 * ScreenReceivers' receiver. update chooses Wi-Fi when connected and mobile otherwise. For mobile
 * it registers a listener once, using the callback from API 31 and PhoneStateListener below that.
 * Later readings flow through showSignal into signalStrength, and both paths prefix rssiLabel.
 */
package service;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Settings and network figures shared by the meter: the network name (signalLabel), its signal
 * strength after the rssiLabel, the refresh delay and the host. update re-reads them from Android
 * and keeps the mobile signal current through a telephony listener (callback from API 31).
 */
public final class AppSettings {

    /**
     * Reads empty until a reading arrives.
     */
    public String signalStrength = "";
    public String signalLabel = "";
    public String rssiLabel = "";
    public long refreshDelay;
    public String host;
    /**
     * Set after the first registration so later update calls don't add more listeners.
     */
    public boolean listening;
    public boolean callbackActive;
    private TelephonyManager telephony;
    private PhoneStateListener listener;
    private TelephonyCallback callback;

    public void update(Context context) {
        Context appContext = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        // Stored so setListener and setCallback can unregister through it.
        this.telephony = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // A network id of -1 means no Wi-Fi network is connected, so the mobile branch runs.
        if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
            // Without location access the SSID reads "<unknown ssid>".
            this.signalLabel = wifiInfo.getSSID().replace("\"", "");
            // For example, an RSSI of -55 gives rssiLabel + " -55 dBm".
            this.signalStrength = this.rssiLabel + " " + wifiInfo.getRssi() + " dBm";
        }
        else if (this.telephony != null) {
            this.signalLabel = this.telephony.getNetworkOperatorName();
            // Cleared so a stale Wi-Fi reading doesn't show next to the operator name.
            this.signalStrength = "";
            // getSignalStrength needs API 28; below that the text stays empty until the listener
            // fires.
            if (Build.VERSION.SDK_INT >= 28) {
                showSignal(this.telephony.getSignalStrength());
            }
            if (Build.VERSION.SDK_INT >= 31) {
                if (!this.callbackActive) {
                    setCallback(new SignalCallback());
                    this.callbackActive = true;
                }
            }
            else if (!this.listening) {
                setListener(new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength strength) {
                        showSignal(strength);
                    }
                });
                this.listening = true;
            }
        }
    }

    /**
     * The old listener is detached with LISTEN_NONE before the swap, so at most one stays
     * registered; null only detaches.
     */
    public void setListener(PhoneStateListener newListener) {
        if (this.telephony != null && this.listener != null) {
            this.telephony.listen(this.listener, PhoneStateListener.LISTEN_NONE);
        }
        this.listener = newListener;
        if (this.telephony != null && newListener != null) {
            this.telephony.listen(newListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
    }

    public void setCallback(TelephonyCallback newCallback) {
        if (this.telephony != null && this.callback != null) {
            this.telephony.unregisterTelephonyCallback(this.callback);
        }
        this.callback = newCallback;
        if (this.telephony != null && newCallback != null) {
            // Runnable::run runs each callback on whatever thread delivers it, with no hand-off.
            this.telephony.registerTelephonyCallback(Runnable::run, newCallback);
        }
    }

    void showSignal(SignalStrength strength) {
        // A null or empty reading keeps the previous text.
        if (strength == null) {
            return;
        }
        int dbm;
        if (Build.VERSION.SDK_INT >= 29) {
            List<CellSignalStrength> cells = strength.getCellSignalStrengths();
            if (cells.isEmpty()) {
                return;
            }
            // Only the first cell's figure is shown.
            dbm = cells.get(0).getDbm();
        }
        else {
            // GSM ASU to dBm: dBm = 2 * ASU - 113.
            dbm = 2 * strength.getGsmSignalStrength() - 113;
        }
        this.signalStrength = this.rssiLabel + " " + dbm + " dBm";
    }

    private final class SignalCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength strength) {
            showSignal(strength);
        }
    }
}
