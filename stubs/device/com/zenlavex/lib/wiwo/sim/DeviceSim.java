/*
 * Stand-in for the devices (not their firmware): one smart socket ("SOC002") and one IR/RF hub
 * ("IRD001") on UDP 127.0.0.2:10000, answering the library's commands from their own state.
 * Test classpath only. Frame layouts: ../shared/notes/device-protocol.md, section 4.
 */
package com.zenlavex.lib.wiwo.sim;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceSim implements Closeable {
    public static final String HOST = "127.0.0.2";
    public static final int PORT = 10000;
    /** Seconds from 1900 to 1970: the devices count their clock from 1900. */
    public static final long EPOCH_1900 = 2208988800L;

    /** Answers one request for one device with the frames to send back (none: stay silent). */
    public interface Handler {
        List<byte[]> answer(SimDevice device, byte[] request) throws IOException;
    }

    public final SimDevice socket = new SimDevice("112233445566202020202020", "SOC002", "sockpwd");
    public final SimDevice hub = new SimDevice("112233445577202020202020", "IRD001", "hubpwd");
    public final List<SimDevice> devices = new CopyOnWriteArrayList<>(Arrays.asList(socket, hub));

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final DatagramChannel channel;
    private final Thread thread;
    /** Where reports go: the last sender, at first the library's own port. */
    private volatile SocketAddress peer = new InetSocketAddress("127.0.0.1", PORT);

    public DeviceSim() throws IOException {
        addHandler("qa", (d, r) -> one(idReply(d, "qa", 0)));
        addHandler("qg", (d, r) -> one(idReply(d, "qg", 0)));
        addHandler("cl", this::cl);
        addHandler("dc", this::dc);
        addHandler("rt", this::rt);
        addHandler("tm", this::tm);
        addHandler("cd", this::cd);
        addHandler("cs", (d, r) -> {
            d.clockOffset = readLe(r, 22, 4) - nowSince1900();
            return one(std(r, 0));
        });
        addHandler("hb", (d, r) -> one(std(r, 0)));
        addHandler("mp", (d, r) -> {
            boolean ok = text(r, 22, 12).equals(d.remotePassword);
            if (ok) {
                d.remotePassword = text(r, 34, 12);
            }
            return one(std(r, ok ? 0 : 1));
        });
        addHandler("lt", (d, r) -> Collections.emptyList());

        channel = DatagramChannel.open();
        channel.setOption(StandardSocketOptions.SO_REUSEADDR, true); // the library holds *:10000
        channel.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));
        thread = new Thread(this::loop, "device-sim");
        thread.setDaemon(true);
        thread.start();
    }

    /** Adds or replaces the answer to a command; IrHub extends the devices this way. */
    public void addHandler(String cmd, Handler handler) {
        handlers.put(cmd, handler);
    }

    public SimDevice device(String uidHex) {
        for (SimDevice d : devices) {
            if (d.uidHex.equalsIgnoreCase(uidHex)) {
                return d;
            }
        }
        return null;
    }

    /** The replies to one request: qa is answered by every device, the rest by the uid's device. */
    public List<byte[]> answer(byte[] req) throws IOException {
        List<byte[]> out = new ArrayList<>();
        if (req.length < 6 || req[0] != 'h' || req[1] != 'd') {
            return out;
        }
        String cmd = new String(req, 4, 2, StandardCharsets.US_ASCII);
        for (SimDevice d : devices) {
            if ("qa".equals(cmd) || req.length >= 18 && Arrays.equals(d.uid, Arrays.copyOfRange(req, 6, 18))) {
                out.addAll(answer(d, cmd, req));
            }
        }
        return out;
    }

    private List<byte[]> answer(SimDevice d, String cmd, byte[] req) throws IOException {
        d.requests.computeIfAbsent(cmd, k -> new CopyOnWriteArrayList<>()).add(req);
        if (d.silent.contains(cmd) || d.silent.contains("*")) {
            return Collections.emptyList();
        }
        Integer error = d.takeError(cmd);
        if (error != null) {
            return one("qa".equals(cmd) || "qg".equals(cmd) ? idReply(d, cmd, error) : std(req, error));
        }
        Handler h = handlers.get(cmd);
        return h == null ? Collections.<byte[]>emptyList() : h.answer(d, req);
    }

    /** Sends one frame to the library (the last sender). */
    public void send(byte[] frame) throws IOException {
        send(frame, peer);
    }

    public void send(byte[] frame, SocketAddress to) throws IOException {
        channel.send(ByteBuffer.wrap(frame), to);
    }

    /** The device switched (a button, a timer): it reports its new state. */
    public void sendSf(SimDevice d, int onOff) throws IOException {
        d.onOff = onOff;
        send(sf(d));
    }

    /** Online (1) / offline (0) report. */
    public void sendDn(SimDevice d, int type) throws IOException {
        byte[] f = frame("dn", d, 20);
        f[19] = (byte) type;
        send(f);
    }

    /** A key pressed on the hub. */
    public void sendDi(SimDevice d) throws IOException {
        send(frame("di", d, 18));
    }

    private void loop() {
        ByteBuffer buf = ByteBuffer.allocate(4096);
        while (channel.isOpen()) {
            try {
                buf.clear();
                SocketAddress from = channel.receive(buf);
                buf.flip();
                byte[] req = new byte[buf.remaining()];
                buf.get(req);
                peer = from;
                for (byte[] reply : answer(req)) {
                    send(reply, from);
                }
            } catch (IOException | RuntimeException e) {
                if (channel.isOpen()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        channel.close();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- the commands ----

    private List<byte[]> cl(SimDevice d, byte[] r) {
        boolean ok = Arrays.equals(Arrays.copyOfRange(r, 18, 30), d.localPassword);
        byte[] f = Arrays.copyOf(std(r, ok ? 0 : 1), 24);
        f[3] = 24;
        f[23] = (byte) d.onOff;
        return one(f);
    }

    private List<byte[]> dc(SimDevice d, byte[] r) {
        if (r.length >= 30) { // RF command through the hub: kept in d.requests
            return one(std(r, 0));
        }
        d.onOff = r[22];
        return Arrays.asList(std(r, 0), sf(d));
    }

    private List<byte[]> tm(SimDevice d, byte[] r) {
        int table = (int) readLe(r, 22, 2);
        int type = r[24];
        int result = 0;
        if (table == 3) {
            int no = (int) readLe(r, type == 2 ? 25 : 27, 2);
            if (type == 0 && d.timings.containsKey(no)) {
                result = 253;
            } else if (type != 0 && !d.timings.containsKey(no)) {
                result = 250;
            } else if (type == 2) {
                d.timings.remove(no);
            } else {
                d.timings.put(no, Arrays.copyOfRange(r, 25, r.length));
            }
        } else if (table == 4) {
            d.setTable4(Arrays.copyOfRange(r, 25, r.length));
        } else {
            result = 1;
        }
        if (result == 0) {
            d.versions[table]++;
        }
        return one(std(r, result));
    }

    private List<byte[]> cd(SimDevice d, byte[] r) {
        if (r[22] == 0) {
            d.countdownCommand = r[23] & 0xFF;
            d.countdownSeconds = (r[23] & 0xFF) == 0xFF ? 0 : (int) readLe(r, 24, 2);
            d.countdownSetAt = System.currentTimeMillis();
            return one(std(r, 0));
        }
        byte[] f = Arrays.copyOf(std(r, 0), 26);
        f[3] = 26;
        f[23] = (byte) d.countdownCommand;
        writeLe(f, 24, d.countdownLeft(), 2);
        return one(f);
    }

    /** rt: the whole table (op 0) or packet n (op 1); packets numbered from 1, the last flagged 0. */
    private List<byte[]> rt(SimDevice d, byte[] r) {
        int table = (int) readLe(r, 22, 2);
        List<byte[]> records = new ArrayList<>();
        if (table == 1) {
            byte[] versions = new byte[16];
            for (int i = 0; i < 2; i++) {
                writeLe(versions, 8 * i, 6, 2);
                writeLe(versions, 8 * i + 2, i, 2);
                writeLe(versions, 8 * i + 4, 3 + i, 2);
                writeLe(versions, 8 * i + 6, d.versions[3 + i], 2);
            }
            records.add(versions);
        } else if (table == 3) {
            records.addAll(d.timings.values());
        } else if (table == 4) {
            records.add(d.table4());
        }
        if (records.isEmpty()) {
            records.add(new byte[0]);
        }
        List<byte[]> packets = new ArrayList<>();
        for (int n = 1; n <= records.size(); n++) {
            byte[] rec = records.get(n - 1);
            byte[] f = Arrays.copyOf(std(r, 0), 28 + rec.length);
            f[2] = (byte) (f.length >> 8);
            f[3] = (byte) f.length;
            writeLe(f, 23, table, 2);
            writeLe(f, 25, n, 2);
            f[27] = (byte) (n == records.size() ? 0 : 1);
            System.arraycopy(rec, 0, f, 28, rec.length);
            packets.add(f);
        }
        int wanted = (int) readLe(r, 27, 2);
        if (r[26] != 1) {
            return packets;
        }
        return wanted >= 1 && wanted <= packets.size() ? one(packets.get(wanted - 1)) : Collections.emptyList();
    }

    // ---- frame builders ----

    /** "hd", the big-endian length, the command and the device's uid at 6..17; zeros after. */
    public static byte[] frame(String cmd, SimDevice d, int length) {
        byte[] f = new byte[length];
        f[0] = 'h';
        f[1] = 'd';
        f[2] = (byte) (length >> 8);
        f[3] = (byte) length;
        f[4] = (byte) cmd.charAt(0);
        f[5] = (byte) cmd.charAt(1);
        System.arraycopy(d.uid, 0, f, 6, 12);
        return f;
    }

    /** The standard 23-byte reply: the request's header, uid and session echoed, result at 22. */
    public static byte[] std(byte[] req, int result) {
        byte[] f = Arrays.copyOf(req, 23);
        f[2] = 0;
        f[3] = 23;
        f[22] = (byte) result;
        return f;
    }

    /** qa/qg reply: result 6, uid 7..18, local password 19..30, model 31..36, clock 37..40, on/off 41. */
    public static byte[] idReply(SimDevice d, String cmd, int result) {
        byte[] f = frame(cmd, d, d.isSocket() ? 42 : 41);
        f[6] = (byte) result;
        System.arraycopy(d.uid, 0, f, 7, 12);
        System.arraycopy(d.localPassword, 0, f, 19, 12);
        System.arraycopy(d.model.getBytes(StandardCharsets.US_ASCII), 0, f, 31, 6);
        writeLe(f, 37, d.clock(), 4);
        if (d.isSocket()) {
            f[41] = (byte) d.onOff;
        }
        return f;
    }

    public static byte[] sf(SimDevice d) {
        byte[] f = frame("sf", d, 23);
        f[22] = (byte) d.onOff;
        return f;
    }

    public static List<byte[]> one(byte[] frame) {
        return Collections.singletonList(frame);
    }

    public static long readLe(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (b[off + i] & 0xFF);
        }
        return v;
    }

    public static void writeLe(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) (v >> 8 * i);
        }
    }

    /** Text of a zero-padded field. */
    public static String text(byte[] b, int off, int n) {
        int end = off;
        while (end < off + n && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.UTF_8);
    }

    static long nowSince1900() {
        return System.currentTimeMillis() / 1000 + EPOCH_1900;
    }
}
