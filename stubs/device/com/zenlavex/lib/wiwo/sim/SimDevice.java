/*
 * The state of one device played by DeviceSim (stand-in, test classpath only): what the library
 * wrote to it, what it reports, the requests it got, and the test controls (silence, errors).
 */
package com.zenlavex.lib.wiwo.sim;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public final class SimDevice {
    public final byte[] uid;
    /** The uid as 24 hex digits. */
    public final String uidHex;
    public final String model;
    /** 12 raw bytes, reported by qa/qg and checked by cl. */
    public final byte[] localPassword;
    public volatile String remotePassword;
    public volatile String name = "";
    public volatile int onOff;
    /** Device clock minus the real clock, in seconds (set by cs). */
    public volatile long clockOffset;
    public volatile int dst;
    public volatile int discoverMode = 1;
    public volatile int timeZoneSet;
    public volatile int timeZone = 8;
    public volatile int countdownType;
    public volatile int countdownCommand = 0xFF;
    public volatile int countdownSeconds;
    public volatile long countdownSetAt;
    /** Table 3: timingNo to its record, as tm sent it (length field first). */
    public final Map<Integer, byte[]> timings = new ConcurrentSkipListMap<>();
    /** Table versions by table number (3 and 4 are used); tm raises them. */
    public final int[] versions = {0, 1, 1, 1, 1};
    /** Every request received, by command. */
    public final Map<String, List<byte[]>> requests = new ConcurrentHashMap<>();
    /** Commands left unanswered ("*": all). */
    public final Set<String> silent = ConcurrentHashMap.newKeySet();
    private final Map<String, int[]> errors = new ConcurrentHashMap<>();

    public SimDevice(String uidHex, String model, String remotePassword) {
        this.uidHex = uidHex;
        this.uid = new byte[12];
        for (int i = 0; i < 12; i++) {
            uid[i] = (byte) Integer.parseInt(uidHex.substring(2 * i, 2 * i + 2), 16);
        }
        this.model = model;
        this.remotePassword = remotePassword;
        this.localPassword = Arrays.copyOf((model + uidHex).getBytes(StandardCharsets.US_ASCII), 12);
    }

    public boolean isSocket() {
        return model.startsWith("SOC");
    }

    /** Answers the next {@code times} requests of {@code cmd} with {@code result}. */
    public void failWith(String cmd, int result, int times) {
        errors.put(cmd, new int[] {result, times});
    }

    Integer takeError(String cmd) {
        int[] e = errors.get(cmd);
        if (e == null || e[1] <= 0) {
            return null;
        }
        e[1]--;
        return e[0];
    }

    public int count(String cmd) {
        List<byte[]> l = requests.get(cmd);
        return l == null ? 0 : l.size();
    }

    public byte[] lastRequest(String cmd) {
        List<byte[]> l = requests.get(cmd);
        return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Seconds since 1900 on the device's clock. */
    public long clock() {
        return DeviceSim.nowSince1900() + clockOffset;
    }

    public int countdownLeft() {
        if (countdownCommand == 0xFF) {
            return 0;
        }
        return (int) Math.max(0, countdownSeconds - (System.currentTimeMillis() - countdownSetAt) / 1000);
    }

    /** The table 4 record (length field first): 140 bytes for a socket, 136 for a hub. */
    public byte[] table4() {
        byte[] r = new byte[isSocket() ? 140 : 136];
        DeviceSim.writeLe(r, 0, r.length - 2, 2);
        System.arraycopy(uid, 0, r, 6, 12);
        System.arraycopy(localPassword, 0, r, 18, 12);
        put(r, 30, remotePassword, 12);
        if (name.isEmpty()) {
            Arrays.fill(r, 42, 58, (byte) 0xFF);
        } else {
            put(r, 42, name, 16);
        }
        r[132] = (byte) dst;
        r[133] = (byte) discoverMode;
        r[134] = (byte) timeZoneSet;
        r[135] = (byte) timeZone;
        if (isSocket()) {
            r[136] = (byte) countdownType;
            r[137] = (byte) countdownCommand;
            DeviceSim.writeLe(r, 138, countdownSeconds, 2);
        }
        return r;
    }

    /** Takes what a tm of table 4 writes. */
    void setTable4(byte[] r) {
        remotePassword = DeviceSim.text(r, 30, 12);
        name = (r[42] & 0xFF) == 0xFF ? "" : DeviceSim.text(r, 42, 16);
        dst = r[132] & 0xFF;
        discoverMode = r[133] & 0xFF;
        timeZoneSet = r[134] & 0xFF;
        timeZone = r[135] & 0xFF;
        if (isSocket() && r.length >= 140) {
            countdownType = r[136] & 0xFF;
            countdownCommand = r[137] & 0xFF;
            countdownSeconds = (int) DeviceSim.readLe(r, 138, 2);
            countdownSetAt = System.currentTimeMillis();
        }
    }

    private static void put(byte[] r, int off, String s, int n) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, r, off, Math.min(n, b.length));
    }
}
