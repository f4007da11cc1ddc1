package com.zenlavex.lib.wiwo.ap.net;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.ap.ApGlobal;
import com.zenlavex.lib.wiwo.ap.util.ApBroadcastUtil;
import com.zenlavex.lib.wiwo.ap.util.ApCommand;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * Description:接收UDP数据线程
 */
public class APSocketReceiver extends Thread {

    private static final String TAG = "ReceiveThread";
    public static final String ME = "ReceiveThread";
    /**
     * Points at APSocket's shared channel once run() starts, so exit() also closes the channel
     * that APSocket sends on.
     */
    private static DatagramChannel sReceiveChannel = null;
    private Context mContext;

    /**
     * Set by ProgressThread once it runs; until then run() drops datagrams, and run() clears it
     * when the loop ends.
     */
    private Handler proHandler;
    /**
     * Volatile because exit() reads it from another thread to wake the blocked select.
     */
    private volatile Selector mSelector;

    public APSocketReceiver(Context context) {
        mContext = context;
        // Clears the global flag so that a receiver created after an earlier exit() runs its loop.
        ApGlobal.isExit = false;
        new ProgressThread().start();
    }

    /**
     * Setting isExit, closing the channel and waking the selector end the receive loop: closing a
     * registered channel alone does not wake a blocked select.
     */
    public void exit() {
        ApGlobal.isExit = true;
        if (sReceiveChannel != null) {
            try {
                sReceiveChannel.disconnect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                sReceiveChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (mSelector != null) {
            mSelector.wakeup();
        }
    }

    @Override
    public void run() {
        LibLog.d(ME, "start socket thread");
        APSocket.initSocket();
        sReceiveChannel = APSocket.getSocketChannel();
        Selector selector = null;
        try {
            selector = mSelector = Selector.open();
            // If initSocket() left no channel, a private one is opened and bound here; it still
            // lands in sReceiveChannel, so exit() closes it too.
            if (sReceiveChannel == null) {
                sReceiveChannel = DatagramChannel.open();
                sReceiveChannel.configureBlocking(false);
                sReceiveChannel.socket().bind(new InetSocketAddress(Constant.AP_UDP_PORT));
            }

            if (sReceiveChannel != null) {
                sReceiveChannel.isOpen();
                sReceiveChannel.register(selector, SelectionKey.OP_READ);
            }
        } catch (Exception e) {
            // If opening the selector failed, selector stays null and the first select() throws,
            // which the loop's catch turns into an exit.
            e.printStackTrace();
        }

        // receive() silently drops the part of any datagram longer than this 5 KB buffer.
        byte array[] = new byte[5 * 1024];
        ByteBuffer byteBuffer = ByteBuffer.wrap(array);
        while (!ApGlobal.isExit) {
            try {
                // A timeout of 0 blocks until a key is ready or exit() wakes the selector.
                int nKeys = selector.select(0);
                if (nKeys == 0) {
                    continue;
                }
                if ((nKeys > 0)) {
                    Set<SelectionKey> selectedKeys = selector.selectedKeys();// 得到满足条件的Key集合
                    Iterator<SelectionKey> it = selectedKeys.iterator();
                    String ip = null;
                    while (it.hasNext()) {
                        SelectionKey selectionKey = it.next();
                        it.remove();

                        if (selectionKey.isReadable()) {
                            DatagramChannel udpChannel = (DatagramChannel) selectionKey.channel();
                            InetSocketAddress socket = null;
                            try {
                                // If receive() throws, or returns null because nothing is waiting,
                                // ip stays null and the buffer stays empty, so len is 0 and
                                // nothing is posted.
                                socket = (InetSocketAddress) udpChannel.receive(byteBuffer);
                                ip = socket.getAddress().getHostAddress().trim();
                            } catch (Exception e) {
                            }
                            // flip() makes the written bytes the readable range starting at 0, so
                            // a 20-byte datagram gives len 20 and the copy takes exactly those
                            // bytes. The fresh array per message lets clear() reuse the buffer.
                            byteBuffer.flip();
                            final int len = byteBuffer.limit();
                            byte[] buf = new byte[len];
                            byteBuffer.get(buf, byteBuffer.position(), byteBuffer.limit());
                            if (proHandler != null && len > 0) {
                                Message msg = proHandler.obtainMessage();
                                Bundle bundle = msg.getData();
                                bundle.putString("ip", ip);
                                bundle.putByteArray("buf", buf);
                                msg.setData(bundle);
                                proHandler.sendMessage(msg);
                            }
                            byteBuffer.clear();
                            ip = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including select() on a closed selector, ends the loop for good.
                break;
            }
        }

        if (selector != null) {
            try {
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Quitting the looper ends ProgressThread once the receive loop stops.
        if (proHandler != null) {
            proHandler.getLooper().quit();
            proHandler = null;
        }
    }

    /**
     * The argument-less Handler binds to the looper that Looper.prepare() created on this thread,
     * so progress() runs here, one message at a time in arrival order.
     */
    private class ProgressThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            proHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Bundle bundle = msg.getData();
                    byte[] buf = bundle.getByteArray("buf");
                    String ip = bundle.getString("ip");
                    progress(buf, ip);
                }
            };
            Looper.loop();
        }
    }

    private void progress(byte[] buf, String ip) {
        if (buf == null) {
            LibLog.e(ME, "progress()-buf is empty");
            return;
        }
        String receData = new String(buf);
        LibLog.i(ME, "progress()-ip:" + ip + ",receData:" + receData);
        // Payloads without a sender address are logged and dropped.
        if (ip == null) {
            return;
        }

        if (receData.indexOf(ip) >= 0 || receData.indexOf("0.0.0.0") >= 0) {
            String[] arr = receData.split(",");
            if (arr != null && arr.length == 3) {// 收到模块回复的ip,uid,mid
                String pIp = arr[0];
                String pUid = arr[1];
                String pMid = arr[2];

                LibLog.i(ME, "progress()-pIp:" + pIp + ",pUid:" + pUid + ",pMid:" + pMid);

                Intent intent = new Intent(ApBroadcastUtil.getAction(ApCommand.SEARCH_CMD));
                intent.putExtra("uid", pUid);
                intent.putExtra("ip", pIp);
                ApBroadcastUtil.sendBroadcast(mContext, intent);
            }
        }
        else {
            // The action is read when the message is handled, not when it arrived; with none set,
            // the payload is dropped.
            String action = ApGlobal.currentBroadcastAction;
            if (action != null) {
                Intent intent = new Intent(action);
                intent.putExtra("ip", ip);
                intent.putExtra("data", receData);
                ApBroadcastUtil.sendBroadcast(mContext, intent);
            }
        }
    }

}
