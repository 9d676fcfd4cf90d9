/*
 * onClick writes the bar positions, check box and spinner position into the preferences in one
 * commit. It then reads the values back to tint a copy of the app icon, sets that icon on Main's
 * action bar when Main exists, and leaves through onBackPressed. The listener holds every control
 * it reads, so it must be built after ThemeActivity has inflated them.
 */
package theme;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.talvovan.speed.meter.Main;
import com.talvovan.speed.meter.R;
import com.talvovan.speed.meter.ThemeActivity;

/**
 * ThemeActivity's OK: stores the bars as Theme_custom's OK does (hue as degrees, the rest as 0..1
 * fractions), applies the theme and the tinted icon to Main, and goes back to the preferences list.
 */
public final class OkClickListener implements View.OnClickListener
{

    private final SharedPreferences prefs;
    private final SeekBar hue;
    private final SeekBar headerSaturation;
    private final SeekBar headerValue;
    private final SeekBar valuesSaturation;
    private final SeekBar valuesValue;
    private final CheckBox whiteText;
    private final Spinner spinner;
    private final ThemeActivity activity;

    public OkClickListener(final SharedPreferences prefs, final SeekBar hue, final SeekBar headerSaturation,
            final SeekBar headerValue, final SeekBar valuesSaturation, final SeekBar valuesValue,
            final CheckBox whiteText, final Spinner spinner, final ThemeActivity activity)
    {
        this.prefs = prefs;
        this.hue = hue;
        this.headerSaturation = headerSaturation;
        this.headerValue = headerValue;
        this.valuesSaturation = valuesSaturation;
        this.valuesValue = valuesValue;
        this.whiteText = whiteText;
        this.spinner = spinner;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view)
    {
        // For example, saturation progress 75 is stored as 0.75, while hue progress 200 is stored
        // as 200.0. commit finishes before the values are read back below.
        prefs.edit().putFloat("global_hue", hue.getProgress())
                .putFloat("header_saturation", headerSaturation.getProgress() / 100f)
                .putFloat("header_value", headerValue.getProgress() / 100f)
                .putFloat("values_saturation", valuesSaturation.getProgress() / 100f)
                .putFloat("values_value", valuesValue.getProgress() / 100f)
                .putBoolean("whitetext", whiteText.isChecked())
                .putInt("theme_pos", spinner.getSelectedItemPosition()).commit();

        // Resource bitmaps decode immutable, so a mutable ARGB_8888 copy is needed for tintBitmap
        // to change pixels.
        final Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.speedstats_ico3)
                .copy(Bitmap.Config.ARGB_8888, true);
        // The defaults apply only if the keys are missing, which the commit above rules out.
        Main.tintBitmap(icon, (int) (prefs.getFloat("global_hue", 50) - 213), prefs.getFloat("header_saturation", 1),
                prefs.getFloat("header_value", 1), icon.getWidth(), icon.getHeight());
        // Started directly, ThemeActivity may run before Main has ever opened.
        if (Main.context != null)
        {
            ((Activity) Main.context).getActionBar().setIcon(new BitmapDrawable(activity.getResources(), icon));
        }
        // Back applies the stored theme, opens the preferences list and finishes.
        activity.onBackPressed();
    }

}
