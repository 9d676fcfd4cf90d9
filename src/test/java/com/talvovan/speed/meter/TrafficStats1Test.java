/*
 * Reads the real Linux counters of the loopback interface from /sys/class/net/lo/statistics
 * without Robolectric, so it needs a Linux host with that interface. A UDP packet sent to the host
 * itself first makes the counters non-zero. The readings of both TrafficStats1 classes must fall
 * between a file read taken before and one taken after. Unknown interfaces, UIDs and family codes
 * must read 0.
 */
package com.talvovan.speed.meter;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TrafficStats1Test {

    private static long lo(String file) throws Exception {
        // Only the first line of the statistics file is used, trimmed and parsed as a long.
        return Long.parseLong(Files.readAllLines(Paths.get("/sys/class/net/lo/statistics/" + file)).get(0).trim());
    }

    @Test
    public void readsTheKernelsCountersAndZeroForWhatIsMissing() throws Exception {
        // Traffic of our own on the loopback interface, so its counters are above 0.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(new byte[512], 512, InetAddress.getLoopbackAddress(), socket.getLocalPort()));
        }
        long rxBefore = lo("rx_bytes");
        long txBefore = lo("tx_bytes");
        long rx = TrafficStats1.getIfaceRxByte("lo");
        long tx = TrafficStats1.getIfaceTxByte("lo");
        // Kernel counters only grow, so a correct reading sits between the earlier file value and
        // a fresh one.
        assertTrue(rxBefore > 0 && rx >= rxBefore && rx <= lo("rx_bytes"));
        assertTrue(txBefore > 0 && tx >= txBefore && tx <= lo("tx_bytes"));
        // The lite class reads after the main class, so its value cannot be below rx.
        long liteRx = com.talvovan.speed.meter.lite.TrafficStats1.getIfaceRxByte("lo");
        assertTrue(liteRx >= rx && liteRx <= lo("rx_bytes"));

        assertEquals(0, TrafficStats1.getIfaceRxByte("nosuch0"));
        // Integer.MAX_VALUE serves as a UID with no traffic of its own.
        assertEquals(0, TrafficStats1.getUidRxByte(Integer.MAX_VALUE));
        assertEquals(0, TrafficStats1.getUidTxByte(Integer.MAX_VALUE));
        // Code 99 names no interface family.
        assertEquals(0, TrafficStats1.getTotalIfaceBytes(99));
    }
}
