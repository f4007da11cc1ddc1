/*
 * Runs SearchDevice over the simulated LAN and turns its callbacks into strings: one found entry
 * per onSearch, one finish entry per device in onSearchFinish, and one per onSearchError. The
 * first test lets both devices answer and checks the entries, one cl per device, and the gateway
 * rows with name, model, status and password. The second keeps both devices silent to cl, cancels
 * a search, starts another, and checks that the late logins add only found entries. The third
 * removes the network and expects error 11 before any qa is sent.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.dao.GatewayDao;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search the LAN for devices. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Each call makes a new SearchDevice whose callbacks all write to the shared events list.
     */
    private SearchDevice search() {
        SearchDevice search = new SearchDevice();
        search.setOnSearchDeviceListener(new SearchDevice.SearchDeviceListener() {
            public void onSearch(String uid) {
                events.add("found " + uid);
            }

            public void onSearchFinish(List<Device> devices) {
                for (Device d : devices) {
                    events.add("finish " + d.getUid() + " " + d.getModel() + " " + d.getDeviceType());
                }
            }

            public void onSearchError(int error) {
                events.add("error " + error);
            }
        });
        return search;
    }

    @Test
    public void findsLogsInSyncsAndStoresBothDevices() throws Exception {
        String socket = WiwoTestHost.uid(host.sim.socket);
        String hub = WiwoTestHost.uid(host.sim.hub);
        // Set before searching so the stored row can be checked for these values afterwards.
        host.sim.socket.onOff = 1;
        host.sim.socket.name = "desk";
        search().search(host.context);
        // Two found entries plus two finish entries.
        assertTrue(host.waitFor(() -> events.size() == 4, 20000));

        // TreeSet because the two devices can answer in either order; all found entries come
        // before the finish entries.
        assertEquals(Set.of("found " + socket, "found " + hub), new TreeSet<>(events.subList(0, 2)));
        // Each finish entry carries the uid, model and device type exactly as reported.
        assertEquals(Set.of("finish " + socket + " SOC002 -1", "finish " + hub + " IRD001 255"),
                new TreeSet<>(events.subList(2, 4)));
        // The search sends the socket exactly one cl.
        assertEquals(1, host.sim.socket.count("cl"));
        Gateway stored = new GatewayDao(host.context).queryGatewayByUid(socket);
        assertEquals("desk", stored.getName());
        assertEquals("SOC002", stored.getModel());
        // The stored status 1 comes from the onOff set before the search.
        assertEquals(1, stored.getStatus());
        assertEquals("sockpwd", stored.getRemotePassword());
        assertEquals(2, new GatewayDao(host.context).queryAllGateways().size());
    }

    @Test
    public void lateLoginsOfACancelledSearchLeaveTheNextSearchAlone() throws Exception {
        // Both devices ignore cl, so every login from a search goes unanswered.
        host.sim.socket.silent.add("cl");
        host.sim.hub.silent.add("cl");
        SearchDevice search = search();
        search.search(host.context);
        // Waits until both devices have been sent a cl, so the cancel hits the first search while
        // its logins are still pending.
        assertTrue(host.waitFor(() -> host.sim.socket.count("cl") > 0 && host.sim.hub.count("cl") > 0, 20000));
        search.cancel();
        search.search(host.context);
        host.idleFor(6000); // the first search's cl time out
        search.cancel();
        // No finish or error entry appears from either search.
        assertTrue(events.toString(), events.stream().allMatch(e -> e.startsWith("found ")));
        // Two searches still leave exactly two gateway rows.
        assertEquals(2, new GatewayDao(host.context).queryAllGateways().size());
    }

    @Test
    public void withoutWifiReportsAnError() throws Exception {
        host.setNetwork(null);
        search().search(host.context);
        assertTrue(host.waitFor(() -> events.size() == 1, 5000));
        assertEquals("error 11", events.get(0));
        // No qa reached the socket, so the search stopped before sending.
        assertEquals(0, host.sim.socket.count("qa"));
    }
}
