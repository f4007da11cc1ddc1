package com.zenlavex.lib.wiwo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.control.RtControl;
import com.zenlavex.lib.wiwo.core.WiwoService;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.model.AllonePresssListener;
import com.zenlavex.lib.wiwo.model.DeviceStatusChanged;
import com.zenlavex.lib.wiwo.model.SearchDevice;
import com.zenlavex.lib.wiwo.net.NioReceiveThread;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.sim.DeviceSim;
import com.zenlavex.lib.wiwo.sim.SimDevice;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part for a Robolectric test, as a JUnit rule: loopback settings (server address,
 * Wi-Fi, DhcpInfo 127.0.0.2 / 255.255.255.255), the device stand-in, and WiwoService created
 * through Robolectric. After the test it destroys the service, closes the stand-in and resets the
 * library's static state.
 */
public class WiwoTestHost extends ExternalResource {
    /** Where Constant.TCP_HOST points: the server stand-in's address. */
    public static final String SERVER_HOST = "127.0.0.3";

    public Application context;
    public DeviceSim sim;
    public ServiceController<WiwoService> controller;
    public WiwoService service;

    @Override
    protected void before() throws Throwable {
        context = RuntimeEnvironment.getApplication();
        Constant.TCP_HOST = SERVER_HOST;
        setNetwork(ConnectivityManager.TYPE_WIFI);
        sim = new DeviceSim();
        controller = Robolectric.buildService(WiwoService.class);
        service = controller.create().get();
    }

    @Override
    protected void after() {
        try {
            destroyService();
            sim.close();
            reset();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Lets replies in flight land, then runs WiwoService.onDestroy through the controller, once. */
    public void destroyService() throws InterruptedException {
        if (service.context != null) { // onDestroy clears it
            idleFor(100);
            controller.destroy();
        }
    }

    /**
     * The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or null for none. Sets the
     * DhcpInfo again too, so the library's broadcasts stay on the stand-in's address.
     */
    public void setNetwork(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true);
        shadowOf(cm).setActiveNetworkInfo(info);
        if (info != null) {
            shadowOf(cm).setNetworkInfo(type, info);
        }
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0200007F; // 127.0.0.2, low byte first
        dhcp.netmask = 0xFFFFFFFF;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Waits up to 8 s for one more entry in results (which callbacks fill) and returns it. */
    public <T> T next(List<T> results) throws InterruptedException {
        int n = results.size() + 1;
        if (!waitFor(() -> results.size() >= n, 8000)) {
            throw new AssertionError("no result " + n + " after " + results);
        }
        return results.get(n - 1);
    }

    /** Idles the main looper, its clock following real time, until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long start = System.currentTimeMillis();
        long simulated = 0;
        while (true) {
            long elapsed = System.currentTimeMillis() - start;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - simulated));
            simulated = elapsed;
            if (condition.getAsBoolean()) {
                return true;
            }
            if (elapsed > timeoutMs) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /** Lets the library run for a while (e.g. to see that nothing more arrives). */
    public void idleFor(long ms) throws InterruptedException {
        waitFor(() -> false, ms);
    }

    /** The uid of a stand-in device as the library writes it. */
    public static String uid(SimDevice d) {
        return StringUtil.bytesToHexString(d.uid);
    }

    /** A whole search (about 11 s: qa is sent 10 times a second apart); returns onSearchFinish's list. */
    public List<Device> search() throws InterruptedException {
        AtomicReference<List<Device>> found = new AtomicReference<>();
        SearchDevice search = new SearchDevice();
        search.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {
            public void onSearch(String uid) {}

            public void onSearchFinish(List<Device> devices) {
                found.set(devices);
            }

            public void onSearchError(int error) {}
        });
        search.search(context);
        waitFor(() -> found.get() != null, 20000);
        return found.get();
    }

    /**
     * The quick way to what a search leaves behind: stores both stand-in devices as a search does
     * (QaControl), then syncs each (rt). Returns the sync results by uid (0 = ok).
     */
    public Map<String, Integer> storeDevices() throws InterruptedException {
        List<Gateway> gateways = new ArrayList<>();
        for (SimDevice d : sim.devices) {
            Gateway g = new Gateway();
            g.setUid(uid(d));
            g.setLocalPassword(StringUtil.bytesToHexString(d.localPassword));
            g.setModel(d.model);
            g.setTime(d.clock());
            g.setStatus(d.onOff);
            g.setUdpIp(DeviceSim.HOST);
            g.setUdpPort(DeviceSim.PORT);
            g.setNewFlag(1);
            gateways.add(g);
            WiwoGlobal.ipsMap.put(g.getUid(), DeviceSim.HOST);
        }
        new GatewayDao(context).initData(context, gateways);
        SocketModelCahce.saveModels(context, gateways, 1);
        Map<String, Integer> results = new ConcurrentHashMap<>();
        for (Gateway g : gateways) {
            new RtControl() {
                @Override
                public void onRtResult(String uid, int result) {
                    results.put(uid, result);
                }
            }.rt(context, g.getUid(), 1);
        }
        waitFor(() -> results.size() == gateways.size(), 10000);
        return results;
    }

    /** Resets the static state one test leaves for the next. */
    public static void reset() throws Exception {
        WiwoGlobal.isExitApp = false;
        WiwoGlobal.sessionId = 0;
        WiwoGlobal.ipsMap.clear();
        WiwoGlobal.timeMap.clear();
        WiwoService.DEVICE_STATUS_MAP.clear();
        WiwoSocket.setSocketChannel(null);
        setStatic(NioReceiveThread.class, "receiveChannel", null);
        setStatic(WiwoService.class, "mReceiveChannel", null);
        setStatic(SearchDevice.class, "sStatus", null);
        setStatic(DeviceStatusChanged.class, "sDeviceStatusChanged", null);
        setStatic(AllonePresssListener.class, "sAllonePresssListener", null);
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        Field helper = DBHelper.class.getDeclaredField("sHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            ((DBHelper) helper.get(null)).close();
        }
        helper.set(null, null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
