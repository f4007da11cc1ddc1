/*
 * Tests SmartConfig against a WifiSetupSim that is set up for network HomeNet with key secret.
 * setUp shortens the smartlink timeout through a system property and subclasses SmartConfig to log
 * success, timeout and search errors into results and to keep the devices a search reports.
 * tearDown stops the config, closes the simulated device and clears the property. With the right
 * key, a single success carrying the module's MAC is followed by a search that finds the device;
 * with a wrong key there is a single timeout and no search.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.sim.WifiSetupSim;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SmartLink Wi-Fi setup through the stubs/smartlink replacement and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartConfigTest {
    @Rule
    public WiwoTestHost host = new WiwoTestHost();
    private WifiSetupSim device;
    private final List<String> results = new ArrayList<>();
    private final AtomicReference<List<Device>> found = new AtomicReference<>();
    private SmartConfig config;

    @Before
    public void setUp() throws Exception {
        device = new WifiSetupSim(host.sim).network("HomeNet", "secret");
        // 2000 ms keeps the timeout within the 3500 ms idle of the second test.
        System.setProperty("smartlink.timeout", "2000");
        config = new SmartConfig(host.context) {
            public boolean onConfigSuccess(String uid) {
                results.add("success " + uid);
                return true;
            }

            public boolean onConfigTimeout() {
                results.add("timeout");
                return false;
            }

            public void onSearchError(int error) {
                results.add("search error " + error);
            }

            public void onSearchDevices(List<Device> devices) {
                found.set(devices);
            }
        };
    }

    @After
    public void tearDown() {
        config.stopConfig();
        device.close();
        // Cleared so that later tests see no leftover value.
        System.clearProperty("smartlink.timeout");
    }

    /** The credentials reach the stand-in, which joins: success with its MAC, then the search finds it. */
    @Test
    public void startConfigReportsTheModuleThenSearches() throws Exception {
        config.startConfig("HomeNet", "secret");
        // Waits for the search that follows the success to report its devices.
        assertTrue(host.waitFor(() -> found.get() != null, 20000));
        // Exactly one result: a success carrying the simulated module's MAC.
        assertEquals("[success " + WifiSetupSim.MAC + "]", results.toString());
        List<String> uids = new ArrayList<>();
        for (Device d : found.get()) {
            uids.add(d.getUid());
        }
        // contains is used because the search may also report other devices.
        assertTrue(uids.toString(), uids.contains(WiwoTestHost.uid(device.device)));
    }

    /** A wrong key: the stand-in stays silent, one timeout and no search. */
    @Test
    public void aSilentModuleGivesOneTimeout() throws Exception {
        config.startConfig("HomeNet", "wrong");
        // 3500 ms is longer than the 2000 ms timeout, so exactly one timeout should have fired by
        // now.
        host.idleFor(3500);
        assertEquals("[timeout]", results.toString());
        // After the timeout no search ran.
        assertNull(found.get());
    }
}
