/*
 * Listens on a UDP datagram channel and turns each received packet into broadcast intents for the
 * rest of the library. The constructor registers an exit receiver and starts a Looper thread whose
 * handler, proHandler, is the only link between the threads. run() blocks on a selector, copies
 * each datagram and posts it with the sender IP to that handler, and progress() then checks the
 * header and length and dispatches by command. Device IPs learned from qa and qg packets go into
 * WiwoGlobal.ipsMap, which WiwoSocket reads when it addresses a device, and an intent with flag
 * 258 stops both threads.
 */
package com.zenlavex.lib.wiwo.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.BroadcastUtil;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * 封装java NIO传输
 * 1.接收来自socket的数据
 * 2.分发UPD信息
 * @see WiwoSocket
 */
public class NioReceiveThread extends Thread {
    public static final String ME = "ReceiveThread";
    private static final boolean SHOW_LOG = true;
    /**
     * Static, so every instance and the fallback in run() share one channel; each constructor call
     * replaces it.
     */
    private static DatagramChannel receiveChannel = null;
    private String TAG = "NioReceiveThread";
    private Context context;
    /**
     * Written by ProgressThread once its Looper is ready and cleared on exit, while run() and the
     * receiver read it from other threads, hence volatile; until it is set, received packets are
     * dropped with a log line.
     */
    private volatile Handler proHandler;
    private GatewayDao mGatewayDao;

    public NioReceiveThread(Context context, DatagramChannel channel) {
        this.context = context;
        receiveChannel = channel;
        // Registers mReceiver so the exit flag can reach this thread; the receiver unregisters
        // itself when it acts.
        BroadcastUtil.recBroadcast(mReceiver, context, ME);
        // The consumer thread is started here, before run() is started, so proHandler is usually
        // ready when the first packet arrives; packets that arrive earlier are only logged.
        new ProgressThread().start();
    }

    @Override
    public void run() {
        LibLog.d(TAG, "Receive data thread is running");

        Selector selector = null;
        try {
            selector = Selector.open();
            // Only when no channel was passed in does the thread open its own, non-blocking as
            // Selector registration requires, and bind it to the shared port; a bind failure is
            // logged and the channel is still registered.
            if (receiveChannel == null) {
                receiveChannel = DatagramChannel.open();
                receiveChannel.configureBlocking(false);

                DatagramSocket socket = receiveChannel.socket();
                try {
                    socket.setReuseAddress(true);
                    socket.setBroadcast(true);

                    socket.bind(new InetSocketAddress(Constant.SOCKET_PORT));
                } catch (BindException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
            }
            if (receiveChannel != null) {
                receiveChannel.register(selector, SelectionKey.OP_READ);
            }

        } catch (Exception e) {
            // If the selector cannot be opened, selector stays null and the first select() throws,
            // which ends the loop below.
            e.printStackTrace();
        }


        StringBuffer strBuf = new StringBuffer();


        // One 2048-byte buffer is reused for every datagram; DatagramChannel.receive silently
        // discards any bytes of a datagram beyond what fits.
        byte[] dataBuf = new byte[2048];
        ByteBuffer buf = ByteBuffer.wrap(dataBuf);

        // Listen for incoming packets and forward them to the processing thread
        while (!WiwoGlobal.isExitApp && !isInterrupted()) {
            try {// 当有数据传来的时候，程序继续运行

                // A timeout of zero blocks until a key is ready or the thread is interrupted,
                // which is how the exit receiver wakes it.
                int eventsCount = selector.select(0);// 当至少一个通道被选中时返回

                if (eventsCount > 0) { // 判断触发事件的个数,如果大于0,开始处理
                    Set<SelectionKey> readyKeys = selector.selectedKeys();
                    Iterator<SelectionKey> i = readyKeys.iterator();
                    while (i.hasNext()) {
                        SelectionKey sk = i.next();
                        // The selector never clears its selected set by itself, so without this
                        // removal the same key would be handled again on the next pass.
                        i.remove();

                        if (sk.isReadable()) {
                            DatagramChannel cc = (DatagramChannel) sk.channel();
                            InetSocketAddress from = null;
                            String fromAddress = null;
                            try {
                                // On a non-blocking channel receive can return null; the resulting
                                // exception is swallowed, fromAddress stays null and, with nothing
                                // read, the limit after flip is 0 so the packet is skipped.
                                from = (InetSocketAddress) cc.receive(buf);
                                fromAddress = from.getAddress().getHostAddress().trim();
                            } catch (Exception e) {
                            }
                            buf.flip();

                            int enableLen = buf.limit();

                            byte[] receiveData = new byte[enableLen];
                            // Copies the datagram out of the reused buffer so the handler thread
                            // owns its bytes; position is 0 after flip, so this copies limit bytes
                            // from the start.
                            buf.get(receiveData, buf.position(), buf.limit());
                            // Reads the volatile field once so a concurrent exit cannot null it
                            // between the check and the send.
                            Handler handler = proHandler;
                            if (handler != null && enableLen > 0) {

                                strBuf.setLength(0);
                                for (int aa = 0; aa < enableLen; aa++) {
                                    // Reads the backing array directly; it holds the same bytes as
                                    // buf.
                                    strBuf.append(Integer.toHexString(dataBuf[aa] & 0xFF) + ",");
                                }

                                String currentCmd = null;
                                if (enableLen > 4) {
                                    currentCmd = StringUtil.bytesToString(receiveData, 2, 4);
                                }
                                LibLog.i(
                                        TAG,
                                        "Receive data:" + strBuf.toString() + ",cmd:" + currentCmd + " from IP:"
                                                + fromAddress + ",length=" + enableLen);

                                // 将接收到的数据交给处理线程

                                Message message = handler.obtainMessage();
                                Bundle bundle = message.getData();
                                bundle.putString("ip", fromAddress);
                                bundle.putByteArray("buf", receiveData);
                                message.setData(bundle);

                                handler.sendMessage(message);
                            } else {
                                if (enableLen > 0) {
                                    LibLog.e(TAG, "run()-proHandler is null");
                                }
                            }
                            // Resets position and limit so the next receive writes from the start
                            // of the buffer.
                            buf.clear();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in select or dispatch ends the thread rather than retrying.
                break; // 跳出终止线程
            }

        }

        // Close resources
        if (proHandler != null) {
            // Quitting the Looper ends ProgressThread; messages still queued are discarded, not
            // processed.
            Looper looper = proHandler.getLooper();
            looper.quit();
            proHandler = null;
        }
    }

    /**
     * 处理接收线程转发过来的数据
     */
    private class ProgressThread extends Thread {

        @Override
        public void run() {
            // The Handler must be created after Looper.prepare() on this thread so its messages
            // are delivered here by Looper.loop(), which blocks until quit.
            Looper.prepare();
            proHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {

                    Bundle bundle = message.getData();
                    byte[] data = bundle.getByteArray("buf");
                    String ip = bundle.getString("ip");
                    progress(data, ip);

                }
            };
            Looper.loop();
        }

    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            // -1 is the default when no flag is present, so only an explicit 258 stops the
            // threads.
            int flag = intent.getIntExtra("flag", -1);// 退出标识，收到后结束此线程

            if (flag == 258) {
                LibLog.e(TAG, "onReceive()-Exit receiver thread");
                BroadcastUtil.unregisterBroadcast(mReceiver, context);

                try {
                    // Interrupting wakes the blocked select() and makes isInterrupted() true, so
                    // the receive loop exits.
                    NioReceiveThread.this.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (proHandler != null) {
                        Looper looper = proHandler.getLooper();
                        looper.quit();
                        looper = null;
                        // Drops messages already queued so no further packet is processed after
                        // exit.
                        proHandler.removeCallbacksAndMessages(null);
                        proHandler = null;
                    }
                } catch (Exception e) {
                }

            }
        }
    };

    /**
     * Checks a packet and dispatches it by its two-character command. Packets shorter than 6
     * bytes, exactly 6 bytes, or not starting with "hd" are dropped. Minimum lengths are checked
     * before any fixed index is read: 37 for qa and qg, 18 for the rest, 23 for hb, sf and cl,
     * which read byte 22, and 20 for dn, which reads byte 19.
     */
    private void progress(byte[] data, String ip) {

        // 判断命令是否是需要的格式，不是就直接跳出不解析
        if (data != null && data.length >= 6) {

            if (data.length == 6) {
                return;
            }

            String HD = StringUtil.bytesToString(data, 2, 0);

            if(!"hd".equals(HD)){
                LibLog.e(TAG, "progress()-Data's head ["+HD+"] is wrong");
                return;
            }

            String CMD = StringUtil.bytesToString(data, 2, 4);
            String uid = null;
            int result = -1;// 结果
            int length = StringUtil.byte2Int(data, 2);// 数据长度
            if (CMD.equals("qa") || CMD.equals("qg")) {
                // Byte 5 selects the variant: 'a' is broadcast under the generic action, anything
                // else under an action tied to the uid.
                char type = (char) (data[5] & 0xff);

                // A 'g' packet whose length field is 18 is ignored before the 37-byte check.
                if(type == 'g' && length == 18){
                    return;
                }

                // For example, a 36-byte qa packet is rejected here, while a 37-byte one goes on
                // to read the uid and model.
                if (data.length < 37) {
                    LibLog.e(TAG, "progress()-Data's length [" + data.length + "] is too short for " + CMD);
                    return;
                }

                uid = StringUtil.bytesToHexString(data, 7, 12).trim();// uid

                String model = StringUtil.bytesToString(data, 6, 31);

                int product = AppTool.obtainProduct(model);


                // Only packets whose model maps to product 0 or 1 are handled.
                if(product != 0 && product != 1){
                    LibLog.e(TAG, "progress()-produce model["+model+"] don't progress");
                    return;
                }
                // Records which address answered for this uid so WiwoSocket.mSend can reach it;
                // addresses equal to Constant.TCP_HOST are not stored.
                if (ip != null) {
                    ip = ip.trim();

                    if (!ip.equals(Constant.TCP_HOST))// 服务器地址不记录
                        WiwoGlobal.ipsMap.put(uid, ip);
                }

                if(type == 'a'){
                    BroadcastUtil.sendBroadcast(context, BroadcastUtil.getAction(null, CMD), uid, data);
                }else{
                    BroadcastUtil.sendBroadcast(context, BroadcastUtil.getAction(uid, CMD), uid, data);

                }

            } else {
                if (data.length < 18) {
                    LibLog.e(TAG, "progress()-Data's length [" + data.length + "] is too short for " + CMD);
                    return;
                }
                uid = StringUtil.bytesToHexString(data, 6, 12).trim();

                if ((CMD.equals("hb") || CMD.equals("sf") || CMD.equals("cl")) && data.length < 23) {
                    LibLog.e(TAG, "progress()-Data's length [" + data.length + "] is too short for " + CMD);
                    return;
                }
                if (CMD.equals("dn") && data.length < 20) {
                    LibLog.e(TAG, "progress()-Data's length [" + data.length + "] is too short for " + CMD);
                    return;
                }

                if (CMD.equals("hb")) {
                    // Byte 22 is the result code; the 23-byte minimum above guarantees it exists.
                    result = (data[22] & 0xff);

                    Intent intent = new Intent(BroadcastUtil.getAction(null, CMD));
                    intent.putExtra("uid", uid);
                    intent.putExtra("result", result);
                    BroadcastUtil.sendBroadcast(context, intent);

                } else if (CMD.equals("sf")) {
                    int status = (data[22] & 0xff);
                    Intent intent = new Intent(BroadcastUtil.getAction(null, CMD));
                    intent.putExtra("uid", uid);
                    intent.putExtra("Status", status);
                    BroadcastUtil.sendBroadcast(context, intent);
                    LibLog.i(TAG, "progress(sf)-uid[" + uid + "],status[" + status + "]");
                    // update local status
                    if (mGatewayDao == null) {
                        mGatewayDao = new GatewayDao(context);
                    }
                    // The DAO is created lazily on the first sf packet and reused; the stored
                    // status matches the one just broadcast.
                    mGatewayDao.updStatus(uid, status);
                } else if (CMD.equals("di")) {
                    // Marks the device as UDP in the cache that mSend consults to choose between
                    // the device IP and the server host.
                    SocketModelCahce.saveModel(context, uid, SocketModelCahce.UDP);

                    Intent intent = new Intent(BroadcastUtil.getAction(null, CMD));
                    intent.putExtra("uid", uid);
                    BroadcastUtil.sendBroadcast(context, intent);

                } else if (CMD.equals("dn")) {
                    int type = (data[19] & 0xff);
                    Intent intent = new Intent(BroadcastUtil.getAction(null, CMD));
                    intent.putExtra("uid", uid);
                    intent.putExtra("Type", type);

                    BroadcastUtil.sendBroadcast(context, intent);

                } else if (CMD.equals("cl")) {
                    if (ip != null && ip.equals(Constant.TCP_HOST)) {// 来自服务器
                        // Only a cl packet from the server host with result 0 updates the stored
                        // session id; every cl packet is still forwarded below.
                        int sessionId = StringUtil.bytes2Int2(data, 18);
                        result = (data[22] & 0xff);
                        if (result == 0) {
                            LibLog.i(TAG, "progress()-Update sessionId[" + sessionId + "]");
                            WiwoGlobal.setSessinoId(context, sessionId);
                        }
                    }

                    BroadcastUtil.sendBroadcast(context, BroadcastUtil.getAction(uid, CMD), uid, data);

                } else {
                    // Other commands are forwarded with the whole packet under a uid-specific
                    // action.
                    BroadcastUtil.sendBroadcast(context, BroadcastUtil.getAction(uid, CMD), uid, data);
                }

            }
        } else {
            LibLog.e(TAG, "progress()-Data's length is wrong");
        }
    }
}
