/*
 * Sends a qg query through an anonymous BaseControl, waits for the reply to reach onSuccess and
 * checks the model text inside it. It then stores a logged-in user, reads the service's receive
 * thread, heartbeat thread and static receive channel by reflection, and destroys the service. The
 * checks that follow show both threads end, the channel closes and the stored user's login and
 * auto-login values become 1.
 */
package com.zenlavex.lib.wiwo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenlavex.lib.wiwo.WiwoTestHost;
import com.zenlavex.lib.wiwo.bo.UserInfo;
import com.zenlavex.lib.wiwo.control.BaseControl;
import com.zenlavex.lib.wiwo.data.UserInfoCache;

import java.lang.reflect.Field;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service binds port 10000, gets replies to waiting controls, and stops (threads, port) on onDestroy. */
@RunWith(RobolectricTestRunner.class)
public class WiwoServiceTest {
    @Rule
    public final WiwoTestHost host = new WiwoTestHost();

    @Test
    public void replyReachesAWaitingControlAndDestroyEndsTheThreadsAndClosesThePort() throws Exception {
        String uid = WiwoTestHost.uid(host.sim.socket);
        AtomicReference<byte[]> reply = new AtomicReference<>();
        new BaseControl() {
            public void onSuccess(String u, byte[] out) {
                reply.set(out);
            }

            public void onFailure(String u, int errorCode) {}
        }.control(host.context, uid, CmdManage.getQgCmd(uid));
        assertTrue(host.waitFor(() -> reply.get() != null, 5000));
        // The reply's bytes 31 to 36, read as ASCII, must spell the socket's six-character model.
        assertEquals("SOC002", new String(reply.get(), 31, 6, "US-ASCII"));

        UserInfo user = new UserInfo();
        user.setName("ann");
        user.setPassword("pw");
        // Auto-login 2 and login status 0 are set here so the asserts after destroyService show
        // that both were rewritten to 1.
        user.setAutoLogin(2);
        user.setLoginStatus(0);
        UserInfoCache.saveUser(host.context, user);
        // The threads and channel are taken before the service is destroyed, so the test still
        // holds them to join and check afterwards; mReceiveChannel is static, hence get(null).
        Thread receiveThread = (Thread) field("nioReceiveThread").get(host.service);
        Thread heartbeat = (Thread) field("heartbeatTask").get(host.service);
        DatagramChannel channel = (DatagramChannel) field("mReceiveChannel").get(null);
        host.destroyService();
        // Each join waits at most 2 s; a thread still running after that fails isAlive below
        // instead of hanging the test.
        receiveThread.join(2000);
        heartbeat.join(2000);
        assertFalse(receiveThread.isAlive());
        assertFalse(heartbeat.isAlive());
        assertFalse(channel.isOpen());
        assertEquals(1, UserInfoCache.getUser(host.context).getLoginStatus());
        assertEquals(1, UserInfoCache.getUser(host.context).getAutoLogin());
    }

    /**
     * Makes a private WiwoService field readable; the returned Field takes the instance for
     * instance fields and null for static ones.
     */
    private static Field field(String name) throws Exception {
        Field f = WiwoService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
