package com.talvovan.speed.meter.lite;

import B.Prefs;

import L.D_2;

import common.MainResultCallback;
import common.UpdateHandler;

import P.A_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.icu.text.DateFormat;
import android.icu.text.DecimalFormat;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.talvovan.speed.meter.R;

import f.j_2;

import java.util.Locale;

public final class MainActivity extends j_2
{

    public static MainActivity instance;
    /**
     * Shared mutable HSV triple, which applyTheme replaces. Hue is in degrees, saturation and
     * value in 0..1.
     */
    public static float[] hsvValues = {215, 0.7f, 0.93f};
    public static int textColor;
    public static int headerColor;
    public static int valueColor;
    /**
     * A fixed US locale keeps the date text independent of the device locale.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * Each MainResultCallback is told by its index, 0 to 4, which launcher it serves.
     */
    public final D_2 permissionLauncher = I(new A_2(2), new MainResultCallback(this, 0));
    public final D_2 notificationLauncher = I(new A_2(2), new MainResultCallback(this, 1));
    public final D_2 batteryLauncher = I(new A_2(1),  new MainResultCallback(this, 2));
    public final D_2 locationLauncher = I(new A_2(2), new MainResultCallback(this, 3));
    public final D_2 settingsLauncher = I(new A_2(1), new MainResultCallback(this, 4));
    public float downloadSpeed;
    public float uploadSpeed;
    public float totalDownload;
    public float totalUpload;
    public float peakDownload;
    public float peakUpload;
    public float sessionDownload;
    public float sessionUpload;
    public float signalStrength;
    public float averageValue;
    public float batteryLevel;
    public boolean isRunning = true;
    public int refreshCount;
    public float lastValue;
    public DateFormat timeFormat;
    /**
     * '#' digits are optional, so "##.#" prints 3.0 as "3" and 2.46 as "2.5".
     */
    public final DecimalFormat wholeFormat = new DecimalFormat("##");
    public final DecimalFormat oneDecimalFormat = new DecimalFormat("##.#");
    public final DecimalFormat twoDecimalFormat = new DecimalFormat("##.##");
    public final UpdateHandler updateHandler = new UpdateHandler(this);
    public TextView dateLabel;
    public TextView timeLabel;
    public TextView downloadLabel;
    public TextView uploadLabel;
    public TextView totalDownloadLabel;
    public TextView totalUploadLabel;
    public TextView averageLabel;
    public TextView peakDownloadLabel;
    public TextView peakUploadLabel;
    public TextView statusLabel;
    public TextView batteryLabel;
    public TextView lastLabel;
    public TextView ssidLabel;
    public TextView macLabel;
    public TextView ipLabel;
    public TextView operatorLabel;
    public TextView networkLabel;
    public TextView sessionDownloadLabel;
    public TextView sessionUploadLabel;
    public TextView signalLabel;

    /**
     * Returns null when there is no application context, so callers must handle null. The same
     * holds for getNetPrefs.
     */
    public final SharedPreferences getDatePrefs()
    {
        final Context appContext = getApplicationContext();

        if (appContext != null)
        {
            return appContext.getSharedPreferences("netdate", Context.MODE_PRIVATE);
        }

        return null;
    }

    public final SharedPreferences getNetPrefs()
    {
        final Context appContext = getApplicationContext();

        if (appContext != null)
        {
            return appContext.getSharedPreferences("net", Context.MODE_PRIVATE);
        }

        return null;
    }

    /**
     * Formats an amount given in megabytes as MB, GB or TB.
     */
    public final String formatBytes(final float value)
    {
        Resources resources = null;
        final Context baseContext = getBaseContext();

        if (baseContext != null)
        {
            Resources basicResources = baseContext.getResources();

            if (basicResources != null)
            {
                resources = basicResources;
            }
        }

        if (resources == null)
        {
            final Context contextApplicationContext = getApplicationContext();

            if (contextApplicationContext != null)
            {
                resources = contextApplicationContext.getResources();
            }
        }

        String output = "???";

        if (resources != null)
        {
            final String unit;

            if (value < 1)
            {
                output = oneDecimalFormat.format(value);
                unit = resources.getString(R.string.MB);
            }
            else if (value < 1000)
            {
                output = wholeFormat.format(value);
                unit = resources.getString(R.string.MB);
            }
            else if (value < 102400)
            {
                output = twoDecimalFormat.format(value / 1024);
                unit = resources.getString(R.string.GB);
            }
            else if (value < 1024000)
            {
                output = oneDecimalFormat.format(value / 1024);
                unit = resources.getString(R.string.GB);
            }
            else if (value < 1e9f)
            {
                output = twoDecimalFormat.format(value / 1024 / 1024);
                unit = resources.getString(R.string.TB);
            }
            else return output;

            output += " " + unit;
        }

        return output;
    }

    /**
     * Only alpha depends on speed; hue, saturation and value come from hsvValues, so this colour
     * follows the values triple set by applyTheme.
     */
    public final int colorForValue(float speed)
    {
        getSharedPreferences("net", Context.MODE_PRIVATE);
        return Color.HSVToColor(Prefs.toAlpha(speed), hsvValues);
    }

    @Override
    public final void attachBaseContext(Context base)
    {
        // The wrapped context becomes the base that getBaseContext() returns, including the
        // resource lookups in formatBytes.
        super.attachBaseContext(Prefs.wrapContext(base));
    }

    /**
     * The lifecycle and menu methods are native; this class holds only Java-side state and
     * helpers.
     */
    @Override
    public final native void onCreate(final Bundle savedInstanceState);

    @Override
    public final native boolean onCreateOptionsMenu(final Menu menu);

    @Override
    public final native boolean onOptionsItemSelected(final MenuItem item);

    @Override
    public final native void onPause();

    @Override
    public final native void onResume();

    @Override
    public final native void onDestroy();

}
