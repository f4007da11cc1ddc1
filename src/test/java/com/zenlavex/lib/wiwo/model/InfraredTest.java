/*
 * Exercises the infrared features against two pieces: an IrHub on the shared DeviceSim, which
 * records every code the hub is sent, and an IrCloudSim server, whose base URL replaces the cloud
 * addresses. setUp stores the devices, attaches the hub and points the static URL fields of
 * CloudInfraredCode and InfraredHelper at the server; stopCloud stops that server after each test.
 * Most tests create an infrared device under the hub and then use AlloneControl, InfraredLearn,
 * CloudInfraredCode or InfraredCodeTest through the factory helpers at the bottom, whose callbacks
 * append strings to events. The expected code bytes come from cloud.record(file, command), and
 * assertions compare hex strings of what the hub received or the DAOs returned.
 */
package com.zenlavex.lib.wiwo.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.CustomInfrared;
import com.zenlavex.lib.wiwo.bo.CustomInfraredAction;
import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.bo.InfraredProduct;
import com.zenlavex.lib.wiwo.bo.Scene;
import com.zenlavex.lib.wiwo.bo.SceneBind;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.dao.CustomInfraredActionDao;
import com.zenlavex.lib.wiwo.dao.CustomInfraredDao;
import com.zenlavex.lib.wiwo.dao.DeviceDao;
import com.zenlavex.lib.wiwo.dao.InfraredDao;
import com.zenlavex.lib.wiwo.dao.SceneBindDao;
import com.zenlavex.lib.wiwo.dao.SceneDao;
import com.zenlavex.lib.wiwo.i.AlloneControlResult;
import com.zenlavex.lib.wiwo.infrared.InfraredHelper;
import com.zenlavex.lib.wiwo.sim.IrCloudSim;
import com.zenlavex.lib.wiwo.sim.IrHub;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Send, learn, cloud match and download, codes from a downloaded file, local stores; then the rules. */
@RunWith(RobolectricTestRunner.class)
public class InfraredTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    /**
     * Every callback from control(), learn() and cloud() appends here, and await counts the
     * entries.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by onInfraredProductList; smart-match results arrive here instead of in events.
     */
    private final AtomicReference<List<InfraredProduct>> products = new AtomicReference<>();
    private IrHub hub;
    private IrCloudSim cloud;
    private String uid;

    @Before
    public void setUp() throws Exception {
        host.storeDevices();
        hub = new IrHub(host.sim);
        uid = WiwoTestHost.uid(host.sim.hub);
        cloud = new IrCloudSim();
        // These URL fields are static, so each test sets them again to point at its own server.
        CloudInfraredCode.URL = cloud.base() + "/jsp/StandardIR.jsp";
        InfraredHelper.IR_CODE_URL = cloud.base() + "/irCode/";
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void sendRawStoredAndTestCodesToTheHub() throws Exception {
        // Creates an air-conditioner device under the hub and keeps its index, which later calls
        // address.
        int idx = device(DeviceType.AIR_CONDITION);
        byte[] raw = cloud.record("ac_a.bin", "2100026");
        byte[] stored = cloud.record("ac_b.bin", "2112124");
        Infrared infrared = new Infrared();
        infrared.setUid(uid);
        infrared.setDeviceIndex(idx);
        // Stores a code for 2112124 under this device so that a control call can find it by
        // command alone.
        infrared.setCommand("2112124");
        infrared.setIr(stored);
        infrared.setLength(stored.length);
        infrared.setIrIndex(1);
        new InfraredDao(host.context).insInfrared(infrared);
        AlloneControl control = control();

        // Four calls in turn: raw bytes, a stored command, a test send with explicit bytes, and a
        // command with no stored code. The last fails with error 15 and sends nothing, so the hub
        // records three codes.
        control.infraredControl(uid, raw);
        await(1);
        control.infraredControl(uid, idx, "2112124");
        await(2);
        control.infraredTest(uid, idx, "2100026", raw);
        await(3);
        control.infraredControl(uid, idx, "2000026");
        await(4);
        assertEquals(Arrays.asList("ok", "ok", "ok", "error 15"), events);
        // The test send transmits the bytes it was given, which is why the third recorded code
        // equals raw.
        assertEquals(Arrays.asList(hex(raw), hex(stored), hex(raw)), hexes(hub.sent));
    }

    @Test
    public void learnStoresAndReportsTheCodeAndExitIsReportedOnce() throws Exception {
        int idx = device(DeviceType.AIR_CONDITION);
        InfraredLearn learn = learn(idx);
        learn.learn("2100026");
        await(1);
        host.idleFor(1100); // the hub takes an ls within a second as a resend
        // hub.remoteCode is unset during the first learn, so no code arrives; exiting then yields
        // a single exit, and the idle after it confirms that no second exit follows.
        learn.exitLearn();
        await(2);
        host.idleFor(500);
        assertEquals(Arrays.asList("learning", "exit"), events);

        // With remoteCode set, the hub returns these bytes to the next learn, which then
        // completes.
        hub.remoteCode = cloud.record("ac_a.bin", "2100026");
        learn.learn("2100026");
        // The second learning entry plus the code entry bring the total to four.
        await(4);
        assertEquals(Arrays.asList("learning", "exit", "learning", "code 2100026 " + hex(hub.remoteCode)), events);
        // A successful learn also stores the code under the learned command in InfraredDao.
        assertEquals(hex(hub.remoteCode), hex(new InfraredDao(host.context).queryInfrared(uid, idx, "2100026").getIr()));
    }

    @Test
    public void smartMatchRanksTheCloudFilesAndDownloadRecordsTheFile() throws Exception {
        int idx = device(DeviceType.AIR_CONDITION);
        CloudInfraredCode code = cloud(idx);
        // Matching with the ac_a bytes makes the cloud list ac_a at 100 ahead of ac_b at 80, and
        // both URLs point into its irCode path.
        code.smartMatch("2100026", cloud.record("ac_a.bin", "2100026"));
        assertTrue(host.waitFor(() -> products.get() != null, 5000));
        List<String> got = new CopyOnWriteArrayList<>();
        for (InfraredProduct p : products.get()) {
            got.add(p.getCompany() + " " + p.getMatch() + " " + p.getCommand() + " " + p.getUrl());
        }
        assertEquals(Arrays.asList("ac_a 100 2100026 " + cloud.base() + "/irCode/ac_a.bin",
                "ac_b 80 2100026 " + cloud.base() + "/irCode/ac_b.bin"), got);

        // Downloading the top match saves the file under InfraredHelper's directory using the
        // URL's file name, and records that name as the device's filename.
        code.downloadInfraredCode(products.get().get(0).getUrl());
        await(1);
        assertEquals("downloaded", events.get(0));
        assertArrayEquals(cloud.file("ac_a.bin"), Files.readAllBytes(new File(new InfraredHelper().getDir(host.context), "ac_a.bin").toPath()));
        assertEquals("ac_a.bin", new DeviceDao(host.context).queryDevice(uid, idx).getFilename());
    }

    @Test
    public void codesFromTheDownloadedFileAreSentAndSaved() throws Exception {
        int idx = device(DeviceType.AIR_CONDITION);
        // The file has to be downloaded first, because InfraredCodeTest reads its codes from that
        // file.
        cloud(idx).downloadInfraredCode(cloud.base() + "/irCode/ac_a.bin");
        await(1);
        InfraredCodeTest codes = new InfraredCodeTest(host.context, uid, idx);
        // test sends the code of the named command only, so the hub records exactly that one code.
        codes.test("2112124", new InfraredCodeTest.InfraredTestResult() {
            public void onSuccess() {
                events.add("tested");
            }

            public void onFailure(int error) {
                events.add("error " + error);
            }
        });
        await(2);
        // save stores every code in the file, three commands here; the list is sorted below
        // because the query order is not part of the check.
        codes.save(new InfraredCodeTest.InfraredSaveResult() {
            public void onSuccess() {
                events.add("saved");
            }

            public void onFailure(int error) {
                events.add("error " + error);
            }
        });
        await(3);
        assertEquals(Arrays.asList("downloaded", "tested", "saved"), events);
        assertEquals(Collections.singletonList(hex(cloud.record("ac_a.bin", "2112124"))), hexes(hub.sent));
        List<String> saved = new CopyOnWriteArrayList<>();
        for (Infrared i : new InfraredDao(host.context).queryInfrareds(uid, idx)) {
            saved.add(i.getCommand() + " " + hex(i.getIr()));
        }
        Collections.sort(saved);
        assertEquals(Arrays.asList("2000026 " + hex(cloud.record("ac_a.bin", "2000026")),
                "2100026 " + hex(cloud.record("ac_a.bin", "2100026")),
                "2112124 " + hex(cloud.record("ac_a.bin", "2112124"))), saved);
    }

    @Test
    public void aToggleTvKeySendsItsTwoTwinsInTurn() throws Exception {
        int idx = device(DeviceType.TV);
        cloud(idx).downloadInfraredCode("", "a.bin"); // by name: <base>/irCode/tv/TV_a.bin
        await(1);
        // A null result listener is accepted, so the save is detected by polling InfraredDao until
        // it holds three codes.
        new InfraredCodeTest(host.context, uid, idx).save(null);
        assertTrue(host.waitFor(() -> new InfraredDao(host.context).queryInfrareds(uid, idx).size() == 3, 5000));
        AlloneControl control = control();
        // The same command is pressed three times, and each press waits for its own ok before the
        // next one.
        for (int press = 1; press <= 3; press++) {
            control.infraredControl(uid, idx, "310111");
            await(1 + press);
        }
        assertEquals(Arrays.asList("downloaded", "ok", "ok", "ok"), events);
        // The first press sends the file's code unchanged.
        assertEquals(hex(cloud.record("TV_a.bin", "310111")), hex(hub.sent.get(0)));
        // The byte at offset 18 of the three sent codes reads 0, 1, 0, so successive presses
        // alternate between two versions of the code.
        assertEquals(Arrays.asList(0, 1, 0), Arrays.asList((int) hub.sent.get(0)[18], (int) hub.sent.get(1)[18], (int) hub.sent.get(2)[18]));
    }

    @Test
    public void scenesBindsAndCustomPanelsAreReadBack() {
        Scene scene = new Scene();
        scene.setSceneIndex(7);
        scene.setSceneName("evening");
        scene.setPicId(3);
        // insScene returns 0 here. Each DAO below is read back by its key, and the fields are
        // joined into one string so that a single assertion covers all of them.
        assertEquals(0, new SceneDao(host.context).insScene(scene));
        Scene s = new SceneDao(host.context).selSceneBySceneNo(7);
        assertEquals("evening 3", s.getSceneName() + " " + s.getPicId());

        SceneBind bind = new SceneBind();
        bind.setScenebindIndex(11);
        bind.setSceneIndex(7);
        bind.setDeviceIndex(5);
        bind.setCommand("2100026");
        bind.setDelay(2);
        bind.setDeviceName("ac");
        bind.setUid(uid);
        new SceneBindDao(host.context).insSceneBinds(Collections.singletonList(bind));
        // Read back by scene index 7 and device index 5.
        SceneBind b = new SceneBindDao(host.context).selSceneBind(7, 5);
        assertEquals("11 2100026 2 ac " + uid, b.getScenebindIndex() + " " + b.getCommand() + " " + b.getDelay() + " " + b.getDeviceName() + " " + b.getUid());

        CustomInfrared panel = new CustomInfrared();
        panel.setUid(uid);
        panel.setDeviceIndex(5);
        panel.setCustomInfraredIndex(21);
        panel.setCmd("k1");
        panel.setName("all off");
        panel.setButton(4);
        panel.setTag(1);
        // Any non-negative return counts as a successful insert.
        assertTrue(new CustomInfraredDao(host.context).insCustominfrared(panel) >= 0);
        CustomInfrared p = new CustomInfraredDao(host.context).selCustomInfrareds(uid, 5).get(0);
        assertEquals("21 k1 all off 4 1", p.getCustomInfraredIndex() + " " + p.getCmd() + " " + p.getName() + " " + p.getButton() + " " + p.getTag());

        CustomInfraredAction action = new CustomInfraredAction();
        action.setUid(uid);
        action.setDeviceIndex(5);
        // Links the action to panel 21 through the custom-infrared index.
        action.setCustomInfraedIndex(21);
        action.setCustomInfraredActionIndex(31);
        action.setCmd("k1");
        action.setCommand("2000026");
        action.setRelay(1);
        action.setButton(4);
        assertTrue(new CustomInfraredActionDao(host.context).insCustominfraredAction(action) >= 0);
        CustomInfraredAction a = new CustomInfraredActionDao(host.context).selCustomInfrareds(uid, 5, "k1").get(0);
        assertEquals("21 31 2000026 1 4", a.getCustomInfraedIndex() + " " + a.getCustomInfraredActionIndex() + " " + a.getCommand() + " " + a.getRelay() + " " + a.getButton());
    }

    @Test
    public void aLearnThatTimesOutReportsExitAndFailure10Once() throws Exception {
        learn(device(DeviceType.AIR_CONDITION)).learn("2100026");
        // With no remoteCode the learn never gets a code and runs into its timeout; 17 s bounds
        // the wait, and the idle after it checks that exit and error 10 each arrive only once.
        assertTrue(host.waitFor(() -> events.size() == 3, 17000));
        host.idleFor(300);
        assertEquals(Arrays.asList("learning", "exit", "error 10"), events);
    }

    @Test
    public void aCloudAnswerWithAnErrorcodeGivesOnFailure() throws Exception {
        // For a DVD device and a three-byte code, the cloud's reply leads to onFailure with 16 and
        // no product list.
        cloud(device(DeviceType.DVD)).smartMatch("1", new byte[] {1, 2, 3});
        await(1);
        host.idleFor(200);
        assertEquals(Collections.singletonList("error 16"), events);
    }

    @Test
    public void savingCodesForOneHubKeepsAnotherHubsCodesAtTheSameDeviceIndex() {
        InfraredDao dao = new InfraredDao(host.context);
        // Both rows use device index 5 and the same command, but different uids.
        for (String u : Arrays.asList(uid, WiwoTestHost.uid(host.sim.socket))) {
            Infrared code = new Infrared();
            code.setUid(u);
            code.setDeviceIndex(5);
            code.setCommand("2100026");
            dao.insInfrareds(Collections.singletonList(code));
        }
        // A query by the hub's uid returns only its own row, so the other uid's insert neither
        // replaced it nor was counted with it.
        assertEquals(1, dao.queryInfrareds(uid, 5).size());
    }

    private int device(int type) {
        // Creates a device named ir of the given type under the hub and returns the index it was
        // given.
        return new DeviceManage(host.context).createDevice(uid, type, "ir").getDeviceIndex();
    }

    private void await(int count) throws InterruptedException {
        // Waits for at least count entries; on failure, the message shows the events received so
        // far.
        assertTrue(events.toString(), host.waitFor(() -> events.size() >= count, 5000));
    }

    /**
     * onSuccess adds ok and onFailure adds the error number, so the order of results can be read
     * straight from events.
     */
    private AlloneControl control() {
        AlloneControl control = new AlloneControl(host.context);
        control.setOnAlloneControlResult(new AlloneControlResult() {
            public void onSuccess(String u) {
                events.add("ok");
            }

            public void onFailure(String u, int error) {
                events.add("error " + error);
            }
        });
        return control;
    }

    /**
     * Each learn callback adds its own marker; a success includes the command and the hex of the
     * code.
     */
    private InfraredLearn learn(int idx) {
        InfraredLearn learn = new InfraredLearn(host.context, uid, idx);
        learn.setOnInfraredLearnResult(new InfraredLearn.InfraredLearnResult() {
            public void onLearning() {
                events.add("learning");
            }

            public void onExitLearn() {
                events.add("exit");
            }

            public void onSuccess(String command, byte[] ir) {
                events.add("code " + command + " " + hex(ir));
            }

            public void onFailure(int error) {
                events.add("error " + error);
            }
        });
        return learn;
    }

    /**
     * Product lists go to products, while download success and failures go to events.
     */
    private CloudInfraredCode cloud(int idx) {
        CloudInfraredCode code = new CloudInfraredCode(host.context, uid, idx);
        code.setOnCloudInfraredCodeResult(new CloudInfraredCode.CloudInfraredCodeResult() {
            public void onInfraredProductList(List<InfraredProduct> list) {
                products.set(list);
            }

            public void onDownloadSuccess() {
                events.add("downloaded");
            }

            public void onFailure(int error) {
                events.add("error " + error);
            }
        });
        return code;
    }

    /**
     * Byte arrays are compared as hex strings so that assertEquals compares their contents, not
     * their references.
     */
    private static String hex(byte[] b) {
        return StringUtil.bytesToHexString(b);
    }

    private static List<String> hexes(List<byte[]> codes) {
        List<String> out = new CopyOnWriteArrayList<>();
        for (byte[] c : codes) {
            out.add(hex(c));
        }
        return out;
    }
}
