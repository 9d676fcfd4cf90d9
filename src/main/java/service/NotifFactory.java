/*
 * Each instance is fixed to one kind, and every get builds a fresh builder. Kind 1 first creates
 * its low-importance channel without a badge. Both kinds share the ongoing, alert-once,
 * no-timestamp settings and the same tap intent.
 */
package service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.talvovan.speed.meter.lite.SpeedMeterService;
import com.talvovan.speed.meter.quickview.NotifDialogActivity;

import java.util.function.Supplier;

/**
 * Makes the lite service's notification builders. Kind 0: the speed notification (its channel is
 * set by the service). Kind 1: the plain service notification on the "foreground_service"
 * channel. Tapping either opens the quick overview.
 */
public final class NotifFactory implements Supplier<Object> {

    private final SpeedMeterService service;
    private final int kind;

    public NotifFactory(SpeedMeterService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public Object get() {
        // Kind 0 builds on "show_lockscreen_v2", which this class never creates.
        String channelId = "show_lockscreen_v2";
        if (kind == 1) {
            channelId = "foreground_service";
            NotificationChannel channel = new NotificationChannel(channelId, "Service", NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            // Runs on every kind-1 call; creating a channel that already exists is allowed.
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Both kinds use request code 0 and the same intent, so they share one PendingIntent.
        // FLAG_IMMUTABLE is required for PendingIntents from API 31.
        PendingIntent openOverview = PendingIntent.getActivity(service, 0, new Intent(service, NotifDialogActivity.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Returned as Object to fit Supplier, so callers must cast to Notification.Builder.
        return new Notification.Builder(service, channelId)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(false)
                .setContentIntent(openOverview);
    }
}
