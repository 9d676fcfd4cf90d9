/*
 * Edits the theme stored in the "net" preferences. onCreate loads the saved hue, saturation,
 * value, white-text flag and spinner position into the controls, then wires listeners from the
 * theme package that receive those same views. Saturation and value are kept in preferences as
 * 0..1 floats and shown on the sliders as 0..100 integers, while hue is stored and shown as the
 * same number. applyTheme reads the stored values back into static fields on Main as a header
 * colour, a values HSV array and a text colour, and onBackPressed runs it before opening
 * Preferences.
 */
package com.talvovan.speed.meter;

import theme.ActionClickListener;
import theme.OkClickListener;
import theme.SeekBarChangeListener;
import theme.ThemeSpinnerListener;
import theme.WhiteTextCheckListener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

public final class ThemeActivity extends Activity
{

    public static final int DEFAULT_MODE = 0;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_theme);
        final SharedPreferences prefs = getSharedPreferences("net", 0);
        final Spinner themeSpinner = (Spinner) findViewById(R.id.theme_spinner);
        final SeekBar globalHueSlider = (SeekBar) findViewById(R.id.Global_hue_slider);
        final SeekBar globalSaturationSlider = (SeekBar) findViewById(R.id.Global_saturation_slider);
        final SeekBar globalValueSlider = (SeekBar) findViewById(R.id.Global_value_slider);
        final SeekBar headerSaturationSlider = (SeekBar) findViewById(R.id.Header_saturation_slider);
        final SeekBar headerValueSlider = (SeekBar) findViewById(R.id.Header_value_slider);
        final SeekBar valuesSaturationSlider = (SeekBar) findViewById(R.id.Values_saturation_slider);
        final SeekBar valuesValueSlider = (SeekBar) findViewById(R.id.Values_value_slider);
        final CheckBox whiteTextBox = (CheckBox) findViewById(R.id.WhiteText);

        // the hue slider shows the full colour range as its track
        final Bitmap rainbow = ((BitmapDrawable) getResources().getDrawable(R.drawable.full_rainbow, getTheme())).getBitmap();
        globalHueSlider.setProgressDrawable(new BitmapDrawable(getResources(), rainbow));
        // Hue is stored as a float and truncated here, so a saved 120.7 shows as 120; with nothing
        // saved the slider starts at 50.
        globalHueSlider.setProgress((int) prefs.getFloat("global_hue", 50.0F));

        // saturation and value are stored as 0..1 and shown as 0..100
        globalSaturationSlider.setProgress((int) (prefs.getFloat("header_saturation", 1.0F) * 100f));
        // The global saturation and value sliders read the header keys, so on open they match the
        // header sliders below.
        globalValueSlider.setProgress((int) (prefs.getFloat("header_value", 1.0F) * 100f));
        headerSaturationSlider.setProgress((int) (prefs.getFloat("header_saturation", 1.0F) * 100f));
        headerValueSlider.setProgress((int) (prefs.getFloat("header_value", 1.0F) * 100f));
        // The cast truncates rather than rounds, so a stored 0.333 becomes progress 33 and a
        // missing key becomes 100.
        valuesSaturationSlider.setProgress((int) (prefs.getFloat("values_saturation", 1.0F) * 100f));
        valuesValueSlider.setProgress((int) (prefs.getFloat("values_value", 1.0F) * 100f));
        whiteTextBox.setChecked(prefs.getBoolean("whitetext", false));

        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.theme_array,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        themeSpinner.setAdapter(adapter);
        // Restores the saved spinner index, or 0 when none is stored.
        themeSpinner.setSelection(prefs.getInt("theme_pos", 0));
        // The spinner listener gets all seven sliders in global, header, values order, plus the
        // white-text box.
        themeSpinner.setOnItemSelectedListener(new ThemeSpinnerListener(globalHueSlider, globalSaturationSlider,
                globalValueSlider, headerSaturationSlider, headerValueSlider, valuesSaturationSlider,
                valuesValueSlider, whiteTextBox));

        // The OK listener gets the preferences, the hue slider, the header and values sliders, the
        // box, the spinner and this activity; the global saturation and value sliders are not
        // among its arguments.
        findViewById(R.id.OK).setOnClickListener(new OkClickListener(prefs, globalHueSlider, headerSaturationSlider,
                headerValueSlider, valuesSaturationSlider, valuesValueSlider, whiteTextBox, themeSpinner, this));
        // Cancel and the white-text click share ActionClickListener, told apart by the first
        // argument: 0 here with this activity, 1 below with the spinner.
        findViewById(R.id.Cancel).setOnClickListener(new ActionClickListener(0, this));

        final SharedPreferences datePrefs = getSharedPreferences("netdate", 0);
        // One listener instance serves all three global sliders and also receives the "netdate"
        // preferences; the header and values sliders get no change listener in this method.
        final SeekBarChangeListener seekBarListener = new SeekBarChangeListener(globalSaturationSlider,
                headerSaturationSlider, valuesSaturationSlider, globalValueSlider, headerValueSlider,
                valuesValueSlider, themeSpinner, this, datePrefs, globalHueSlider);
        globalHueSlider.setOnSeekBarChangeListener(seekBarListener);
        globalSaturationSlider.setOnSeekBarChangeListener(seekBarListener);
        globalValueSlider.setOnSeekBarChangeListener(seekBarListener);

        whiteTextBox.setOnClickListener(new ActionClickListener(1, themeSpinner));
        whiteTextBox.setOnCheckedChangeListener(new WhiteTextCheckListener());
    }

    /**
     * Pushes the saved theme into Main's static colours before opening the preferences
     * list, then finishes this screen through super.
     */
    @Override
    public final void onBackPressed()
    {
        applyTheme();
        // applyTheme has already run, so Main's static colours are updated before Preferences is
        // started.
        startActivity(new Intent(this, Preferences.class));
        super.onBackPressed();
    }

    /**
     * Rebuilds the header colour, the value HSV and the text colour from the saved theme.
     */
    public final void applyTheme()
    {
        final SharedPreferences prefs = getSharedPreferences("net", 0);
        Main.hsvValues = new float[]{prefs.getFloat("global_hue", 50.0F),
                prefs.getFloat("header_saturation", 1.0F), prefs.getFloat("header_value", 1.0F)};
        // Alpha 255 makes the header colour fully opaque; the array must be read here, before the
        // next assignment replaces it.
        Main.headerColor = Color.HSVToColor(255, Main.hsvValues);
        // This replaces the header array only after headerColor is computed, so Main.hsvValues
        // ends up holding the values HSV; swapping the two steps would build the header colour
        // from the values saturation and value.
        Main.hsvValues = new float[]{prefs.getFloat("global_hue", 50.0F),
                prefs.getFloat("values_saturation", 1.0F), prefs.getFloat("values_value", 1.0F)};
        // Only the white-text flag picks the text colour: true gives white, while false or unset
        // gives black.
        Main.textColor = prefs.getBoolean("whitetext", false) ? Color.WHITE : Color.BLACK;
    }

}
