/*
 * Tests the lite InterfaceDebug screen under Robolectric. Its list names the machine's real
 * interfaces, such as "lo", and ends with a total line that gives the counters and the last
 * second's speed in KB. Its send button shares that list through a chooser.
 */
package com.talvovan.speed.meter.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvovan.speed.meter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InterfaceDebugTest {

    @Test
    public void listsThisMachinesInterfacesWithCountsAndSpeedsAndSendsThem() {
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(10240);
        InterfaceDebug debug = Robolectric.buildActivity(InterfaceDebug.class).setup().get();
        // 20480 bytes arrive in one second on top of 10240, which gives 30720 bytes (30 KB) in
        // total and a speed of 20 KB/s.
        ShadowTrafficStats.setTotalRxBytes(10240 + 20480);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String list = ((TextView) debug.findViewById(R.id.interface_list)).getText().toString();
        assertTrue(list, list.contains("lo: "));
        assertTrue(list, list.contains("total: 30 KB, 20 KB/s"));

        // Another second with no growth keeps the 30 KB total but drops the speed to 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list = ((TextView) debug.findViewById(R.id.interface_list)).getText().toString();
        assertTrue(list, list.contains("total: 30 KB, 0 KB/s"));

        debug.findViewById(R.id.button_sendinfo).performClick();
        // The started activity is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT, and
        // the shared text begins with the list as shown.
        Intent send = shadowOf(debug).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(list));
    }
}
