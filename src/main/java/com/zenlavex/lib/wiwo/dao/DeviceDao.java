/*
 * Keeps the device table of the local SQLite database in step with the app. It reads rows into
 * Device objects, inserts them, renames them, updates their status or IR file data, and deletes
 * them along with their rows in related tables. Most methods do their work inside a block
 * synchronized on the string literal "lock", using a database taken from the helper. Failures are
 * printed as stack traces rather than thrown, so callers see an empty list, null or no change. The
 * exception is the methods that catch only SQLException: other runtime errors still propagate from
 * them. queryAllDevices also reads the gateway table so that gateways and the devices under them
 * come back in one list.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Device;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备表
 */
public class DeviceDao {

    private final String TAG = "DeviceDao";

    /**
     * Obtained once in the constructor; every method takes its readable or writable database from
     * it and hands it back to DBHelper.close or closes it directly when done.
     */
    private DBHelper helper;

    public DeviceDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * 查询所有设备
     *
     * @return
     */
    public List<Device> queryAllDevices() {
        // String literals are interned, so this monitor is shared by all DeviceDao instances and
        // all of their methods. A read here therefore waits for any insert, update or delete in
        // progress.
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<Device> list = new ArrayList<Device>();
            Cursor c = null;
            Cursor gc = null;
            try {
                db = helper.getReadDb();
                // Both queries run inside one transaction, so the gateway rows and the device rows
                // are read from the same state of the database.
                db.beginTransaction();// 开始事务
                List<Device> elist = new ArrayList<Device>();// 红外网关数据
                List<Device> nlist = new ArrayList<Device>();// 红外网关下的设备数据
                List<Device> slist = new ArrayList<Device>();// wifi设备数据
                // Used only as a set of the uids of ALLONE gateways; key and value are the same
                // uid. The device loop checks it to decide which device rows to keep.
                Map<String, String> uMap = new HashMap<String, String>();
                String sql = "select uid,status,rfid,name,model,discoverMode from gateway";
                gc = db.rawQuery(sql, null);
                while (gc.moveToNext()) {
                    String uid = gc.getString(gc.getColumnIndex("uid"));
                    String name = gc.getString(gc.getColumnIndex("name"));
                    String model = gc.getString(gc.getColumnIndex("model"));
                    int status = gc.getInt(gc.getColumnIndex("status"));
                    int rfid = gc.getInt(gc.getColumnIndex("rfid"));
                    int discoverMode = gc.getInt(gc.getColumnIndex("discoverMode"));
                    Device device = new Device();
                    // A gateway row becomes a Device with deviceIndex 0 and rfKey 0. Its status
                    // column goes into value and discoverMode goes into the lock field.
                    device.setDeviceIndex(0);
                    device.setName(name);
                    device.setUid(uid);
                    device.setValue(status);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setLock(discoverMode);
                    int product = AppTool.obtainProduct(model);
                    int deviceType;
                    // Only product 0 maps to a wifi socket; any other product number maps to
                    // ALLONE. For example, a model giving product 0 goes to slist, while one
                    // giving product 2 goes to elist and has its uid recorded in uMap.
                    if (product == 0) {
                        deviceType = DeviceType.WIFI_SOCKET;
                    } else {
                        deviceType = DeviceType.ALLONE;
                    }
                    device.setDeviceType(deviceType);
                    device.setRfKey(0);
                    if (product == 0) {
                        slist.add(device);
                    } else {
                        elist.add(device);
                        uMap.put(uid, uid);
                    }
                    LibLog.d(TAG, "queryAllDevices()-device=" + device);
                }// while
                sql = "select * from device order by deviceType";
                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    String model = c.getString(c.getColumnIndex("model"));
                    int deviceIndex = c.getInt(c.getColumnIndex("deviceIndex"));
                    int deviceType = c.getInt(c.getColumnIndex("deviceType"));
                    String uid = c.getString(c.getColumnIndex("uid"));
                    String name = c.getString(c.getColumnIndex("deviceName"));
                    int value = c.getInt(c.getColumnIndex("value"));
                    int rfKey = c.getInt(c.getColumnIndex("RFKey"));
                    int rfid = c.getInt(c.getColumnIndex("rfid"));
                    String filename = c.getString(c.getColumnIndex("filename"));
                    int standardIRFlag = c.getInt(c.getColumnIndex("standardIRFlag"));
                    // Drops device rows whose uid is not a recorded ALLONE gateway, which includes
                    // rows under wifi-socket gateways and rows with no gateway row at all.
                    if (uMap.containsKey(uid)) {
                        Device device = new Device();
                        device.setDeviceIndex(deviceIndex);
                        device.setName(name);
                        device.setUid(uid);
                        device.setValue(value);
                        device.setRfid(rfid);
                        device.setModel(model);
                        device.setDeviceType(deviceType);
                        device.setRfKey(rfKey);
                        device.setFilename(filename);
                        device.setStandardIRFlag(standardIRFlag);
                        nlist.add(device);
                    }
                }
                db.setTransactionSuccessful();// 设置事务成功，否则回滚
                db.endTransaction();// 结束事务
                // The result order is wifi-socket gateways, then the devices under ALLONE gateways
                // sorted by deviceType, then the ALLONE gateways themselves.
                list.addAll(slist);
                list.addAll(nlist);
                list.addAll(elist);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed here because DBHelper.close receives only the device cursor c.
                if (null != gc) {
                    gc.close();
                }
                // Ends a transaction that an exception left open; only reads ran inside it, so
                // nothing is lost.
                if (null != db && db.inTransaction()) { db.endTransaction(); }
                DBHelper.close(db, c);
            }
            return list;
        }
    }

    /**
     * 查询某网关下的所有设备
     *
     * @param uid 网关uid
     * @return
     */
    public List<Device> queryDevices(String uid) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<Device> list = new ArrayList<Device>();
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // The uid is bound as an argument; rows come back grouped by deviceType.
                String sql = "select * from device where uid = ? order by deviceType";
                c = db.rawQuery(sql, new String[]{uid});
                while (c.moveToNext()) {
                    String model = c.getString(c.getColumnIndex("model"));
                    int deviceIndex = c.getInt(c.getColumnIndex("deviceIndex"));
                    int deviceType = c.getInt(c.getColumnIndex("deviceType"));
                    String name = c.getString(c.getColumnIndex("deviceName"));
                    int value = c.getInt(c.getColumnIndex("value"));
                    int rfKey = c.getInt(c.getColumnIndex("RFKey"));
                    int rfid = c.getInt(c.getColumnIndex("rfid"));
                    String filename = c.getString(c.getColumnIndex("filename"));
                    int standardIRFlag = c.getInt(c.getColumnIndex("standardIRFlag"));
                    Device device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(name);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(rfKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                    list.add(device);
                }
                // 添加 deviceIndex 为 -1 的标志行
                Device device = new Device();
                // Added after all matching rows even when none match, so a call that completes
                // returns at least one element. It carries only uid and deviceIndex -1. If an
                // exception occurs earlier, this element is not added.
                device.setDeviceIndex(-1);
                device.setUid(uid);
                list.add(device);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return list;
        }
    }

    /**
     * 按standardIRFlag查询设备
     *
     * @param standardIRFlag 标志
     * @return
     */
    public List<Device> queryDevices(int standardIRFlag) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<Device> list = new ArrayList<Device>();
            Cursor c = null;
            try {
                db = helper.getReadDb();
                String sql = "select * from device where standardIRFlag = ?";
                // The int is turned into a string only to bind it as a query argument.
                c = db.rawQuery(sql, new String[]{standardIRFlag + ""});
                while (c.moveToNext()) {
                    String uid = c.getString(c.getColumnIndex("uid"));
                    String model = c.getString(c.getColumnIndex("model"));
                    int deviceIndex = c.getInt(c.getColumnIndex("deviceIndex"));
                    int deviceType = c.getInt(c.getColumnIndex("deviceType"));
                    String name = c.getString(c.getColumnIndex("deviceName"));
                    int value = c.getInt(c.getColumnIndex("value"));
                    int rfKey = c.getInt(c.getColumnIndex("RFKey"));
                    int rfid = c.getInt(c.getColumnIndex("rfid"));
                    String filename = c.getString(c.getColumnIndex("filename"));
                    Device device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(name);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(rfKey);
                    device.setFilename(filename);
                    // Set from the argument rather than read back from the row; the where clause
                    // guarantees they are equal.
                    device.setStandardIRFlag(standardIRFlag);
                    list.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return list;
        }
    }

    /**
     * 查询所有设备
     *
     * @return
     */
    public List<Device> queryDevices() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<Device> list = new ArrayList<Device>();
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // There is no filter and no order, so the rows come back in whatever order SQLite
                // returns them. Unlike queryAllDevices, this includes every device row whatever
                // its gateway.
                String sql = "select * from device ";
                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    String uid = c.getString(c.getColumnIndex("uid"));
                    String model = c.getString(c.getColumnIndex("model"));
                    int deviceIndex = c.getInt(c.getColumnIndex("deviceIndex"));
                    int deviceType = c.getInt(c.getColumnIndex("deviceType"));
                    String name = c.getString(c.getColumnIndex("deviceName"));
                    int value = c.getInt(c.getColumnIndex("value"));
                    int rfKey = c.getInt(c.getColumnIndex("RFKey"));
                    int rfid = c.getInt(c.getColumnIndex("rfid"));
                    String filename = c.getString(c.getColumnIndex("filename"));
                    int standardIRFlag = c.getInt(c.getColumnIndex("standardIRFlag"));
                    Device device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(name);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(rfKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                    list.add(device);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return list;
        }
    }

    /**
     * 查询设备表中所有设备的RfKey（不按uid过滤）
     *
     * @param uid 网关uid
     * @return
     */
    public List<Integer> queryAllRfKeyByUid(String uid) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<Integer> list = new ArrayList<Integer>();
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // Keys come back in ascending order with duplicates kept, one entry per device
                // row.
                String sql = "select RFKey from device order by RFKey";
                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    int rfKey = c.getInt(c.getColumnIndex("RFKey"));
                    list.add(rfKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return list;
        }
    }

    /**
     * 通过设备索引查询设备
     *
     * @param deviceIndex 设备索引
     * @return
     */
    public Device queryDeviceByDeviceIndex(int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            // Stays null when no row matches or an exception occurs.
            Device device = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // The index is concatenated as plain digits. It may match rows under several
                // gateways; the loop overwrites device each time, so the last row read is
                // returned.
                String sql = "select * from device where deviceIndex = " + deviceIndex;
                c = db.rawQuery(sql, null);
                while (c.moveToNext()) {
                    String model = c.getString(c.getColumnIndex("model"));
                    int deviceType = c.getInt(c.getColumnIndex("deviceType"));
                    String uid = c.getString(c.getColumnIndex("uid"));
                    String name = c.getString(c.getColumnIndex("deviceName"));
                    int value = c.getInt(c.getColumnIndex("value"));
                    int rfKey = c.getInt(c.getColumnIndex("RFKey"));
                    int rfid = c.getInt(c.getColumnIndex("rfid"));
                    String filename = c.getString(c.getColumnIndex("filename"));
                    int standardIRFlag = c.getInt(c.getColumnIndex("standardIRFlag"));
                    device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(name);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(rfKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return device;
        }
    }

    /**
     * 通过uid 和 deviceIndex 查询设备
     *
     * @param uid         网关的uid
     * @param deviceIndex 设备索引
     * @return
     */
    public Device queryDevice(String uid, int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Device device = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // uid is bound as an argument and deviceIndex is appended as digits. The returned
                // Device takes both values from the arguments; it is null when nothing matches.
                String sql = "select * from device where uid = ? and deviceIndex = " + deviceIndex;
                c = db.rawQuery(sql, new String[]{uid});
                while (c.moveToNext()) {
                    String model = c.getString(c.getColumnIndex("model"));
                    int deviceType = c.getInt(c.getColumnIndex("deviceType"));
                    String name = c.getString(c.getColumnIndex("deviceName"));
                    int value = c.getInt(c.getColumnIndex("value"));
                    int rfKey = c.getInt(c.getColumnIndex("RFKey"));
                    int rfid = c.getInt(c.getColumnIndex("rfid"));
                    String filename = c.getString(c.getColumnIndex("filename"));
                    int standardIRFlag = c.getInt(c.getColumnIndex("standardIRFlag"));
                    device = new Device();
                    device.setDeviceIndex(deviceIndex);
                    device.setName(name);
                    device.setUid(uid);
                    device.setValue(value);
                    device.setRfid(rfid);
                    device.setModel(model);
                    device.setDeviceType(deviceType);
                    device.setRfKey(rfKey);
                    device.setFilename(filename);
                    device.setStandardIRFlag(standardIRFlag);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return device;
        }
    }

    /**
     * 获取设备的DeviceIndex
     *
     * @return
     */
    public int obtainDeviceIndex() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            // Seconds since the epoch, cast to int. For example, 1700000000123 ms gives the
            // candidate 1700000000.
            int deviceIndex = (int) (System.currentTimeMillis() / 1000);
            try {
                db = helper.getReadDb();
                db.beginTransaction();// 开始事务
                // Tries at most ten candidates. Each time a row already holds the candidate, it
                // waits one second so the next candidate is a later second.
                for (int i = 0; i < 10; i++) {
                    String sql = "select * from device where deviceIndex = " + deviceIndex;
                    c = db.rawQuery(sql, null);
                    if (c.moveToFirst()) {
                        // Sleeps while holding the shared lock, so every other DeviceDao call
                        // waits too. An interrupt lands in the catch, and the current candidate is
                        // returned.
                        Thread.sleep(1000);
                        deviceIndex = (int) (System.currentTimeMillis() / 1000);
                        // Closed before the next rawQuery, because c is reassigned on the next
                        // pass.
                        c.close();
                        c = null;
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != db) {
                    // Marked successful even after an error; only reads ran inside the
                    // transaction, so nothing is committed or lost either way.
                    db.setTransactionSuccessful();// 设置事务成功，否则回滚
                    db.endTransaction();// 结束事务
                    db.close();
                }
                if (null != c) {
                    c.close();
                    c = null;
                }
            }
            return deviceIndex;
        }
    }

    /**
     * 保存设备
     *
     * @param device
     */
    public void insDevice(Device device) {
        synchronized ("lock") {
            // A null device is skipped without any message.
            if (null != device) {
                SQLiteDatabase db = null;
                try {
                    db = helper.getWriteDb();
                    // Writes eight columns; unlike insDevices, standardIRFlag and filename are not
                    // written here.
                    ContentValues cv = new ContentValues();
                    cv.put("deviceIndex", device.getDeviceIndex());
                    cv.put("deviceName", device.getName());// 名称
                    cv.put("deviceType", device.getDeviceType());// 设备类型
                    cv.put("RFKey", device.getRfKey());
                    cv.put("value", device.getValue());
                    cv.put("uid", device.getUid());
                    cv.put("rfid", device.getRfid());
                    cv.put("model", device.getModel());// 所属的model
                    db.insert("device", null, cv);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != db) {
                        db.close();
                    }
                }
            }
        }
    }

    /**
     * 保存设备<br>
     *
     * @param devices
     */
    public void insDevices(List<Device> devices) {
        // Returns before taking the lock when there is nothing to insert.
        if (null == devices || devices.size() <= 0) {
            return;
        }
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // The whole batch runs in one transaction. If any insert throws, success is never
                // set, and the endTransaction in finally rolls back every row of the batch.
                db.beginTransaction();// 开始事务
                // A null element throws NullPointerException inside the try, which rolls back the
                // batch the same way.
                for (Device device : devices) {
                    ContentValues cv = new ContentValues();
                    cv.put("deviceIndex", device.getDeviceIndex());
                    cv.put("deviceName", device.getName());// 名称
                    cv.put("deviceType", device.getDeviceType());// 设备类型
                    cv.put("RFKey", device.getRfKey());
                    cv.put("value", device.getValue());
                    cv.put("uid", device.getUid());
                    cv.put("rfid", device.getRfid());
                    cv.put("model", device.getModel());// 所属的model
                    cv.put("standardIRFlag", device.getStandardIRFlag());
                    cv.put("filename", device.getFilename());
                    db.insert("device", null, cv);
                }
                db.setTransactionSuccessful();// 设置事务成功，否则回滚
                db.endTransaction();// 结束事务
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != db && db.inTransaction()) { db.endTransaction(); }
                if (null != db) {
                    db.close();
                }
            }
        }
    }

    /**
     * 空实现，不做任何处理
     *
     * @param context
     */
    public void initDevice(Context context) {
    }

    /**
     * 修改设备名称
     *
     * @param deviceName 设备名称
     */
    public void updDeviceName(String uid, String deviceName) {
        synchronized ("lock") {
            // Renames every device row under the uid, whatever its deviceIndex, and also the
            // matching scenebind rows. The transaction makes both tables change together or not at
            // all.
            LibLog.d(TAG, "updDeviceName()-uid=" + uid + ",deviceName=" + deviceName);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();// 开始事务
                String sql = "update device set deviceName = ? where uid = ?";
                db.execSQL(sql, new Object[]{deviceName, uid});
                sql = "update scenebind set deviceName = ? where uid = ?";
                db.execSQL(sql, new Object[]{deviceName, uid});
                db.setTransactionSuccessful();// 设置事务成功，否则回滚
                db.endTransaction();// 结束事务
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (null != db && db.inTransaction()) { db.endTransaction(); }
                DBHelper.close(db, c);
            }
        }
    }

    /**
     * 修改设备状态
     *
     * @param status 设备状态
     */
    public void updDeviceStatus(String uid, int status) {
        synchronized ("lock") {
            LibLog.d(TAG, "updDeviceName()-uid=" + uid + ",status=" + status);
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWriteDb();
                // status is appended as an integer; only uid is bound. Every device row under the
                // uid gets the same value.
                String sql = "update device set value = " + status + " where uid = ?";
                db.execSQL(sql, new Object[]{uid});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
        }
    }

    /**
     * 修改设备名称
     *
     * @param uid         uid
     * @param deviceIndex 设备索引
     * @param deviceName  设备名称
     */
    public void updDeviceName(String uid, int deviceIndex, String deviceName) {
        synchronized ("lock") {
            LibLog.d(TAG, "updDeviceName()-uid[" + uid + "],deviceIndex[" + deviceIndex + "],deviceName[" + deviceName + "]");
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWriteDb();
                // Changes only the device table, for one uid and index pair. The two-argument
                // updDeviceName also updates scenebind.
                String sql = "update device set deviceName = ? where uid = ? and deviceIndex = " + deviceIndex;
                db.execSQL(sql, new Object[]{deviceName, uid});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // c is never assigned, so only the database close has any effect.
                if (null != c) {
                    c.close();
                    c = null;
                }
                if (null != db) {
                    db.close();
                }
            }
        }
    }

    /**
     * 修改文件名
     *
     * @param uid            uid
     * @param deviceIndex    设备索引
     * @param filename       文件名
     * @param standardIRFlag 标志
     */
    public void updFileName(String uid, int deviceIndex, String filename, int standardIRFlag) {
        synchronized ("lock") {
            LibLog.d(TAG, "updDeviceName()-uid[" + uid + "],deviceIndex[" + deviceIndex + "],filename[" + filename + "]");
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWriteDb();
                ContentValues values = new ContentValues();
                // 修改值的内容
                values.put("standardIRFlag", standardIRFlag);
                values.put("filename", filename);
                // 定义whereClause
                String whereClause = "uid=? and deviceIndex=?";
                // 定义whereArgs
                String[] whereArgs = new String[]{uid, deviceIndex + ""};
                // Updates only rows matching both uid and deviceIndex; the index is bound as text
                // through whereArgs.
                db.update("device", values, whereClause, whereArgs);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
        }
    }

    /**
     * 通过uid 和 deviceIndex 删除设备
     *
     * @param uid         网关的uid
     * @param deviceIndex 设备索引
     */
    public void delDevice(String uid, int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // The six deletes share one transaction. If any of them throws SQLException,
                // success is never set and finally rolls back all six, so no table is left
                // half-cleared.
                db.beginTransaction();
                // deviceIndex is boxed to an Integer and bound as an argument, together with uid.
                db.execSQL("delete from device where uid = ? and deviceIndex = ?", new Object[]{uid, deviceIndex});
                db.execSQL("delete from irLearn where uid = ? and deviceIndex = ? ", new Object[]{uid, deviceIndex});
                db.execSQL("delete from timing where uid = ? and deviceIndex = ? ", new Object[]{uid, deviceIndex});
                db.execSQL("delete from scenebind where uid = ? and deviceIndex = ?",
                        new Object[]{uid, deviceIndex});
                // 删除自定义红外码
                db.execSQL("delete from customInfrared where uid = ? and deviceIndex = ?",
                        new Object[]{uid, deviceIndex});
                db.execSQL("delete from customInfraredAction where uid = ?and deviceIndex = ?", new Object[]{uid, deviceIndex});
                db.setTransactionSuccessful();// 设置事务成功，否则回滚
                db.endTransaction();// 结束事务
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (null != db && db.inTransaction()) { db.endTransaction(); }
                if (null != db) {
                    db.close();
                }
            }
        }
    }
}
