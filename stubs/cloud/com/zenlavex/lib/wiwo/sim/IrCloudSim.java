package com.zenlavex.lib.wiwo.sim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlavex.lib.wiwo.util.CommandUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the cloud IR code service (not the real service): a loopback HTTP server on
 * 127.0.0.1 and a free port that makes and holds a few IR code files of its own, in the record
 * layout infrared/ParseCommand reads (air-conditioner files for IrType 0, TV files for IrType 1).
 * POST /jsp/StandardIR.jsp takes model/CloudInfraredCode's form (IrType, Brand, Order, IR),
 * compares IR with each file's records for that Order and answers the JSON that
 * InfraredHelper.parseIrJson reads: the files ranked by match (100 x bytes equal at the same
 * index / the longer length), with urls back to this server. GET /irCode/.../name serves a file.
 */
public class IrCloudSim {

    /** IrType -> file name -> records (order, bytes). */
    private final Map<String, Map<String, List<Object[]>>> files = new HashMap<>();
    private final HttpServer server;

    public IrCloudSim() throws IOException {
        Map<String, List<Object[]>> ac = new LinkedHashMap<>(), tv = new LinkedHashMap<>();
        for (int brand = 0; brand < 2; brand++) {
            List<Object[]> a = new ArrayList<>(), t = new ArrayList<>();
            a.add(ac(1, 0, 26, 0, 0, brand));
            a.add(ac(1, 1, 24, 2, 1, brand));
            a.add(ac(0, 0, 26, 0, 0, brand));
            t.add(tv(0, 0, brand)); // power key, with its toggle twin
            t.add(tv(0, 1, brand));
            t.add(tv(5, 0, brand));
            ac.put("ac_" + (char) ('a' + brand) + ".bin", a);
            tv.put("TV_" + (char) ('a' + brand) + ".bin", t);
        }
        files.put("0", ac);
        files.put("1", tv);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/jsp/StandardIR.jsp", this::match);
        server.createContext("/irCode/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] data = file(path.substring(path.lastIndexOf('/') + 1));
            send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
        });
        server.start();
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The whole file, or null. */
    public byte[] file(String name) {
        for (Map<String, List<Object[]>> type : files.values()) {
            if (type.containsKey(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (Object[] rec : type.get(name)) {
                    out.write((byte[]) rec[1], 0, ((byte[]) rec[1]).length);
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    /** The first record of a file for an order, or null. */
    public byte[] record(String name, String order) {
        for (Map<String, List<Object[]>> type : files.values()) {
            for (Object[] rec : type.getOrDefault(name, new ArrayList<>())) {
                if (rec[0].equals(order)) {
                    return (byte[]) rec[1];
                }
            }
        }
        return null;
    }

    private void match(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, List<Object[]>> type = files.get(form.get("IrType"));
        if (type == null) {
            json(ex, "{\"standardIR\":{\"errorcode\":\"1\",\"errorMessage\":\"unknown IrType\",\"irLists\":[]}}");
            return;
        }
        String order = form.getOrDefault("Order", "");
        byte[] ir = hex(form.getOrDefault("IR", ""));
        List<Object[]> ranked = new ArrayList<>(); // name, match, order
        for (Map.Entry<String, List<Object[]>> f : type.entrySet()) {
            Object[] best = {f.getKey(), 0.0, order};
            for (Object[] rec : f.getValue()) {
                byte[] code = (byte[]) rec[1];
                int same = 0;
                for (int i = 0; i < Math.min(ir.length, code.length); i++) {
                    same += ir[i] == code[i] ? 1 : 0;
                }
                double m = 100.0 * same / Math.max(ir.length, code.length);
                if ((order.isEmpty() || order.equals(rec[0])) && m > (double) best[1]) {
                    best[1] = m;
                    best[2] = rec[0];
                }
            }
            if ((double) best[1] > 0) {
                ranked.add(best);
            }
        }
        ranked.sort((x, y) -> Double.compare((double) y[1], (double) x[1]));
        StringBuilder items = new StringBuilder();
        for (Object[] r : ranked) {
            items.append(items.length() > 0 ? "," : "").append(String.format(Locale.ROOT,
                    "{\"company\":\"%s\",\"match\":\"%.1f\",\"order\":\"%s\",\"url\":\"%s/irCode/%s%s\"}",
                    r[0].toString().replace(".bin", ""), r[1], r[2], base(), "1".equals(form.get("IrType")) ? "tv/" : "", r[0]));
        }
        json(ex, "{\"standardIR\":{\"errorcode\":\"0\",\"errorMessage\":\"\",\"irLists\":[" + items + "]}}");
    }

    /** An AC record: bytes 4-5 length (LE), 18-22 power, mode, temperature, wind, wind direction, code from 24. */
    private static Object[] ac(int power, int mode, int temp, int wind, int windDir, int brand) {
        byte[] r = record(24, 16, power * 50 + mode * 20 + temp + wind * 7 + windDir * 3, brand);
        r[18] = (byte) power;
        r[19] = (byte) mode;
        r[20] = (byte) temp;
        r[21] = (byte) wind;
        r[22] = (byte) windDir;
        return new Object[]{"2" + power + mode + wind + windDir + temp, r};
    }

    /** A TV record: bytes 4-5 length, 12-13 TV index, 14-15 key number (LE), 18 toggle flag, code from 20. */
    private static Object[] tv(int key, int flag, int brand) {
        byte[] r = record(20, 12, key * 9 + flag * 40, brand);
        r[12] = (byte) (brand + 1);
        r[14] = (byte) key;
        r[18] = (byte) flag;
        return new Object[]{CommandUtil.tvKeynum2Command(key), r};
    }

    /** A record of head + n code bytes; the second half of the code differs by brand. */
    private static byte[] record(int head, int n, int seed, int brand) {
        byte[] r = new byte[head + n];
        r[4] = (byte) r.length;
        for (int i = 0; i < n; i++) {
            r[head + i] = (byte) (seed + i * 13 + (i >= n / 2 ? brand * 101 : 0));
        }
        return r;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, body.getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String contentType) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
