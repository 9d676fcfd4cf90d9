package com.talvovan.speed.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoResizeTextViewTest {

    @Test
    public void bothShrinkLongTextToTheWidthNeverBelowSixPixels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView[] views = {new AutoResizeTextView(activity, null), new com.talvovan.speed.meter.lite.AutoResizeTextView(activity, null)};
        for (TextView view : views) {
            float max = view.getTextSize();
            view.setText("1023.5 KB/s 1023.5 KB/s");
            view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertTrue(view.getTextSize() < max && view.getTextSize() > 6);
            assertTrue(view.getPaint().measureText(view.getText().toString()) <= 100);

            view.setText("a text far too long to fit into one hundred pixels at any readable size at all");
            view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            assertEquals(6f, view.getTextSize(), 0f);
        }
    }
}
