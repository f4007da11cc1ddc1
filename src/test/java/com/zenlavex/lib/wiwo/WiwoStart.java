package com.zenlavex.lib.wiwo;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.i.WifiSocketControlResult;
import com.zenlavex.lib.wiwo.model.SearchDevice;
import com.zenlavex.lib.wiwo.model.SocketControl;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: what a host app does, with Robolectric as Android and the device stand-in on
 * loopback. Starts WiwoService, searches, switches the found socket on and off, prints each
 * result, then destroys the service. Run: mvn -B -ntp test -Dtest=WiwoStart
 */
@RunWith(RobolectricTestRunner.class)
public class WiwoStart {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    @Test
    public void start() throws Exception {
        System.out.println("WiwoService started; searching (about 11 s)...");
        AtomicInteger pending = new AtomicInteger(1);
        SearchDevice search = new SearchDevice();
        String[] socket = new String[1];
        search.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {
            public void onSearch(String uid) {
                System.out.println("onSearch: " + uid);
            }

            public void onSearchFinish(List<Device> devices) {
                for (Device d : devices) {
                    System.out.println("onSearchFinish: " + d.getUid() + " model " + d.getModel());
                    if (d.getModel().startsWith("SOC")) {
                        socket[0] = d.getUid();
                    }
                }
                pending.decrementAndGet();
            }

            public void onSearchError(int error) {
                System.out.println("onSearchError: " + error);
                pending.decrementAndGet();
            }
        });
        search.search(host.context);
        host.waitFor(() -> pending.get() == 0, 20000);
        if (socket[0] == null) {
            return;
        }

        SocketControl control = new SocketControl(host.context);
        control.setOnControlResultListener(new WifiSocketControlResult() {
            public void onSuccess(String uid, int value) {
                System.out.println("onSuccess: " + uid + " is " + (value == 1 ? "on" : "off"));
                pending.decrementAndGet();
            }

            public void onFailure(String uid, int error) {
                System.out.println("onFailure: " + uid + " error " + error);
                pending.decrementAndGet();
            }
        });
        for (boolean on : new boolean[] {true, false}) {
            pending.set(1);
            if (on) {
                control.on(socket[0]);
            } else {
                control.off(socket[0]);
            }
            host.waitFor(() -> pending.get() == 0, 15000);
        }
        host.destroyService();
        System.out.println("WiwoService destroyed");
    }
}
