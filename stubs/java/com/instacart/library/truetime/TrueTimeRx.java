// Stand-in for TrueTime's TrueTimeRx: the members this app calls. initializeRx asks an NTP server
// for the time with one SNTP request (UDP port 123); now() is that time moved on by the time
// elapsed since, and throws IllegalStateException until a request has succeeded.
package com.instacart.library.truetime;

import android.os.SystemClock;

import io.reactivex.Single;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.Callable;

public class TrueTimeRx {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int TIMEOUT_MILLIS = 30000;
    // seconds from 1900-01-01 (NTP era 0) to 1970-01-01: 70 years with 17 leap days
    private static final long SECONDS_1900_TO_1970 = (70L * 365L + 17L) * 24L * 60L * 60L;
    private static final int OFFSET_ORIGINATE = 24;
    private static final int OFFSET_RECEIVE = 32;
    private static final int OFFSET_TRANSMIT = 40;

    private static final Object LOCK = new Object();
    private static boolean initialized;
    private static long syncedTime;
    private static long syncedTicks;

    private TrueTimeRx() {
    }

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    public Single<Date> initializeRx(final String ntpHost) {
        return Single.fromCallable(new Callable<Date>() {
            @Override
            public Date call() throws Exception {
                // A failed request reaches the subscriber as an error at once, with no retry,
                // whereas TrueTimeRx can be set to retry (withRetryCount).
                requestTime(ntpHost);
                return now();
            }
        });
    }

    public static Date now() {
        synchronized (LOCK) {
            if (!initialized) {
                throw new IllegalStateException("TrueTime was not initialized successfully yet");
            }
            return new Date(syncedTime + (SystemClock.elapsedRealtime() - syncedTicks));
        }
    }

    private static void requestTime(String ntpHost) throws IOException {
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT_MILLIS);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // LI 0, version 3, mode 3 (client)
            buffer[0] = 0x1b;

            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, OFFSET_TRANSMIT, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));

            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            int mode = buffer[0] & 0x7;
            int stratum = buffer[1] & 0xff;
            long transmitTime = readTimestamp(buffer, OFFSET_TRANSMIT);
            // Only the length, mode, stratum and a non-zero transmit time are checked; TrueTime
            // also rejects replies whose root delay, root dispersion or server response delay
            // exceed its configured limits.
            if (response.getLength() < NTP_PACKET_SIZE || (mode != 4 && mode != 5)
                    || stratum < 1 || stratum > 15 || transmitTime == 0) {
                throw new IOException("Unusable SNTP reply from " + ntpHost);
            }
            long originateTime = readTimestamp(buffer, OFFSET_ORIGINATE);
            long receiveTime = readTimestamp(buffer, OFFSET_RECEIVE);
            // clock offset = ((T2 - T1) + (T3 - T4)) / 2
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;

            synchronized (LOCK) {
                syncedTime = responseTime + clockOffset;
                syncedTicks = responseTicks;
                initialized = true;
            }
        } finally {
            socket.close();
        }
    }

    /** An NTP timestamp (seconds since 1900 and a 32-bit fraction) as Java milliseconds. */
    private static long readTimestamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        if (seconds == 0 && fraction == 0) {
            return 0;
        }
        return (seconds - SECONDS_1900_TO_1970) * 1000L + (fraction * 1000L) / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000L + SECONDS_1900_TO_1970;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        write32(buffer, offset, seconds);
        write32(buffer, offset + 4, fraction);
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void write32(byte[] buffer, int offset, long value) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
    }
}
