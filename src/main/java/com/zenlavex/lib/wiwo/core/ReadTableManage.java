/*
 * Parses read-table replies from a socket device and drives a read that spans many packets. A
 * version-table reply is compared with the versions stored through VersionDao. Each table whose
 * stored version is missing or differs gets an entry in tablesMap and a read command, and the
 * gateway table gets one on every round. Timing and gateway packets are decoded record by record
 * into Timing and Gateway objects and saved through their DAOs, while progressRTData records each
 * packet number in that table's inner map. In that shared map, key 0 holds the table version, key
 * -1 holds the end packet's number, and every other key is a received packet; checkLosePackets and
 * isFinish read the same map to re-request gaps and to detect completion.
 */
package com.zenlavex.lib.wiwo.core;

import android.content.Context;
import android.os.Handler;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.bo.Version;
import com.zenlavex.lib.wiwo.constant.DelayTime;
import com.zenlavex.lib.wiwo.constant.Table;
import com.zenlavex.lib.wiwo.constant.What;
import com.zenlavex.lib.wiwo.constant.WiwoError;
import com.zenlavex.lib.wiwo.dao.GatewayDao;
import com.zenlavex.lib.wiwo.dao.TimingDao;
import com.zenlavex.lib.wiwo.dao.VersionDao;
import com.zenlavex.lib.wiwo.data.SocketModelCahce;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.net.WiwoSocket;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.StringUtil;
import com.zenlavex.lib.wiwo.util.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReadTableManage {

    private static final String TAG = "ReadTableManage";

    /**
     * 读表操作
     *
     * @param mRecvMsgFlag     收到的数据包
     * @param handler          收包标记传递
     * @param tablesMap        收读包的映射
     * @return -1:表示插座返回错误或本包已处理 -2:表示读版本号阶段 0:表示所有的表已读完 255:表示读表信息为空
     */
    public static int progressRTData(Context context, Handler handler, byte[] mRecvMsgFlag, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tablesMap) {
        // The header fields read below reach index 27 and records start at offset 28, so anything
        // shorter cannot be parsed.
        if (mRecvMsgFlag == null || mRecvMsgFlag.length < 28) {
            LibLog.e(TAG, "progressRTData()-数据包长度不足");
            return -1;
        }
        // The declared length at offset 2 is capped by the array length, so the record loops never
        // walk past the bytes actually received on account of the length field.
        int mRecvMsgLen = Math.min(StringUtil.byte2Int(mRecvMsgFlag, 2), mRecvMsgFlag.length);
        // Twelve bytes from offset 6, hex-encoded and trimmed, give the uid that keys every DAO
        // lookup and log line for this packet.
        String uid = StringUtil.bytesToHexString(mRecvMsgFlag, 6, 12).trim();// 插座mac地址
        LibLog.d(TAG, "start progressRTData(),tablesMap[" + tablesMap + "],uid[" + uid + "]");
        // A nonzero status byte at offset 22 ends processing: the packet is not recorded in
        // tablesMap and no data is parsed.
        int errorStatu = mRecvMsgFlag[22] & 0xff;
        // 判断插座是否发送错误
        if (errorStatu != 0) {// 有错误码的情况
            String errorMsg = errorStatu == 1 ? "处理失败" : "插座不在线";
            LibLog.e(TAG, "progressRTData()-[" + uid + "]" + errorMsg);

            if (handler != null) {
                // Cancelling the pending lost-packet check stops checkLosePackets from
                // re-requesting packets after the device has reported an error.
                handler.removeMessages(What.CHECK_PACKETS_LOSE_WHAT);
            }

            // The stored status is changed only when the cached connection model for this uid is
            // TCP.
            if (errorStatu == WiwoError.DEVICE_OFFLINE && SocketModelCahce.getModel(context, uid) == SocketModelCahce.TCP) {
                LibLog.e(TAG, "progressRTData()-[" + uid + "]插座离线，只针对客户端与服务器间通信用");
                GatewayDao gatewayDao = new GatewayDao(context);
                gatewayDao.updStatus(uid, 2);
            }
            return -1;
        }
        // Table number at 23 and packet number at 25 are two-byte fields; the end flag follows as
        // a single byte at 27.
        int tableNo = StringUtil.byte2Int2(mRecvMsgFlag, 23);
        int packetNo = StringUtil.byte2Int2(mRecvMsgFlag, 25);
        int finish = mRecvMsgFlag[27] & 0xff;// 是否为结束包,0-是结束包，其它不是

        LibLog.d(TAG, "progressRTData()-uid[" + uid + "]" + ",tableNo[" + tableNo + "]"
                + ",packetNo[" + packetNo + "]" + ",endFlag[" + finish + "]" + ",tablesMap["
                + tablesMap + "]");

        switch (tableNo) {
            case Table.VERSION:// 版本表
                // A version reply starts a new read round, so earlier packet bookkeeping is
                // emptied before progressVersionTable fills in the tables to read.
                if (tablesMap == null) {
                    tablesMap = new ConcurrentHashMap<>();
                } else {
                    tablesMap.clear();
                }

                progressVersionTable(context, handler, mRecvMsgFlag, uid, mRecvMsgLen, tablesMap);
                LibLog.e(TAG, "progressRTData()-tablesMap[" + tablesMap + "],uid[" + uid + "]");
                // No lost-packet message is scheduled on this path, because progressVersionTable
                // arms its own timers after sending the read commands.
                return -2;
            case Table.TIMING:// 定时表
                try {
                    progressTiming(context, mRecvMsgFlag, uid, mRecvMsgLen);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;// 未解析的包不记为已收，该表的版本号不保存
                }
                break;
            case Table.GATEWAY:// 插座表
                try {
                    // A gateway parse failure is only logged and falls through, so unlike the
                    // timing case the packet is still counted as received below.
                    progressGateway(context, mRecvMsgFlag, uid, mRecvMsgLen);
                } catch (Exception e) {
                    LibLog.e(TAG, "progressRTData()-网关表,uid:" + uid);
                    e.printStackTrace();
                }
                break;
        }

        if (tableNo != Table.VERSION) {
            // 255 is returned when no read state exists for this packet, either no map at all or,
            // below, no entry for this table number.
            if (tablesMap == null) {
                LibLog.e(TAG, "progressRTData()-tablesMap为空，移除所有读表信息");
                if (handler != null) {
                    handler.removeMessages(What.CHECK_PACKETS_LOSE_WHAT);
                }
                return 255;
            } else {
                ConcurrentHashMap<Integer, Integer> packetsMap = tablesMap.get(tableNo);

                if (packetsMap == null) {
                    LibLog.e(TAG, "progressRTData()-packetsMap为空，移除所有读表信息");
                    if (handler != null) {
                        handler.removeMessages(What.CHECK_PACKETS_LOSE_WHAT);
                    }
                    return 255;
                }

                // Each packet number is stored as both key and value; a resent packet overwrites
                // its entry, so the map size does not grow on duplicates.
                packetsMap.put(packetNo, packetNo);

                if (finish == 0) {
                    // Only the end packet writes its number under key -1, which isFinish and
                    // checkLosePackets treat as the table's last packet number.
                    packetsMap.put(-1, packetNo);
                }

                tablesMap.put(tableNo, packetsMap);

                LibLog.d(TAG, "progressRTData(2)-tablesMap[" + tablesMap + "]" + ",tableNo["
                        + tableNo + "]" + ",uid[" + uid + "]");

                // Example: packets 1, 2 and then end packet 3 arrive in order; the map then holds
                // keys 0, 1, 2, 3 and -1, size 5, and 5 - 2 = 3 matches packetNo, so the table
                // counts as read.
                if ((packetsMap.size() - 2) == packetNo) {// packetsMap中第0个元素为当前表的版本号，第-1个元素为该表最后的包号
                    LibLog.i(TAG, "progressRTData()-[" + uid + "]插座的[" + tableNo + "]表已经读完");
                    // 更新版本号和当前表
                    if (tableNo != Table.GATEWAY) {// 网关表无版本号
                        if (packetsMap.size() > 0) {
                            Integer version = packetsMap.get(0);// 最新版本号
                            if (version != null) {
                                VersionDao versionDao = new VersionDao(context);
                                // The version is saved only once every packet of the table is in,
                                // so an interrupted read compares unequal next time and the table
                                // is requested again.
                                versionDao.updVersion(uid, tableNo, version);
                            }
                        }
                    }

                    // The finish message is sent only when every table in tablesMap passes the
                    // isFinish test, not just the one completed by this packet.
                    if (isFinish(tablesMap)) {
                        if (handler != null) {
                            handler.sendEmptyMessage(What.READ_FINISH_WHAT);
                        }
                        LibLog.e(TAG, "progressRTData()-[" + uid + "]插座已经读完tablesMap[" + tablesMap + "]");
                        return 0;
                    }
                }
            }
            LibLog.d(TAG, "progressRTData()-发送延迟消息监听包丢失");
            // Each counted packet that does not finish the whole read arms another delayed
            // lost-packet check.
            handler.sendEmptyMessageDelayed(What.CHECK_PACKETS_LOSE_WHAT, DelayTime.CHECK_PACKAGE_LOSE);
        }
        LibLog.d(TAG, "end progressRTData(" + uid + ")");
        // -1 is also the normal result for a data packet that was stored and recorded.
        return -1;
    }

    /**
     * 读表
     *
     * @param context
     * @param tablesMap
     * @param uid
     */
    public static void rtTable(Context context,
                               ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tablesMap,
                               String uid, int model) {
        // All read commands in this round share one session id.
        int seq = WiwoGlobal.getSessionId(context);
        Iterator<Map.Entry<Integer, ConcurrentHashMap<Integer, Integer>>> tablesIterator = tablesMap.entrySet().iterator();
        byte[] rtCmd = null;
        while (tablesIterator.hasNext()) {
            Map.Entry<Integer, ConcurrentHashMap<Integer, Integer>> tables = tablesIterator.next();
            int tableNo = tables.getKey();
            ConcurrentHashMap<Integer, Integer> packetsMap = tables.getValue();
            // Each table is requested from its start, passing the version kept under key 0 with 0
            // and 0 for the last two arguments.
            rtCmd = CmdManage.getReadTableCmd(uid, seq, tableNo, packetsMap.get(0), 0, 0);

            int s = WiwoSocket.mSend(context, rtCmd, uid);
            // A nonzero send result causes exactly one more send; the result of the second attempt
            // is not checked.
            if (s != 0) {
                s = WiwoSocket.mSend(context, rtCmd, uid);
            }
        }
    }

    /**
     * 解析读取每张表版本号数据，逐条记录确定要读的表
     *
     * @param context
     * @param handler
     * @param mRecvMsgFlag
     * @param uid
     * @param mRecvMsgLen
     * @param tablesMap
     */
    public static void progressVersionTable(Context context, Handler handler, byte[] mRecvMsgFlag,
                                            String uid, int mRecvMsgLen, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tablesMap) {
        // 定义变量
        LibLog.d(TAG, "start progressVersionTables");
        VersionDao versionDao = new VersionDao(context);

        // Stored versions are turned into a map keyed by table number so each record in the reply
        // can be compared in one lookup.
        List<Version> versions = versionDao.queryVerionByUid(uid);

        Map<Integer, Integer> versionMap = new HashMap<Integer, Integer>();
        for (Version version : versions) {
            versionMap.put(version.getTableNo(), version.getTableVersion());
        }

        // 确定要读的表
        int aRecordStartPos = 28; // 表记录开始位置
        int aRecordLen = 0; // 单条记录的长度
        int tableNoStartPos = 0; // 表编号的起始位置
        int tableNo = 0; // 表编号
        int tableVersionStartPos = 0;
        int tableVersion = 0;
        int tableIndex = 0;

        ConcurrentHashMap<Integer, Integer> packetsMap = null;
        boolean isExtTimingTable = false;
        // A record is parsed only if the declared length goes past its start and the array holds
        // at least the 8 bytes read from it.
        while (mRecvMsgLen > aRecordStartPos && mRecvMsgFlag.length >= aRecordStartPos + 8) {
            // The record's length field does not count its own 2 bytes, so 2 is added to get the
            // full record size.
            aRecordLen = StringUtil.byte2Int2(mRecvMsgFlag, aRecordStartPos) + 2;// 单条记录长度
            aRecordStartPos += 2;
            // After the length field come two bytes that are skipped; the table number sits 4
            // bytes into the record and its version 6 bytes in.
            tableNoStartPos = aRecordStartPos + 2;// 表号
            tableNo = StringUtil.byte2Int2(mRecvMsgFlag, tableNoStartPos);
            tableVersionStartPos = tableNoStartPos + 2;
            tableVersion = StringUtil.byte2Int2(mRecvMsgFlag, tableVersionStartPos);
            LibLog.d(TAG, "progressVersionTable()-tableNo2=" + tableNo + ",插座版本=" + tableVersion + ",手机版本=" + versionMap.get(tableNo));
            // 顺序移动下表开始的位置
            tableIndex++;
            // The next offset assumes equal-length records: with a length field of 6, records
            // start at 28, 36, 44 and so on.
            aRecordStartPos = 28 + aRecordLen * tableIndex;

            if (tableNo != Table.VERSION) {
                if (tableNo == Table.TIMING) {
                    // This flag is set whenever the device lists the timing table, even if its
                    // version matches and nothing is read.
                    isExtTimingTable = true;
                }
                // 判断版本是否一致
                if (versionMap.get(tableNo) == null || versionMap.get(tableNo) != tableVersion) {
                    LibLog.e(TAG, "要读取[" + uid + "]插座下[ " + tableNo + " ]表,[" + tableVersion + "]版本");
                    LibLog.d(TAG, "tablesMap=" + tablesMap + "," + "packetsMap=" + packetsMap);
                    if (tablesMap == null) {
                        tablesMap = new ConcurrentHashMap<>();
                    }
                    packetsMap = tablesMap.get(tableNo);
                    if (packetsMap == null) {
                        packetsMap = new ConcurrentHashMap<>();
                    }
                    // 存放版本号
                    packetsMap.put(0, tableVersion);
                    tablesMap.put(tableNo, packetsMap);
                    // 删除所有的定时信息
                    if (tableNo == Table.TIMING) {
                        LibLog.d(TAG, "删除[" + uid + "]插座的定时数据");
                        TimingDao timingDao = new TimingDao(context);
                        // Local timings are cleared before the read because progressTiming inserts
                        // the table's records again packet by packet.
                        timingDao.delAllTimingsByUid(uid);
                    }
                }
            }
        }

        // If the device does not list a timing table at all, its locally stored timings are
        // removed as well.
        if (!isExtTimingTable) {
            LibLog.d(TAG, "删除[" + uid + "]插座的定时数据");
            TimingDao timingDao = new TimingDao(context);
            timingDao.delAllTimingsByUid(uid);
        }

        // 每次都去读网关表
        if (tablesMap == null) {
            tablesMap = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>>();
            packetsMap = new ConcurrentHashMap<Integer, Integer>();
        }

        // The gateway table is re-read on every round with a fresh map whose version is 0,
        // replacing any entry already present.
        packetsMap = new ConcurrentHashMap<Integer, Integer>();
        packetsMap.put(0, 0);
        tablesMap.put(Table.GATEWAY, packetsMap);
        // The version table itself is never requested by rtTable, so its entry is removed before
        // the commands are sent.
        if (tablesMap.containsKey(Table.VERSION)) {
            tablesMap.remove(Table.VERSION);
        }
        LibLog.e(TAG, "tablesMap=" + tablesMap);
        // The handler is used without a null check from here on; the version reply has arrived, so
        // the pending version resend is cancelled.
        handler.removeMessages(What.READ_VERSION_RESEND_WHAT);
        versions.clear();
        versions = null;
        versionMap.clear();
        versionMap = null;
        versionDao = null;

        // Old lost-packet and timeout messages are removed before sending so timers from a
        // previous round do not fire during this one.
        handler.removeMessages(What.CHECK_PACKETS_LOSE_WHAT);
        handler.removeMessages(What.WHAT_TIMEOUT);
        rtTable(context, tablesMap, uid, SocketModelCahce.getModel(context, uid));

        // After the commands go out, a lost-packet check and an overall read timeout are armed.
        handler.sendEmptyMessageDelayed(What.CHECK_PACKETS_LOSE_WHAT, DelayTime.CHECK_PACKAGE_LOSE);
        handler.sendEmptyMessageDelayed(What.WHAT_TIMEOUT, DelayTime.TIMEOUT_RT);
        LibLog.d(TAG, "end progressVersionTables");
    }

    /**
     * 处理定时表
     *
     * @param context
     * @param mRecvMsgFlag
     * @param uid
     * @param mRecvMsgLen
     */
    public static void progressTiming(Context context, byte[] mRecvMsgFlag, String uid,
                                      int mRecvMsgLen) {
        LibLog.d(TAG, "start progressTiming()-uid[" + uid + "],packageLen[" + mRecvMsgLen + "]");
        // Timing records start at offset 28, right after the header.
        int aRecordStartPos = 28;
        int aRecordLen = 0;
        int timingNoStartPos = aRecordStartPos + 2;
        int timingNo = 0;
        boolean isExt = false; // 是否插座定时

        List<Timing> timings = new ArrayList<>();
        // 解析数据
        while (mRecvMsgLen > aRecordStartPos) {
            // As in the other parsers, the length field excludes its own 2 bytes.
            aRecordLen = StringUtil.byte2Int2(mRecvMsgFlag, aRecordStartPos) + 2;// 记录长度
            timingNoStartPos = aRecordStartPos + 2;
            timingNo = StringUtil.byte2Int2(mRecvMsgFlag, timingNoStartPos);
            timingNoStartPos += 2;
            // 解析日程名称
            byte[] timingName = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00};
            // Sixteen name bytes are copied into a zeroed buffer before being turned into a
            // string.
            for (int i = 0; i < 16; i++) {
                timingName[i] = mRecvMsgFlag[timingNoStartPos + i];
            }
            String scheduleName = Tools.bytesToString(timingName);
            timingNoStartPos += 16;
            // 是否是插座定时
            isExt = false;
            // Socket timings are recognised by size: 2 length + 2 number + 16 name + 2 device
            // number + 2 year + 6 single bytes = 30, so any record of 30 bytes or fewer is read as
            // one.
            if (aRecordLen <= 30) {
                isExt = true;
            }
            int deviceNo = -1;
            if (isExt) {
                deviceNo = StringUtil.byte2Int2(mRecvMsgFlag, timingNoStartPos);
                timingNoStartPos += 2;
            }

            LibLog.i(TAG, "progressTiming()-uid[" + uid + "],aRecordLen[" + aRecordLen + "],timingNo["
                    + timingNo + "],isSocket[" + isExt + "]");
            // 定时日程具体信息
            int year = StringUtil.byte2Int2(mRecvMsgFlag, timingNoStartPos);
            timingNoStartPos += 2;
            int month = mRecvMsgFlag[timingNoStartPos] & 0xff;
            timingNoStartPos++;
            int monthDay = mRecvMsgFlag[timingNoStartPos] & 0xff;
            timingNoStartPos++;
            int hour = mRecvMsgFlag[timingNoStartPos] & 0xff;
            timingNoStartPos++;
            int minute = mRecvMsgFlag[timingNoStartPos] & 0xff;
            timingNoStartPos++;
            int second = mRecvMsgFlag[timingNoStartPos] & 0xff;
            timingNoStartPos++;
            int repeat = mRecvMsgFlag[timingNoStartPos] & 0xff;
            timingNoStartPos++;

            Timing timing = new Timing();
            if (!isExt) {// 场景日程
                // Scene timings carry a 4-byte device index, then an active flag byte and a task
                // type byte that selects one of two layouts.
                long deviceIndex = StringUtil.bytes2Long(mRecvMsgFlag, timingNoStartPos);// 设备编号
                timingNoStartPos += 4;
                int activeSwitch = mRecvMsgFlag[timingNoStartPos] & 0xff;
                timingNoStartPos++;
                int dataType = mRecvMsgFlag[timingNoStartPos] & 0xff;// 该标志位不为0的时候下面的字符串才会有信息
                timingNoStartPos++;
                LibLog.d(TAG, "progressTiming()-uid[" + uid + "],deviceNo[" + deviceIndex + "],activeFlag[" + activeSwitch
                        + "],taskType[" + dataType + "]");
                int cmd = 0;
                int data = 0;
                int idLock = 0;

                timing.setDeviceIndex((int) deviceIndex);
                timing.setActiveFlag(activeSwitch);
                timing.setTaskType(dataType);
                // A nonzero task type is followed by an 8-byte command string, a 2-byte IR length
                // and that many IR bytes.
                if (dataType != 0) {
                    byte[] controlCommand = new byte[8];
                    for (int i = 0; i < controlCommand.length; i++) {
                        controlCommand[i] = mRecvMsgFlag[timingNoStartPos + i];
                    }
                    String order = Tools.bytesToString(controlCommand);// 红外控制命令
                    timingNoStartPos += 8;
                    timing.setCommand(order);

                    int irLen = StringUtil.byte2Int2(mRecvMsgFlag, timingNoStartPos);
                    timingNoStartPos += 2;
                    // Arrays.copyOfRange pads with zeros if the IR length runs past the end of the
                    // array, but throws if the start itself is beyond it.
                    timing.setIr(Arrays.copyOfRange(mRecvMsgFlag, timingNoStartPos, timingNoStartPos + irLen));
                    timingNoStartPos += irLen;

                    LibLog.d(TAG, "progressTiming()-uid[" + uid + "],controlCommand[" + order
                            + "],irLen[" + irLen + "],position[" + timingNoStartPos + "]");
                } else {
                    // Task type 0 instead carries one command byte, one data byte and a 4-byte
                    // lock number.
                    cmd = mRecvMsgFlag[timingNoStartPos] & 0xff;
                    timingNoStartPos++;
                    data = mRecvMsgFlag[timingNoStartPos] & 0xff;
                    timingNoStartPos++;
                    idLock = (int) StringUtil.bytes2Long(mRecvMsgFlag, timingNoStartPos);// 安防锁编号
                    timingNoStartPos += 4;

                    timing.setCommand(cmd + "");
                    timing.setData(data);
                    timing.setRfid(idLock);
                }
            } else {
                // 如果是单控设备, 则将deviceNo赋值到command里
                timing.setCommand(deviceNo + "");
                // Task type -1 and active flag 1 mark socket timings, which have no flag or type
                // of their own in the packet.
                timing.setTaskType(-1);
                timing.setActiveFlag(1);
            }

            // Here the next record is found by adding this record's length, rather than by
            // multiplying from offset 28 as the other two parsers do.
            aRecordStartPos += aRecordLen;
            timingNoStartPos = aRecordStartPos;
            timing.setTimingNo(timingNo);
            timing.setName(scheduleName);
            timing.setYear(year);
            timing.setMonth(month);
            timing.setDay(monthDay);
            timing.setHour(hour);
            timing.setMinute(minute);
            timing.setSecond(second);
            timing.setWeek(repeat);
            timing.setUid(uid);
            timings.add(timing);
            LibLog.i(TAG, " progressTiming(" + aRecordStartPos + ")-timing=" + timing);
        }

        TimingDao timingDao = new TimingDao(context);
        // All timings from the packet are inserted in one call after parsing, so an exception
        // midway leaves none of that packet's records saved.
        timingDao.insTimings(timings);
        timingDao = null;
        timings.clear();
        timings = null;
        LibLog.d(TAG, "end progressTiming");
    }

    /**
     * 解析插座表
     *
     * @param context
     * @param mRecvMsgFlag
     * @param uid
     * @param mRecvMsgLen
     */
    public static void progressGateway(Context context, byte[] mRecvMsgFlag, String uid,
                                       int mRecvMsgLen) {
        LibLog.d(TAG, "start progressGateway()-uid[" + uid + "]");
        // Gateway records start at offset 28, right after the header.
        int aRecordStartPos = 28;
        int aRecordLen = 0;
        // The name buffers are shared across records; each pass overwrites every byte, so no data
        // carries over between records.
        byte[] outletName = {(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00};
        byte[] domainServerName = {(byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00};

        Gateway gateway = null;
        int dataNormalStartPos = 0;
        int outletCount = 0;// 插座表中记录条数统计
        /* 遍历插座表的每条数据 */
        while (mRecvMsgLen > aRecordStartPos) {
            // The length field excludes its own 2 bytes, the same rule as in the other parsers.
            aRecordLen = StringUtil.byte2Int2(mRecvMsgFlag, aRecordStartPos) + 2;// 2字节的记录长度标注
            // 单控插座索引号
            int outletNoStartPos = aRecordStartPos + 2;
            int outletNo = StringUtil.byte2Int2(mRecvMsgFlag, outletNoStartPos);
            // 版本标识
            int versionIdStartPos = outletNoStartPos + 2;
            int versionId = StringUtil.byte2Int2(mRecvMsgFlag, versionIdStartPos);
            // 插座uid
            int macStartPos = versionIdStartPos + 2;
            // The uid parameter is overwritten with each record's own uid, so later lookups and
            // the final log use the record's uid, not the sender's.
            uid = StringUtil.bytesToHexString(mRecvMsgFlag, macStartPos, 12).trim();
            // 本地密码
            int dddsPwdStartPos = macStartPos + 12;
            String dddsPwd = StringUtil.bytesToHexString(mRecvMsgFlag, dddsPwdStartPos, 12).trim();
            // 远程密码
            int phoneLoginPwdStartPos = dddsPwdStartPos + 12;
            String pwd = StringUtil.bytesToString(mRecvMsgFlag, 12, phoneLoginPwdStartPos)
                    .trim();
            // 插座的名称
            int outletNameStartPos = phoneLoginPwdStartPos + 12;
            int p = 0;
            for (int i = 0; i < 16; i++) {
                outletName[i] = mRecvMsgFlag[outletNameStartPos + i];
                // Bytes equal to 0xFF are counted so that an unset name can be detected.
                if (((outletName[i] & 0XFF) == 255)) {
                    p++;
                }
            }
            // 名称字节全为0xFF时视为无名称
            String name = Tools.bytesToString(outletName).trim();
            // A name made of 16 bytes of 0xFF becomes an empty string.
            if (outletName.length == p) {
                name = "";
            }
            // 操作码
            int operateTypeStartPos = outletNameStartPos + 16;
            int operateType = StringUtil.byte2Int2(mRecvMsgFlag, operateTypeStartPos);
            int hardWVersionStartPos = operateTypeStartPos + 2;
            // The hardware, firmware and CC3000 firmware versions are 4-byte fields, so their
            // offsets step by 4.
            int hardWVersion = StringUtil.bytes2Int2(mRecvMsgFlag,
                    hardWVersionStartPos);
            int firmwareVersionStartPos = hardWVersionStartPos + 4;
            int firmwareVersion = StringUtil.bytes2Int2(mRecvMsgFlag,
                    firmwareVersionStartPos);
            int CC3000FirmwareVersionStartPos = firmwareVersionStartPos + 4;
            int CC3000FirmwareVersion = StringUtil.bytes2Int2(mRecvMsgFlag,
                    CC3000FirmwareVersionStartPos);
            int staticServerPortStartPos = CC3000FirmwareVersionStartPos + 4;
            int staticServerPort = StringUtil.byte2Int2(mRecvMsgFlag,
                    staticServerPortStartPos);
            int staticServerIPStartPos = staticServerPortStartPos + 2;
            // IP addresses are kept as hex strings of their 4 raw bytes, not in dotted form.
            String staticServerIP = StringUtil.bytesToHexString(mRecvMsgFlag,
                    staticServerIPStartPos, 4);
            int domainServerPortStartPos = staticServerIPStartPos + 4;
            int domainServerPort = StringUtil.byte2Int2(mRecvMsgFlag,
                    domainServerPortStartPos);
            int domainServerNameStartPos = domainServerPortStartPos + 2;
            for (int i = 0; i < domainServerName.length; i++) {
                domainServerName[i] = mRecvMsgFlag[domainServerNameStartPos + i];
            }
            String domainName = Tools.bytesToString(domainServerName).trim();
            // The local IP follows the 40-byte domain name.
            int localStaticIPStartPos = domainServerNameStartPos + 40;
            String localStaticIP = StringUtil.bytesToHexString(mRecvMsgFlag,
                    localStaticIPStartPos, 4);
            int headGatewayStartPos = localStaticIPStartPos + 4;
            String headGateway = StringUtil.bytesToHexString(mRecvMsgFlag,
                    headGatewayStartPos, 4);
            int netmaskStartPos = headGatewayStartPos + 4;
            String netmask = StringUtil.bytesToHexString(mRecvMsgFlag,
                    netmaskStartPos, 4);

            // DST, discovery mode, time-zone-set flag and time zone are single bytes in that
            // order.
            int DSTStartPos = netmaskStartPos + 4;
            int DST = mRecvMsgFlag[DSTStartPos] & 0xff;
            // 0为不支持UDP搜索，1为支持UDP搜索
            int discoverModeStartPos = DSTStartPos + 1;
            int discoverMode = mRecvMsgFlag[discoverModeStartPos] & 0xff;
            int timezoneSetStartPos = discoverModeStartPos + 1;
            int timezoneSet = mRecvMsgFlag[timezoneSetStartPos] & 0xff;
            int timezoneStartPos = timezoneSetStartPos + 1;
            int timezone = mRecvMsgFlag[timezoneStartPos] & 0xff;

            gateway = new Gateway();
            GatewayDao gatewayDao = new GatewayDao(context);
            // The record must match a gateway already stored; an unknown uid stops the loop, so
            // any records after it are not processed.
            Gateway socket = gatewayDao.queryGatewayByUid(uid);
            if (socket == null) {
                break;
            }

            // 解析dataNormal数据
            String model = socket.getModel();
            if (model != null) {
                int version = AppTool.getDeviceVersion(model);
                LibLog.e(TAG, "progressGateway()-uid[" + uid + "]版本[" + version + "],model:" + model);
                // The optional countdown data starts right after the time zone byte.
                dataNormalStartPos = timezoneStartPos + 1;
                // The countdown fields are parsed only when the stored model is set, its device
                // version is positive, the array extends past the first two bytes, and
                // obtainProduct returns 0 for the model.
                if (version > 0 && mRecvMsgFlag.length > dataNormalStartPos + 1) {
                    // 是否支持解析dataNormal
                    if (AppTool.obtainProduct(model) == 0) {
                        int countdownType = mRecvMsgFlag[dataNormalStartPos] & 0xff;
                        dataNormalStartPos++;
                        int command = mRecvMsgFlag[dataNormalStartPos] & 0xff;
                        dataNormalStartPos++;
                        int second = StringUtil.byte2Int2(mRecvMsgFlag, dataNormalStartPos);
                        dataNormalStartPos += 2;

                        gateway.setCountdownType(countdownType);
                        gateway.setCommand(command);
                        gateway.setSecond(second);
                    }
                }
            }

            /* 存入数据库 */
            outletCount++;
            // The next offset assumes every record has the same length as this one: 28 plus the
            // length times the records handled so far.
            aRecordStartPos = 28 + aRecordLen * outletCount;
            gateway.setGatewayIndex(outletNo);
            gateway.setVersionID(versionId);
            gateway.setUid(uid);
            gateway.setLocalPassword(dddsPwd);
            gateway.setRemotePassword(pwd);
            gateway.setName(name);
            gateway.setOperateType(operateType);
            gateway.setHardwVersion(hardWVersion);
            gateway.setFirmwareVersion(firmwareVersion);
            gateway.setCC3000FirmwareVersion(CC3000FirmwareVersion);
            gateway.setStaticServerPort(staticServerPort);
            gateway.setStaticServerIP(staticServerIP);
            gateway.setDomainServerPort(domainServerPort);
            // 插座域名
            gateway.setDomainName(domainName);
            gateway.setLocalStaticIP(localStaticIP);
            gateway.setLocalGateway(headGateway);
            gateway.setLocalNetMask(netmask);
            gateway.setDST(DST);
            // 0为不支持UDP搜索，1为支持UDP搜索
            gateway.setDiscoverMode(discoverMode);
            gateway.setTimeZoneSet(timezoneSet);
            // 时区
            gateway.setTimeZone(timezone);
            // 沿用已保存插座的新记录标志
            gateway.setNewFlag(socket.getNewFlag());

            LibLog.d(TAG, "progressGateway()-接收到的插座：gateway=" + gateway);

            // The parsed fields update the existing row for this uid; no new gateway is inserted
            // here.
            gatewayDao.updGateway(gateway);
            gateway = null;
        }

        LibLog.d(TAG, "end progressGateway()-uid[" + uid + "]");
    }

    /**
     * 检查是否有丢包，重读丢失的包
     *
     * @param context
     * @param tablesMap
     * @param handler
     * @param uid
     */
    public static void checkLosePackets(Context context, ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tablesMap, Handler handler, String uid) {
        LibLog.d(TAG, "start reReadLosePackets()");
        LibLog.d(TAG, "tablesMap=" + tablesMap);
        byte[] rtCmd = null;
        // Every re-read command in this pass shares one session id.
        int seq = WiwoGlobal.getSessionId(context);
        Iterator<Map.Entry<Integer, ConcurrentHashMap<Integer, Integer>>> iter = tablesMap
                .entrySet().iterator();
        while (iter.hasNext()) {// 遍历每张表
            Map.Entry<Integer, ConcurrentHashMap<Integer, Integer>> entry = iter.next();
            int key = entry.getKey();
            ConcurrentHashMap<Integer, Integer> packetsMap = entry.getValue();
            LibLog.i(TAG, "[" + uid + "]插座的[" + key + "]表的的包packetsMap="
                    + packetsMap);

            // Once the end packet is known, its number bounds the search for gaps.
            if (packetsMap.containsKey(-1)) {
                int maxPacketNo = packetsMap.get(-1);

                // Only 1 to max - 1 is checked, because the end packet itself is always present:
                // key -1 is written only when that packet arrives.
                for (int i = 1; i < maxPacketNo; i++) {
                    if (!packetsMap.containsKey(i)) {
                        // 该包丢失
                        LibLog.e(TAG, "[" + uid + "]插座下[" + key + "]表下的[" + i + "]包丢失，重新读取该包");
                        // Each missing packet is requested alone, passing the table version with 1
                        // and the packet number.
                        rtCmd = CmdManage.getReadTableCmd(uid, seq, key, packetsMap.get(0), 1, i);
                        WiwoSocket.mSend(context, rtCmd, uid);
                    }
                }
            } else if (packetsMap.containsKey(0) && packetsMap.size() == 1) {// 该表的所有包都丢失了,只包含表的版本信息
                // 重新读该表
                LibLog.e(TAG, "[" + uid + "]插座下[" + key + "]表所有包丢失，重新读取该表");
                rtCmd = CmdManage.getReadTableCmd(uid, seq, key, packetsMap.get(0), 0, 0);
                WiwoSocket.mSend(context, rtCmd, uid);
            } else if (packetsMap.containsKey(0)) {// 该表只有部分包丢了
                // A copy is passed because getMapMaxValue removes keys -1 and 0, which the live
                // map must keep.
                int maxPacketNo = getMapMaxValue(new HashMap<Integer, Integer>(packetsMap));
                for (int i = 1; i < maxPacketNo; i++) {
                    if (!packetsMap.containsKey(i)) {
                        // 该包丢失
                        LibLog.e(TAG, "[" + uid + "]插座下[" + key + "]表下的[" + i + "]包丢失，重新读取该包");
                        // In this branch the version argument is 0, not the value under key 0.
                        rtCmd = CmdManage.getReadTableCmd(uid, seq, key, 0, 1, i);

                        WiwoSocket.mSend(context, rtCmd, uid);
                    }
                }
                // 读取最大包号之后的包
                rtCmd = CmdManage.getReadTableCmd(uid, seq, key, 0, 1, maxPacketNo + 1);

                WiwoSocket.mSend(context, rtCmd, uid);
            } else {
                // 系统错误
                LibLog.e(TAG, "系统错误");
            }
        }

        // Any pending check is replaced by a single new delayed check.
        handler.removeMessages(What.CHECK_PACKETS_LOSE_WHAT);
        handler.sendEmptyMessageDelayed(What.CHECK_PACKETS_LOSE_WHAT, DelayTime.CHECK_PACKAGE_LOSE);
        LibLog.d(TAG, "end reReadLosePackets()");
    }

    /**
     * 判断所有表是否已读完
     *
     * @param tablesMap
     * @return 所有表都读完返回true，表为空时返回false
     */
    public static boolean isFinish(ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, Integer>> tablesMap) {
        // Counts tables whose end packet is known and whose received packets fill the range from 1
        // to that number.
        int tablesCount = 0;// 已经读完的表的个数统计
        Iterator<Map.Entry<Integer, ConcurrentHashMap<Integer, Integer>>> iter = tablesMap
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, ConcurrentHashMap<Integer, Integer>> entry = iter.next();
            ConcurrentHashMap<Integer, Integer> packetsMap = entry.getValue();

            // Example: keys 0, -1, 1, 2, 3 with -1 mapped to 3 give size 5, and 5 - 2 = 3, so the
            // table counts as complete.
            if (packetsMap.containsKey(-1)
                    && packetsMap.containsKey(0)
                    && packetsMap.get(-1).intValue() == (packetsMap.size() - 2)) {
                // 说明读完
                tablesCount++;
            }
            // The check runs inside the loop, so true is returned as soon as the count reaches the
            // map size; an empty map never enters the loop and gives false.
            if (tablesCount == tablesMap.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取Map 里面的最大值，会先移除-1和0两个键
     *
     * @param map
     * @return int
     */
    private static int getMapMaxValue(Map<Integer, Integer> map) {
        // The argument is modified: once -1 and 0 are removed, only packet entries remain, and
        // their values equal their packet numbers.
        map.remove(-1);
        map.remove(0);
        // The result is 0 when no packet entries remain, so checkLosePackets then checks no gaps
        // and requests packet 1.
        int max = 0;
        Collection<Integer> c = map.values();
        Iterator<Integer> it = c.iterator();
        while (it.hasNext()) {
            int value = it.next();
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
