/*
 * Checks that the app's self-resizing text views shrink text until it fits the width they are
 * given. One test uses the real Main activity showing a 32-character Wi-Fi name; the other
 * measures the main and lite versions of AutoResizeTextView directly. Native graphics mode gives
 * real text measurement, so the paint widths and text sizes compared here come from actual fonts.
 */
package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

    @Test
    public void mainShrinksALongWifiNameToTheWidth() {
        // setup() runs create, start and resume, so ssidLabel exists and has been laid out before
        // its size is read.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("W".repeat(32));
        // The connection info is installed on the shadow WifiManager before the network call, so
        // anything that reads the SSID afterwards sees the long name.
        shadowOf((WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        SpeedMeterServiceTest.network(main, ConnectivityManager.TYPE_WIFI);
        // The size is captured before the looper runs, so it is the label's size before the long
        // name was shown.
        float size = main.ssidLabel.getTextSize();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView ssid = main.ssidLabel;
        assertTrue(ssid.getText().toString().contains("W".repeat(32)));
        // Strictly smaller proves a shrink happened rather than the name merely fitting at its
        // first size.
        assertTrue(ssid.getTextSize() < size);
        // The fit is checked against the content width: view width minus left and right padding.
        assertTrue(ssid.getPaint().measureText(ssid.getText().toString()) <= ssid.getWidth() - ssid.getPaddingLeft() - ssid.getPaddingRight());
    }

    @Test
    public void bothStopAtSixPixels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView[] views = {new AutoResizeTextView(activity, null), new com.talvovan.speed.meter.lite.AutoResizeTextView(activity, null)};
        for (TextView view : views) {
            view.setText("a text far too long to fit into one hundred pixels at any readable size at all");
            // Width is fixed at exactly 100 px and height is left unspecified, so only the width
            // limits the text.
            view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            // A delta of 0 requires exactly 6 px: the text still does not fit, yet both views stop
            // there and go no smaller.
            assertEquals(6f, view.getTextSize(), 0f);
        }
    }
}
