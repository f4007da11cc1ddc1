/*
 * Configures a countdown on the socket, queries it, configures it again and queries again, then
 * cancels it. Each result is taken from a shared list through host.next. The steps check the
 * device's countdown fields and the type kept in the gateway table. The cd counts show that the
 * first config and query sent no cd request.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.sim.SimDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A socket's countdown, configured, queried and cancelled. */
@RunWith(RobolectricTestRunner.class)
public class CountDownManageTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    private final List<String> results = new CopyOnWriteArrayList<>();

    @Test
    public void configQueryAndCancel() throws Exception {
        host.storeDevices();
        SimDevice device = host.sim.socket;
        String uid = WiwoTestHost.uid(device);
        CountDownManage manage = new CountDownManage(host.context);
        manage.setOnCountDownResult(new CountDownManage.CountDownResult() {
            public void onConfigResult(String u, int result) {
                results.add("config " + result);
            }

            public void onQueryResult(String u, int result, int command, int second, int type) {
                results.add("query " + result + " " + command + " " + second + " " + type);
            }

            public void onCancelResult(String u, int result) {
                results.add("cancel " + result);
            }
        });

        // The arguments are uid, command, seconds and type, as the query string command 1, 600 s,
        // type 2 confirms.
        manage.config(uid, 1, 600, 2);
        assertEquals("config 0", host.next(results));
        assertEquals(2, device.countdownType);
        assertEquals(600, device.countdownSeconds);
        assertEquals(2, new GatewayDao(host.context).queryGatewayByUid(uid).getCountdownType());
        manage.query(uid);
        assertEquals("query 0 1 600 2", host.next(results));
        // Neither the first config nor the query sent a cd request.
        assertEquals(0, device.count("cd"));

        manage.config(uid, 0, 120, 3);
        assertEquals("config 0", host.next(results));
        assertEquals(3, device.countdownType);
        manage.query(uid);
        // The countdown runs between config and query, so the remaining seconds may read anywhere
        // from 110 to 129 instead of exactly 120.
        assertTrue(host.next(results).matches("query 0 0 1[12][0-9] 3"));

        manage.cancel(uid);
        assertEquals("cancel 0", host.next(results));
        assertEquals(0, device.countdownType);
        // After a cancel, the device holds type 0 and command 0xFF.
        assertEquals(0xFF, device.countdownCommand);
        assertEquals(3, device.count("cd"));
    }
}
