/*
 * Stores and reads scenes (an index, a name and a picture id) in the scene table through a
 * DBHelper instance fetched when the SceneDao is built. Every method synchronizes on the same
 * interned string literal, so calls from any SceneDao instance run one at a time. Each method
 * opens a readable or writable database from the helper, does its work, and closes the database in
 * a finally block. Failures are printed and turned into default results (null, an empty list, 0 or
 * 1) rather than thrown, except in delSceneBySceneNo, which catches only SQLException.
 * obtainSceneIndex derives from the clock an index not yet present in the table, and deleting a
 * scene also removes its scenebind rows.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Scene;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SceneDao.java
 * 
 * 情景操作类.
 */
public class SceneDao {
    private String TAG = "SceneDao";
    /**
     * Shared helper instance returned by DBHelper.getInstance, and the only source of database
     * handles in this class.
     */
    private DBHelper helper;

    public SceneDao(Context context) {
        helper = DBHelper.getInstance(context);
    }

    /**
     * 成批数据库操作,插入多条情景.
     * 
     * @param scenes
     * */
    public void insScenes(List<Scene> scenes) {
        // Rows are inserted in one transaction; an exception rolls it back, is only printed, and
        // the caller is not told.
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                db.beginTransaction();
                // One ContentValues is reused for every row; each put overwrites the previous
                // scene's value under the same key, so no stale column carries over.
                ContentValues cv = new ContentValues();
                for (Scene scene : scenes) {
                    cv.put("sceneIndex", scene.getSceneIndex());
                    cv.put("sceneName", scene.getSceneName());
                    cv.put("picId", scene.getPicId());
                    db.insert("scene", null,
                            cv);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction is still open here only when an exception skipped the
                // endTransaction call above; ending it without setTransactionSuccessful rolls back
                // every row inserted so far.
                if (db != null && db.inTransaction()) { db.endTransaction(); }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 插入情景.
     * 
     * @param scene
     */
    public int insScene(Scene scene) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            // Starting at 1 means an exception thrown before the insert result is read is also
            // reported as failure.
            int result = 1;
            try {
                db = helper.getWriteDb();
                ContentValues cv = new ContentValues();
                cv.put("sceneIndex", scene.getSceneIndex());
                cv.put("sceneName", scene.getSceneName());
                cv.put("picId", scene.getPicId());
                int id = (int) db.insert("scene",
                        null, cv);
                // SQLiteDatabase.insert returns -1 on failure, so any negative id means no row was
                // added.
                if (id < 0) {
                    result = 1;
                    LibLog.e(TAG, "insScene(),添加情景失败");
                } else {
                    result = 0;
                    LibLog.i(TAG, "insScene(),添加情景成功"
                            + scene.getSceneIndex() + "--" + scene.getSceneName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }
            return result;
        }
    }

    /**
     * 根据情景号查询对应的情景.
     * 
     * @param sceneIndex
     *            情景号
     * @return
     */
    public Scene selSceneBySceneNo(int sceneIndex) {
        // Returns the first row whose sceneIndex matches, or null when no row matches or the query
        // throws.
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            Scene scene = null;
            try {
                db = helper.getReadDb();
                c = db.rawQuery("select * from scene"
                        + " where sceneIndex=?", new String[] { sceneIndex
                        + "" });
                if (c.moveToFirst()) {
                    scene = new Scene();
                    scene.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    scene.setSceneName(c.getString(c
                            .getColumnIndex("sceneName")));
                    scene.setPicId(c.getInt(c.getColumnIndex("picId")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return scene;
        }
    }

    /**
     * 根据情景名称查询对应的情景.
     * 
     * @param sceneName
     *            情景名称
     * @return
     */
    public Scene selSceneBySceneName(String sceneName) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            Scene scene = null;
            try {
                db = helper.getReadDb();
                c = db.rawQuery("select * from scene"
                        + " where sceneName=?", new String[] { sceneName + "" });
                if (c.moveToFirst()) {
                    scene = new Scene();
                    scene.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    scene.setSceneName(c.getString(c
                            .getColumnIndex("sceneName")));
                    scene.setPicId(c.getInt(c.getColumnIndex("picId")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return scene;
        }
    }

    /**
     * 查询所有情景.
     * 
     * @return
     */
    public List<Scene> selAllScene() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            // Created before the try, so the caller always gets a list: it is empty when the table
            // is empty, and it holds only the rows read so far if an exception stops the loop.
            List<Scene> list = new ArrayList<Scene>();
            try {
                db = helper.getReadDb();
                c = db.rawQuery("select * from scene", null);
                while (c.moveToNext()) {
                    Scene scene = new Scene();
                    scene.setSceneIndex(c.getInt(c.getColumnIndex("sceneIndex")));
                    scene.setSceneName(c.getString(c
                            .getColumnIndex("sceneName")));
                    scene.setPicId(c.getInt(c.getColumnIndex("picId")));
                    list.add(scene);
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
     * 查询情景数量.
     * 
     * @return
     */
    public int selSceneNum() {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor c = null;
            int result = 0;
            try {
                db = helper.getReadDb();
                // count(*) always yields exactly one row, so the loop reads a single value; result
                // stays 0 if the query throws.
                c = db.rawQuery("select count(*) from scene", null);
                while (c.moveToNext()) {
                    result = c.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, c);
            }
            return result;
        }
    }

    /**
     * 修改情景名称和情景图片.
     * 
     * @param sceneIndex
     * @param sceneName
     * @param picId
     */
    public void updScene(int sceneIndex, String sceneName, int picId) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                String sql = "update scene"
                        + " set sceneName = ?, picId = ?"
                        + " where sceneIndex = ?";
                // If no row has this sceneIndex, the statement changes nothing and no error is
                // reported.
                db.execSQL(sql, new Object[] { sceneName, picId, sceneIndex });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * 根据情景号删除情景，并删除该情景的绑定记录.
     * 
     * @param sceneIndex
     */
    public void delSceneBySceneNo(int sceneIndex) {
        synchronized ("lock") {
            SQLiteDatabase db = null;
            try {
                db = helper.getWriteDb();
                if (db != null) {
                    // Both deletes share one transaction, so the scene and its scenebind rows are
                    // removed together or not at all.
                    db.beginTransaction();
                    String sql = "delete from scene"
                            + " where sceneIndex = ?";
                    db.execSQL(sql, new Object[] { sceneIndex });
                    sql = "delete from scenebind"
                            + " where sceneIndex = ?";
                    db.execSQL(sql, new Object[] { sceneIndex });
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (db != null && db.inTransaction()) { db.endTransaction(); }
                DBHelper.close(db, null);
            }
        }
    }

    /**
     * 获取情景编号.
     * 
     * @return
     */
    public int obtainSceneIndex() {
        // This method holds the shared monitor while it sleeps, so every other method of this
        // class waits for up to about ten seconds.
        synchronized ("lock") {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // The candidate index is the current time in whole seconds, cast to int.
            int sceneIndex = (int) (System.currentTimeMillis() / 1000);
            try {
                db = helper.getReadDb();
                db.beginTransaction();
                // The method makes at most ten lookups. For example, if the candidate 1000 already
                // exists, it sleeps one second and tries a new reading of about 1001. After the
                // tenth lookup finds a match, the freshly computed candidate is returned without
                // being checked.
                for (int i = 0; i < 10; i++) {
                    cursor = db.rawQuery("select * from scene"
                            + " where sceneIndex = " + sceneIndex, null);
                    if (cursor.moveToFirst()) {
                        // An InterruptedException from this sleep lands in the catch below, and
                        // the candidate held at that moment is returned.
                        Thread.sleep(1000);
                        sceneIndex = (int) (System.currentTimeMillis() / 1000);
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
                if (db != null) {
                    db.close();
                }
                // A cursor is only still open here when an exception was thrown between rawQuery
                // and the close calls in the loop.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
            return sceneIndex;
        }
    }
}
