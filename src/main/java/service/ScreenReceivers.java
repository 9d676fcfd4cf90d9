/*
 * Both receivers are fields so the same objects can be registered and later unregistered.
 * screenReceiver acts on the tick loop in service.UpdateHandler through
 * SpeedMeterService.instance. receiver hands every matching broadcast to
 * ISMApplication.settings.update.
 */
package service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talvovan.speed.meter.lite.ISMApplication;
import com.talvovan.speed.meter.lite.ScreenBroadcast;
import com.talvovan.speed.meter.lite.SpeedMeterService;

/**
 * The lite service's receivers: screenReceiver stops the tick loop while the screen is off and
 * restarts it when it comes on; receiver re-reads the network figures when the connection or the
 * Wi-Fi signal changes.
 */
public final class ScreenReceivers {

    /**
     * Only receiverRegistered is maintained in this class.
     */
    public boolean screenReceiverRegistered;
    public boolean receiverRegistered;

    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than SCREEN_ON, such as screen off, marks the screen off.
            ScreenBroadcast.screenOn = "android.intent.action.SCREEN_ON".equals(intent.getAction());
            SpeedMeterService service = SpeedMeterService.instance;
            if (service != null) {
                // Removing pending ticks stops the loop; it is re-posted only when the screen
                // comes on.
                service.updateHandler.removeMessages(1);
                if (ScreenBroadcast.screenOn) {
                    // The first tick after a screen-on spans the dark period, so it counts as
                    // usage but not as a speed sample.
                    service.updateHandler.skipNextSample = true;
                    service.updateHandler.sendEmptyMessage(1);
                }
            }
        }
    };

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ISMApplication.settings.update(context);
        }
    };

    public void registerReceiver(Context context) {
        // A second call does nothing, so one receiver is never registered twice.
        if (receiverRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }
}
