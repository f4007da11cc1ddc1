/*
 * The IR side of the hub played by DeviceSim (stand-in, test classpath only): ls (learn) and ic
 * (send IR), plugged in through DeviceSim.addHandler. Frame layouts: ../shared/notes/infrared.md,
 * section 4.
 */
package com.zenlavex.lib.wiwo.sim;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IrHub {
    /** A learn that is asked again within this time is a resend, later an exit. */
    private static final long RESEND_MS = 1000;

    /** The code a remote sends the hub while it learns; null: none arrives, the learn times out. */
    public volatile byte[] remoteCode;
    /** The codes ic sent, in order, each once (resends share a random id). */
    public final List<byte[]> sent = new CopyOnWriteArrayList<>();

    private final DeviceSim sim;
    private volatile long learningSince = -1;
    private volatile int lastId = -1;

    public IrHub(DeviceSim sim) {
        this.sim = sim;
        sim.addHandler("ls", this::ls);
        sim.addHandler("ic", this::ic);
    }

    /** Starts learning (answer action 0; the code, action 2, follows after a pause), or ends it (action 1). */
    private List<byte[]> ls(SimDevice d, byte[] r) {
        long now = System.currentTimeMillis();
        if (learningSince >= 0 && now - learningSince > RESEND_MS) {
            learningSince = -1;
            return DeviceSim.one(reply(r, 0, 1));
        }
        final byte[] code = remoteCode;
        if (learningSince < 0 && code != null) {
            Thread t = new Thread(() -> {
                try {
                    Thread.sleep(300);
                    if (learningSince >= 0) {
                        byte[] f = reply(r, code.length, 2);
                        DeviceSim.writeLe(f, 24, code.length, 2);
                        System.arraycopy(code, 0, f, 26, code.length);
                        learningSince = -1;
                        sim.send(f);
                    }
                } catch (InterruptedException | IOException e) {
                    e.printStackTrace();
                }
            });
            t.setDaemon(true);
            t.start();
        }
        if (learningSince < 0) {
            learningSince = now;
        }
        return DeviceSim.one(reply(r, 0, 0));
    }

    /** Takes the code (n at 24-25, code from 26) and answers result 0. */
    private List<byte[]> ic(SimDevice d, byte[] r) {
        int id = (int) DeviceSim.readLe(r, 22, 2);
        if (id != lastId) {
            lastId = id;
            sent.add(Arrays.copyOfRange(r, 26, 26 + (int) DeviceSim.readLe(r, 24, 2)));
        }
        return DeviceSim.one(DeviceSim.std(r, 0));
    }

    /** An ls reply of 24 bytes (26 + n for a code): result 0 at 22, the action at 23. */
    private static byte[] reply(byte[] r, int n, int action) {
        byte[] f = Arrays.copyOf(DeviceSim.std(r, 0), n == 0 ? 24 : 26 + n);
        f[2] = (byte) (f.length >> 8);
        f[3] = (byte) f.length;
        f[23] = (byte) action;
        return f;
    }
}
