/*
 * Tests DataBaseManager's day table, which keeps rows in insertion order and lets UpdateDB
 * overwrite a row. Also tests DatabaseDataAdapter's kb/mb text with two-decimal rounding, and
 * Constant.DoWorkToConvert writing three figures into text views.
 */
package com.Talvovan.speed.meter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DataUsageTableTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesDaysAndReadsThemBackInOrder() {
        DataBaseManager db = new DataBaseManager(context);
        db.insertNumber("01-12-2026", "100.5", "200", "300.5");
        db.insertNumber("02-12-2026", "10", "20", "30");
        // Replaces all three figures of the day rather than adding to them: mobile becomes 150,
        // not 250.5.
        db.UpdateDB("01-12-2026", "150", "250", "400");

        assertEquals(Arrays.asList("01-12-2026", "02-12-2026"), db.getAllDays());
        assertEquals(Arrays.asList(150.0, 10.0), db.getmobiledata());
        assertEquals(Arrays.asList(250.0, 20.0), db.getwifiData());
        assertEquals(Arrays.asList(400.0, 30.0), db.getTotal());
        assertEquals(150.0, db.getmobileDatafromcurrentdate("01-12-2026"), 0);
        assertEquals(20.0, db.getwifiDatafromcurrentdate("02-12-2026"), 0);
        // A day with no row reads as 0.0.
        assertEquals(0.0, db.getwifiDatafromcurrentdate("03-12-2026"), 0);
    }

    @Test
    public void rowsShowKbBelow1024AndMbFromThereOnAfterRounding() {
        DatabaseDataAdapter adapter = new DatabaseDataAdapter(context,
                Arrays.asList("01-12-2026"), Arrays.asList(1023.996), Arrays.asList(512.345), Arrays.asList(2048.0));
        View row = adapter.getView(0, null, new FrameLayout(context));

        assertEquals("01-12-2026", text(row, R.id.dates_mobiledata));
        assertEquals("1.0mb", text(row, R.id.mobiledata_mobiledata));
        assertEquals("512.35kb", text(row, R.id.wifidata_mobiledata));
        assertEquals("2.0mb", text(row, R.id.textView13_mobiledata));
        assertEquals(3.14, DatabaseDataAdapter.round(3.14159, 2), 0);
        // Half values round up: 0.125 gives 0.13.
        assertEquals(0.13, DatabaseDataAdapter.round(0.125, 2), 0);
    }

    @Test
    public void convertsTheDayFiguresIntoThreeTexts() {
        TextView mobile = new TextView(context), wifi = new TextView(context), total = new TextView(context);
        // the figures shown are the ones passed, not the day's running totals
        Constant.mobileUsedperdayData = Constant.wifiUsedperdayData = Constant.totalDataUsed = 1;
        // 300 stays 300.0kb, 2048 becomes 2.0mb, and 700.5 stays kb.
        Constant.DoWorkToConvert(300, 2048, 700.5, mobile, wifi, total);

        assertEquals("300.0kb", mobile.getText().toString());
        assertEquals("2.0mb", wifi.getText().toString());
        assertEquals("700.5kb", total.getText().toString());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
