/*
 * Debug screen for per-interface traffic. onCreate puts the names under /sys/class/net into public
 * static lists and seeds speedSamples with each interface's received plus sent kilobytes.
 * previousBytes and speedSamples get five more slots than there are interfaces, and the two slots
 * right after the interfaces take totals from TrafficStats1 called with -5. onResume posts message
 * 0 to the UpdateHandler and onPause removes pending message 0.
 */
package com.talvovan.speed.meter.lite;

import common.SendInfoClickListener;
import common.UpdateHandler;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.talvovan.speed.meter.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public final class InterfaceDebug extends Activity
{

    public static ArrayList interfaceNames;
    public static ArrayList previousBytes;
    public static ArrayList speedSamples;
    public final UpdateHandler handler = new UpdateHandler(this);

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interface_debugging);
        interfaceNames = new ArrayList<>();
        previousBytes = new ArrayList<>();
        speedSamples = new ArrayList<>();

        final String[] names = new File("/sys/class/net/").list();
        final Long zero = 0L;
        int index = 0;

        // File.list returns null when the directory cannot be read; then no interfaces are added
        // and only the extra slots exist.
        if (names != null)
        {
            for (final String name : names)
            {
                interfaceNames.add(name);
                previousBytes.add(zero);
                speedSamples.add(zero);
            }
        }

        // extra slots for the entries that follow the interfaces
        for (int i = 0; i < 5; i++)
        {
            // Without these slots, the set calls after the interface loop would throw
            // IndexOutOfBoundsException; for example, 3 interfaces give lists of 8, and slots 3
            // and 4 are filled.
            previousBytes.add(zero);
            speedSamples.add(zero);
        }

        // received plus sent kilobytes of each interface
        for (; index < interfaceNames.size(); index++)
        {
            final File rxFile = new File("/sys/class/net/" + interfaceNames.get(index) + "/statistics/rx_bytes");
            final File txFile = new File("/sys/class/net/" + interfaceNames.get(index) + "/statistics/tx_bytes");

            try (final FileReader rxFileReader = new FileReader(rxFile);
                 final FileReader txFileReader = new FileReader(txFile);
                 final BufferedReader rxReader = new BufferedReader(rxFileReader);
                 final BufferedReader txReader = new BufferedReader(txFileReader))
            {
                // Integer division truncates, so 1500 bytes in total count as 1 KB; a read or
                // parse failure is swallowed below and leaves the slot at 0.
                final long kilobytes = (Long.parseLong(rxReader.readLine()) + Long.parseLong(txReader.readLine())) / 1024;
                speedSamples.set(index, kilobytes);
            }
            catch (Exception e)
            {
            }
        }

        final long mobileRx = TrafficStats1.getRxBytes(-5);
        final long mobileKilobytes = (TrafficStats1.getTxBytes(-5) + mobileRx) / 1024;
        // index now equals the interface count, so this writes the first extra slot, or slot 0
        // when no interfaces were found.
        speedSamples.set(index, mobileKilobytes);
        index++;
        final long totalRx = TrafficStats1.getTotalRxBytes(-5);
        final long totalKilobytes = (TrafficStats1.getTotalTxBytes(-5) + totalRx) / 1024;
        speedSamples.set(index, totalKilobytes);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        handler.removeMessages(0);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        final SharedPreferences prefs = getSharedPreferences("net", 0);
        handler.sendEmptyMessage(0);
        ((Button) findViewById(R.id.button_sendinfo)).setOnClickListener(new SendInfoClickListener(this, prefs, 0));
    }

    static
    {
        // Static initialisation makes the lists non-null before any onCreate, which then replaces
        // them with new empty lists.
        interfaceNames = new ArrayList<>();
        previousBytes = new ArrayList<>();
        speedSamples = new ArrayList<>();
    }

}
