/*
 * Static helpers built on the "net" preferences file. The "language" key becomes a Locale, which
 * wrapContext applies to a new configuration context and applyConfiguration applies in place to
 * resources. "show_upload" indexes SpeedDisplayMode, and "hide_lockscreen_notif" picks which
 * channel id needsServiceNotification inspects.
 */
package util;

import service.SpeedDisplayMode;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.talvovan.speed.meter.lite.ISMApplication;

import java.util.Locale;

/**
 * Helpers over the "net" preferences: the app context, the chosen language, the display mode and
 * the notification channels.
 */
public final class Prefs {

    /**
     * Set once the "show_lockscreen_v2" channel exists in this process.
     */
    public static boolean showChannelCreated;

    public static Context getAppContext() {
        return ISMApplication.instance;
    }

    /**
     * The "language" preference as a locale: "default" follows the device, codes with a region
     * take the two-argument constructor, any other value is a bare language code.
     */
    static Locale chosenLocale(Context context) {
        String language = context.getSharedPreferences("net", 0).getString("language", "default");
        // "default" is also the value used when the key was never written.
        if (language.equals("default")) return Locale.getDefault();
        if (language.equals("pt_BR")) return new Locale("pt", "BR");
        if (language.equals("zh_CN")) return new Locale("zh", "CN");
        if (language.equals("zh_TW")) return new Locale("zh", "TW");
        if (language.equals("sr_ZZ")) return new Locale("sr", "ZZ");
        // Any value not listed above, underscored or not, is passed whole as the language code;
        // for example, "de" gives Locale("de").
        return new Locale(language);
    }

    public static Context wrapContext(Context base) {
        // Copies the base configuration, so the base context's own configuration is left
        // unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(chosenLocale(base));
        return base.createConfigurationContext(config);
    }

    public static void applyConfiguration(Context context, Configuration config) {
        config.setLocale(chosenLocale(context));
        // Unlike wrapContext, this mutates the caller's config and pushes it into the existing
        // resources.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * "show_upload": 0 total, 1 upload and download, 2 download only.
     */
    public static SpeedDisplayMode readDisplayMode(SharedPreferences prefs) {
        // Stored ints map to enum ordinals, so the constant order must stay total, both, download;
        // an int outside the range throws ArrayIndexOutOfBoundsException.
        return SpeedDisplayMode.values()[prefs.getInt("show_upload", 0)];
    }

    /**
     * The channel whose notifications are hidden on the lock screen.
     */
    public static void createHiddenChannel(Context context) {
        NotificationChannel channel = new NotificationChannel("hide_lockscreen_v2", "Hide lockscreen notification", NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setShowBadge(false);
        // Creating a channel whose id already exists does not add a second channel.
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /**
     * True when the user has turned off the channel the speed notification goes to, so the
     * service must show its plain notification instead.
     */
    public static boolean needsServiceNotification(Context context) {
        String channelId = context.getSharedPreferences("net", 0).getBoolean("hide_lockscreen_notif", false) ? "hide_lockscreen_v2" : "show_lockscreen_v2";
        NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel(channelId);
        // A channel that does not exist yet returns null and counts as not blocked.
        return channel != null && channel.getImportance() == NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * A fraction 0..1 as a colour alpha 0..255.
     */
    public static int toAlpha(float fraction) {
        // Rounds, then clamps; for example, 0.5 gives round(127.5) = 128, and 1.2 gives 306,
        // clamped to 255.
        return Math.max(0, Math.min(255, Math.round(fraction * 255f)));
    }
}
