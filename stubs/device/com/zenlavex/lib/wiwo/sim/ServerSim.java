/*
 * Stand-in for the remote server that the library reaches in socket mode 2 (not the real server):
 * on UDP 127.0.0.3:10000 it logs the library in to one of DeviceSim's devices with that device's
 * remote password, hands out a session id in its cl answer (one per phone, for every device it
 * logs in to), passes every later command with that session on to DeviceSim's devices and answers
 * from its own address. Test classpath only.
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerSim implements Closeable {
    public static final String HOST = "127.0.0.3";

    /** The session each device is logged in under. */
    public final Map<SimDevice, Integer> sessions = new ConcurrentHashMap<>();
    private final Map<SocketAddress, Integer> phones = new ConcurrentHashMap<>();
    private final DeviceSim devices;
    private final Random random = new Random();
    private final DatagramChannel channel;
    private final Thread thread;

    public ServerSim(DeviceSim devices) throws IOException {
        this.devices = devices;
        channel = DatagramChannel.open();
        channel.setOption(StandardSocketOptions.SO_REUSEADDR, true); // the library holds *:10000
        channel.bind(new InetSocketAddress(InetAddress.getByName(HOST), DeviceSim.PORT));
        thread = new Thread(this::loop, "server-sim");
        thread.setDaemon(true);
        thread.start();
    }

    /** cl: checks the remote password (text at 18..29); the rest: needs the device's session. */
    public List<byte[]> answer(byte[] req, SocketAddress from) throws IOException {
        if (req.length < 10 || req[0] != 'h' || req[1] != 'd') {
            return Collections.emptyList();
        }
        String cmd = new String(req, 4, 2, "US-ASCII");
        if ("lt".equals(cmd) && req.length == 10) {
            Integer session = (int) DeviceSim.readLe(req, 6, 4);
            phones.values().remove(session);
            sessions.values().removeAll(Collections.singleton(session));
            return Collections.emptyList();
        }
        SimDevice d = req.length < 22 ? null : device(Arrays.copyOfRange(req, 6, 18));
        if (d == null) {
            return req.length < 22 ? Collections.<byte[]>emptyList() : DeviceSim.one(DeviceSim.std(req, 8));
        }
        if ("cl".equals(cmd)) {
            boolean ok = req.length >= 30 && DeviceSim.text(req, 18, 12).equals(d.remotePassword);
            byte[] f = Arrays.copyOf(DeviceSim.std(req, ok ? 0 : 1), 24);
            f[3] = 24;
            if (ok) {
                int session = phones.computeIfAbsent(from, k -> random.nextInt(Integer.MAX_VALUE - 1) + 1);
                sessions.put(d, session);
                DeviceSim.writeLe(f, 18, session, 4);
            }
            f[23] = (byte) d.onOff;
            return DeviceSim.one(f);
        }
        Integer session = sessions.get(d);
        if (session == null || session != (int) DeviceSim.readLe(req, 18, 4)) {
            return DeviceSim.one(DeviceSim.std(req, 2)); // not logged in
        }
        return devices.answer(req);
    }

    private SimDevice device(byte[] uid) {
        for (SimDevice d : devices.devices) {
            if (Arrays.equals(d.uid, uid)) {
                return d;
            }
        }
        return null;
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
                for (byte[] reply : answer(req, from)) {
                    channel.send(ByteBuffer.wrap(reply), from);
                }
            } catch (IOException e) {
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
}
