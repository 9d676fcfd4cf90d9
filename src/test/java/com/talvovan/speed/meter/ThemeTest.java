/*
 * Tests the two theme pickers, Theme_custom and ThemeActivity, under Robolectric. Choosing preset
 * 2 with white text and pressing OK must store the theme in the "net" preferences, update Main's
 * static colours and re-tint the logo of a Main already open. Cancel and Back must leave the
 * stored values alone, and every exit goes back to Preferences and finishes the picker. The
 * untinted logo resource, decoded first, is the baseline the tint is compared against.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

    /** The preset and OK store the theme; Main's colours and its tinted action bar icon follow. */
    private static void assertMainFollows(Main main, SharedPreferences net, Bitmap before) {
        // Preset 2 with white text stores hue 216, header value 1, whitetext true and theme_pos 2.
        // The header colour is HSV 216/1/1 with Main.alphaValue as its alpha.
        assertEquals(216f, net.getFloat("global_hue", 0), 0f);
        assertEquals(1f, net.getFloat("header_value", 0), 0f);
        assertTrue(net.getBoolean("whitetext", false));
        assertEquals(2, net.getInt("theme_pos", 0));
        assertEquals(Color.WHITE, Main.textColor);
        assertEquals(Color.HSVToColor(Main.alphaValue, new float[]{216, 1, 1}), Main.headerColor);
        Bitmap icon = iconOf(main);
        // The centre pixel must differ from the untinted resource, which shows the open Main was
        // re-tinted without being rebuilt.
        assertNotEquals(before.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    private static void assertBackToPreferences(Activity screen) {
        assertEquals(Preferences.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    private static Bitmap iconOf(Main main) {
        // The toolbar is found by the framework id "action_bar", and its logo must be a
        // BitmapDrawable or the cast fails.
        int bar = Resources.getSystem().getIdentifier("action_bar", "id", "android");
        return ((BitmapDrawable) ((Toolbar) main.getWindow().getDecorView().findViewById(bar)).getLogo()).getBitmap();
    }

    @Test
    public void themeCustomPresetAndOkStoreTheThemeCancelAndBackReturn() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Bitmap before = BitmapFactory.decodeResource(main.getResources(), R.drawable.speedstats_ico3);
        // nothing stored yet: the box shows the black text that Back applies
        Theme_custom first = Robolectric.buildActivity(Theme_custom.class).setup().get();
        // With no theme stored, the box starts unchecked.
        assertFalse(((CheckBox) first.findViewById(R.id.whiteText)).isChecked());
        first.onBackPressed();
        assertEquals(Color.BLACK, Main.textColor);
        assertBackToPreferences(first);
        Theme_custom theme = Robolectric.buildActivity(Theme_custom.class).setup().get();
        ((Spinner) theme.findViewById(R.id.themeSpinner)).setSelection(2);
        // Idling runs the spinner's posted selection callback before the box is ticked, so the
        // preset cannot undo the tick afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) theme.findViewById(R.id.whiteText)).setChecked(true);
        theme.findViewById(R.id.okButton).performClick();
        assertMainFollows(main, theme.getSharedPreferences("net", 0), before);
        assertBackToPreferences(theme);
        // Main, rebuilt on return, tints its icon from the stored theme; its white figures show on black
        Main rebuilt = Robolectric.buildActivity(Main.class).setup().get();
        Bitmap shown = iconOf(main), icon = iconOf(rebuilt);
        // A Main built fresh reads the stored theme, so its centre pixel matches the one already
        // tinted live.
        assertEquals(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2), icon.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.BLACK, ((ColorDrawable) ((View) rebuilt.downloadLabel.getParent()).getBackground()).getColor());

        Theme_custom cancelled = Robolectric.buildActivity(Theme_custom.class).setup().get();
        ((CheckBox) cancelled.findViewById(R.id.whiteText)).setChecked(false);
        cancelled.findViewById(R.id.cancelButton).performClick();
        // Cancel discards the unchecked box, so the whitetext value stored by the earlier OK
        // survives.
        assertTrue(cancelled.getSharedPreferences("net", 0).getBoolean("whitetext", false));
        assertBackToPreferences(cancelled);

        Theme_custom back = Robolectric.buildActivity(Theme_custom.class).setup().get();
        back.onBackPressed();
        assertBackToPreferences(back);
    }

    @Test
    public void themeActivityDoesTheSameThroughItsListeners() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Bitmap before = BitmapFactory.decodeResource(main.getResources(), R.drawable.speedstats_ico3);
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Spinner spinner = theme.findViewById(R.id.theme_spinner);
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox whiteText = theme.findViewById(R.id.WhiteText);
        // In ThemeActivity, clicking the white text box moves the spinner to position 5. The box
        // is then set to checked and preset 2 is reselected, which gives the same state as the
        // other picker.
        whiteText.performClick();
        assertEquals(5, spinner.getSelectedItemPosition());
        whiteText.setChecked(true);
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        theme.findViewById(R.id.OK).performClick();
        assertMainFollows(main, theme.getSharedPreferences("net", 0), before);
        assertBackToPreferences(theme);

        ThemeActivity cancelled = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        cancelled.findViewById(R.id.Cancel).performClick();
        assertBackToPreferences(cancelled);
    }
}
