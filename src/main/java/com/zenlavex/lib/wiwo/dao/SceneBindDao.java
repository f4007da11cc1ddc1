/*
 * Keeps the scenebind table, whose rows link a scene index to a device index, command, delay,
 * rfid, device name and uid, and maps its rows to and from SceneBind objects. Each public method
 * holds the monitor of the "lock" string literal, gets a database from the shared DBHelper, runs
 * its statements, and hands the database (and any cursor) to DBHelper.close in finally. New
 * scenebindIndex keys are the current epoch second: insSceneBind and obtainSceneBindIndex probe
 * the table and move on one second at a time while a row holds the candidate. Exceptions are
 * printed and not rethrown, so writers fail without notice and readers return what they gathered
 * (an empty or partial list, or null).
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.SceneBind;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.List;

public class SceneBindDao {

    /**
     * Obtained once per DAO from DBHelper.getInstance; each method takes a fresh read or write
     * handle from it and closes that handle before returning.
     */
    private DBHelper helper;
    private static final String TAG = "SceneBindDao";

    public SceneBindDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * 添加场景绑定设备信息
     *
     * @param sceneBinds 要添加的场景绑定设备
     */
    public void insSceneBinds(List<SceneBind> sceneBinds) {
        // Java interns string literals, so every method here shares one monitor, and so does any
        // other code in the process that synchronizes on "lock"; reads and writes through this DAO
        // never overlap.
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // One transaction for the whole batch. If anything throws before
                // setTransactionSuccessful, the endTransaction in finally rolls back every row
                // inserted so far. SQLiteDatabase.insert returns -1 instead of throwing on a
                // failed row, so such a row is skipped and the batch still commits.
                db.beginTransaction();
                // A single ContentValues is reused. Each pass overwrites all eight keys, so no
                // value carries over from the previous row.
                ContentValues cv = new ContentValues();
                // A null list throws here and is caught, committing nothing; an empty list commits
                // an empty transaction.
                for (SceneBind sceneBind : sceneBinds) {
                    cv.put("scenebindIndex", sceneBind.getScenebindIndex());
                    cv.put("sceneIndex", sceneBind.getSceneIndex());
                    cv.put("deviceIndex", sceneBind.getDeviceIndex());
                    cv.put("command", sceneBind.getCommand());
                    cv.put("delay", sceneBind.getDelay());
                    cv.put("rfid", sceneBind.getRfid());
                    cv.put("deviceName", sceneBind.getDeviceName());
                    cv.put("uid", sceneBind.getUid());
                    db.insert("scenebind", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction is still open only when an exception skipped the endTransaction
                // in the try; ending it without setTransactionSuccessful rolls it back.
                if (db != null && db.inTransaction()) { db.endTransaction(); }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 添加场景绑定设备信息
     * scenebindIndex取当前秒数，若已存在则等待一秒后重取，最多尝试10次。
     *
     * @param sceneBind 要添加的场景绑定设备
     */
    public void insSceneBind(SceneBind sceneBind) {
        LibLog.d(TAG, "insSceneBind()-sceneBind=" + sceneBind);
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                // Whole seconds since the epoch, truncated to int; for example 5123 ms gives 5.
                int scenebindIndex = (int) (System.currentTimeMillis() / 1000);
                String selectSql;
                Cursor cursor = null;
                // At most ten probes. On each hit the code sleeps one second and reads the new
                // second. After the tenth hit, the second just read is used without another probe.
                for (int i = 0; i < 10; i++) {
                    selectSql = "select * from scenebind where scenebindIndex = " + scenebindIndex;
                    cursor = db.rawQuery(selectSql, null);

                    if (cursor.moveToFirst()) {//有相同的。
                        // The sleep happens inside the synchronized block and the open
                        // transaction, so every other caller of this DAO waits up to about ten
                        // seconds.
                        Thread.sleep(1000);
                        scenebindIndex = (int) (System.currentTimeMillis() / 1000);
                        cursor.close();
                        cursor = null;
                    } else {
                        cursor.close();
                        cursor = null;
                        break;
                    }
                }

                // Writes the chosen key back into the caller's object, which is how the caller
                // learns the new scenebindIndex.
                sceneBind.setScenebindIndex(scenebindIndex);
                ContentValues cv = new ContentValues();
                cv.put("scenebindIndex", scenebindIndex);
                cv.put("sceneIndex", sceneBind.getSceneIndex());
                cv.put("deviceIndex", sceneBind.getDeviceIndex());
                cv.put("command", sceneBind.getCommand());
                cv.put("delay", sceneBind.getDelay());
                cv.put("rfid", sceneBind.getRfid());
                cv.put("deviceName", sceneBind.getDeviceName());
                cv.put("uid", sceneBind.getUid());
                // The result is the new row id, or -1 on failure. It is only logged, and the
                // transaction commits either way.
                long insResult = db.insert("scenebind", null, cv);
                LibLog.d(TAG, "insSceneBind()-insResult=" + insResult);
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) { db.endTransaction(); }
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * 已存在相同scenebindIndex时更新命令，否则插入新的绑定
     *
     * @param sceneBind 场景绑定设备
     */
    public void setSceneBind(SceneBind sceneBind) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();

                String sql;
                // The key comes from the caller. If a row with it exists, only its command changes
                // and its stored delay, device, name and uid stay as they were. For example, row 7
                // with delay 3 and a call for 7 with delay 0 and a new command keeps delay 3.
                int scenebindIndex = sceneBind.getScenebindIndex();
                String selectSql = "select * from scenebind where scenebindIndex = " + scenebindIndex;
                cursor = db.rawQuery(selectSql, null);
                if (cursor.moveToFirst()) {//有相同的。
                    sql = "update scenebind set command = ? where scenebindIndex = " + scenebindIndex;
                    db.execSQL(sql, new Object[]{sceneBind.getCommand()});

                } else {//没有
                    ContentValues cv = new ContentValues();
                    cv.put("scenebindIndex", sceneBind.getScenebindIndex());
                    cv.put("sceneIndex", sceneBind.getSceneIndex());
                    cv.put("deviceIndex", sceneBind.getDeviceIndex());
                    cv.put("command", sceneBind.getCommand());
                    cv.put("delay", sceneBind.getDelay());
                    cv.put("rfid", sceneBind.getRfid());
                    cv.put("deviceName", sceneBind.getDeviceName());
                    cv.put("uid", sceneBind.getUid());
                    db.insert("scenebind", null, cv);
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) { db.endTransaction(); }
                // The cursor stays open after the existence check, so it is closed here along with
                // the database.
                DBHelper.close(db, cursor);
            }
        }
    }

    /**
     * 查询所有的SceneBind数据
     *
     * @return 返回所有的sceneBind
     */
    public List<SceneBind> selAllSceneBinds() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            // Created before the try, so on an error the caller gets the rows read so far, never
            // null.
            List<SceneBind> list = new ArrayList<SceneBind>();
            Cursor c = null;
            try {
                db = helper.getReadDb();
                c = db.rawQuery("select * from scenebind", null);
                SceneBind sceneBind = null;
                // Column names must match the table schema. getColumnIndex returns -1 for a
                // missing name, and the getter then throws, which ends the loop with a partial
                // list.
                while (c.moveToNext()) {
                    sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(c.getInt(c.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
                    sceneBind.setDelay(c.getInt(c.getColumnIndex("delay")));
                    sceneBind.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    sceneBind.setCommand(c.getString(c.getColumnIndex("command")));
                    sceneBind.setUid(c.getString(c.getColumnIndex("uid")));
                    list.add(sceneBind);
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
     * 查询场景一对绑定关系
     *
     * @param sceneIndex 场景id
     * @param realBind   为false时额外加入模拟的删除场景绑定
     * @return 返回sceneBindList
     */
    public List<SceneBind> selSceneBinds(int sceneIndex, boolean realBind) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            List<SceneBind> list = new ArrayList<SceneBind>();
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // sceneIndex is concatenated as an int. Rows come back in ascending scenebindIndex
                // order.
                c = db.rawQuery("select * from scenebind where sceneIndex = " + sceneIndex +
                        " order by scenebindIndex", null);
                SceneBind sceneBind = null;
                while (c.moveToNext()) {
                    sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(c.getInt(c.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
                    sceneBind.setDelay(c.getInt(c.getColumnIndex("delay")));
                    sceneBind.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    sceneBind.setCommand(c.getString(c.getColumnIndex("command")));
                    sceneBind.setUid(c.getString(c.getColumnIndex("uid")));
                    list.add(sceneBind);
                }

                /** 把增加设备的绑定加入列表，这个绑定是模拟的*/
                SceneBind addDevice = new SceneBind();
                addDevice.setScenebindIndex(0);
                addDevice.setDeviceIndex(-1);
                addDevice.setSceneIndex(sceneIndex);
                list.add(addDevice);

                if (!realBind) {
                    /** 把删除场景的绑定加入列表，这个绑定是模拟的*/
                    SceneBind deleteScene = new SceneBind();
                    deleteScene.setScenebindIndex(0);
                    deleteScene.setDeviceIndex(-1);
                    deleteScene.setSceneIndex(sceneIndex);
                    list.add(deleteScene);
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
     * 查询包含的指定的设备的绑定信息
     *
     * @param sceneIndex  场景id
     * @param deviceIndex 要查的设备索引号
     * @return 返回最后一条匹配的sceneBind，没有则为null
     */
    public SceneBind selSceneBind(int sceneIndex, int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            SceneBind sceneBind = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                c = db.rawQuery("select * from scenebind where sceneIndex = " + sceneIndex +
                        " and deviceIndex = " + deviceIndex, null);

                // Each matching row replaces the previous object, so the result is the last row
                // the cursor yields (there is no ORDER BY), or null when nothing matches.
                while (c.moveToNext()) {
                    sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(c.getInt(c.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
                    sceneBind.setDelay(c.getInt(c.getColumnIndex("delay")));
                    sceneBind.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    sceneBind.setCommand(c.getString(c.getColumnIndex("command")));
                    sceneBind.setUid(c.getString(c.getColumnIndex("uid")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }

            return sceneBind;
        }

    }

    /**
     * 查询包含的指定的设备的绑定信息
     *
     * @param sceneIndex  场景id
     * @param deviceIndex 要查的设备索引号
     * @param uid         要查的设备的uid
     * @return 返回sceneBindList
     */
    public List<SceneBind> selSceneBinds(int sceneIndex, int deviceIndex, String uid) {
        synchronized ("lock") {
            List<SceneBind> sceneBinds = new ArrayList<SceneBind>();
            SQLiteDatabase db = null;
            SceneBind sceneBind = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                // The two ints are concatenated and uid is bound as a parameter. All three
                // conditions must hold, and every match is returned.
                c = db.rawQuery("select * from scenebind where sceneIndex = " + sceneIndex +
                        " and deviceIndex = " + deviceIndex +
                        " and uid = ?", new String[]{uid});

                while (c.moveToNext()) {
                    sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(c.getInt(c.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
                    sceneBind.setDelay(c.getInt(c.getColumnIndex("delay")));
                    sceneBind.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    sceneBind.setCommand(c.getString(c.getColumnIndex("command")));
                    sceneBind.setUid(c.getString(c.getColumnIndex("uid")));

                    sceneBinds.add(sceneBind);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }

            return sceneBinds;
        }

    }

    /**
     * 查询包含的指定的设备的绑定信息
     *
     * @param sceneIndex 场景id
     * @param uid        要查的设备的uid
     * @return 返回最后一条匹配的sceneBind，没有则为null
     */
    public SceneBind selSceneBind(int sceneIndex, String uid) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            SceneBind sceneBind = null;
            Cursor c = null;
            try {
                db = helper.getReadDb();
                c = db.rawQuery("select * from scenebind where sceneIndex = " + sceneIndex +
                        " and uid = ?", new String[]{uid});
                while (c.moveToNext()) {
                    sceneBind = new SceneBind();
                    sceneBind.setScenebindIndex(c.getInt(c.getColumnIndex("scenebindIndex")));
                    sceneBind.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    sceneBind.setDeviceIndex(c.getInt(c.getColumnIndex("deviceIndex")));
                    sceneBind.setDeviceName(c.getString(c.getColumnIndex("deviceName")));
                    sceneBind.setDelay(c.getInt(c.getColumnIndex("delay")));
                    sceneBind.setRfid(c.getInt(c.getColumnIndex("rfid")));
                    sceneBind.setCommand(c.getString(c.getColumnIndex("command")));
                    // uid comes from the argument instead of the cursor; the equality filter means
                    // it equals the stored value. As in the other single-row lookup, the last
                    // match wins.
                    sceneBind.setUid(uid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }

            return sceneBind;
        }

    }

    /**
     * Sets the delay of every row with this key outside any transaction. If no row matches,
     * nothing changes and nothing signals it.
     */
    public void updSceneBind(int scenebindIndex, int delay) {
        LibLog.d(TAG, "updSceneBind()-scenebindIndex[" + scenebindIndex + "],delay[" + delay + "]");
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                String sql = "update scenebind set delay = " + delay +
                        " where scenebindIndex = " + scenebindIndex;
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * Filters on uid only, so the device is renamed in its rows across every scene.
     */
    public void updSceneBindName(String uid, String deviceName) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                String sql = "update scenebind set deviceName = ?" +
                        " where uid = ?";
                db.execSQL(sql, new Object[]{deviceName, uid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * 根据scenebindIndex删除场景一对绑定关系
     *
     * @param scenebindIndex 场景绑定id
     */
    public void delSceneBindByScenebindIndex(int scenebindIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // Only SQLException is caught. Any other exception reaches the caller after
                // finally has closed the database.
                db.execSQL("delete from scenebind where scenebindIndex = ?", new Object[]{scenebindIndex});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }

    }

    /**
     * 根据场景id、命令和设备索引号删除场景一对绑定关系
     *
     * @param sceneIndex  场景id
     * @param command     绑定的命令
     * @param deviceIndex 设备索引号
     */
    public void delSceneBind(int sceneIndex, String command, int deviceIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // A row is deleted only when scene, command and device all match. A null command
                // is bound as NULL, and "command = NULL" matches no row.
                db.execSQL("delete from scenebind where sceneIndex = ?"
                        + " and command = ?"
                        + " and deviceIndex = ?", new Object[]{sceneIndex, command, deviceIndex});
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * 恢复场景一对绑定关系
     *
     * @param sceneIndex 场景id
     * @param sceneBinds 需要恢复的场景绑定关系
     */
    public void restoreSceneBind(int sceneIndex, List<SceneBind> sceneBinds) {
        // Returns early only when both conditions hold. A null list with a positive sceneIndex
        // gets past this check and throws at the loop, and the rollback then undoes the delete.
        if (sceneIndex <= 0 && sceneBinds == null) {
            return;
        }
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                // The delete and the inserts share one transaction, so the scene's bindings are
                // replaced all at once or left as they were.
                db.beginTransaction();

                //删除所有指定场景一对绑定关系
                db.execSQL("delete from scenebind where sceneIndex = ?", new Object[]{sceneIndex});

                //新增场景一对绑定关系
                ContentValues cv = new ContentValues();
                for (SceneBind sceneBind : sceneBinds) {
                    int scenebindIndex = sceneBind.getScenebindIndex();
                    // Entries with a key of 0 or less are skipped. This drops the placeholders
                    // that selSceneBinds appends, so its list can be passed back here: 3 stored
                    // binds plus 2 placeholders insert 3 rows.
                    if (scenebindIndex <= 0) {
                        continue;
                    }
                    cv.put("scenebindIndex", scenebindIndex);
                    // Each row's scene comes from its SceneBind, not from the sceneIndex argument.
                    // An entry carrying another scene index is inserted under that scene, and its
                    // existing rows there are not deleted first.
                    cv.put("sceneIndex", sceneBind.getSceneIndex());
                    cv.put("deviceIndex", sceneBind.getDeviceIndex());
                    cv.put("command", sceneBind.getCommand());
                    cv.put("delay", sceneBind.getDelay());
                    cv.put("rfid", sceneBind.getRfid());
                    cv.put("deviceName", sceneBind.getDeviceName());
                    cv.put("uid", sceneBind.getUid());
                    db.insert("scenebind", null, cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) { db.endTransaction(); }
                DBHelper.close(db, null);
            }
        }

    }

    /**
     * Runs the same one-second probing as insSceneBind but writes nothing, so the key is not
     * reserved. Another insert can take the same second after the lock is released, unless the
     * caller stores the key first.
     */
    public int obtainSceneBindIndex() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            int scenebindIndex = (int) (System.currentTimeMillis() / 1000);
            String selectSql;
            Cursor cursor = null;
            try {
                // A read handle is enough here, since this method only queries.
                db = helper.getReadDb();
                db.beginTransaction();
                for (int i = 0; i < 10; i++) {
                    selectSql = "select * from scenebind where scenebindIndex = " + scenebindIndex;
                    cursor = db.rawQuery(selectSql, null);
                    if (cursor.moveToFirst()) {//有相同的。
                        Thread.sleep(1000);
                        scenebindIndex = (int) (System.currentTimeMillis() / 1000);
                        cursor.close();
                        cursor = null;
                    } else {
                        cursor.close();
                        cursor = null;
                        break;
                    }
                }
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) { db.endTransaction(); }
                DBHelper.close(db, cursor);
            }
            // Returned even when the probing threw. In that case it holds the last candidate
            // second read before the error.
            return scenebindIndex;
        }
    }

}
