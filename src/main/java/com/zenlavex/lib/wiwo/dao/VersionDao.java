/*
 * Stores and reads per-gateway version rows in the SQLite version table; each row holds a uid, a
 * tableNo, a tableVersion and optionally an rfid. Every method takes DBHelper.LOCK, gets a
 * database from the shared DBHelper, does its work and closes that database before releasing the
 * lock, so calls from different threads run one at a time. Errors become a return code, a null
 * result or an empty list, except in delVerionByUid, which catches only SQLException.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Version;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *	版本数据存放方式
 *	每个网关uid对应数据表No. 1~4
 *
 *	版本数据为Int值，从0开始起
 */																						
public class VersionDao {
	private final String TAG = "VersionDao";
	private DBHelper helper;

	public VersionDao(Context context){
		// The helper is the process-wide singleton, so every VersionDao shares one
		// SQLiteOpenHelper.
		helper = DBHelper.getInstance(context);
	}
	public void insVersions(String uid) {
		synchronized (DBHelper.LOCK) {
			LibLog.d(TAG, "insVersions()");
			SQLiteDatabase db = null;
			try{
				db = helper.getReadDb();
				db.beginTransaction();
				
				ContentValues cv = new ContentValues();
				// Seeds four rows for the gateway, tableNo 1 to 4, each at version 0. The one
				// ContentValues is reused, and each put overwrites its key, so each row gets its
				// own tableNo; rfid is left unset here.
				for(int i=0;i<4;i++)
				{
					cv.put("tableNo", (i+1));
					cv.put("tableVersion", 0);
					cv.put("uid", uid);
					db.insert("version", null, cv);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					// The transaction is marked successful in finally, so rows inserted before an
					// exception are still committed.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}
	
	public void insVersions(String uid,int rfid) {
		synchronized (DBHelper.LOCK) {
			LibLog.d(TAG, "insVersions()");
			SQLiteDatabase db = null;
			try{
				db = helper.getReadDb();
				db.beginTransaction();				
				final ContentValues cv = new ContentValues();
				// Same seeding as above, with rfid stored in all four rows; calling it twice for
				// one uid adds four more rows, since the table has no unique constraint.
				for(int i=0;i<4;i++)
				{
					cv.put("tableNo", (i+1));
					cv.put("tableVersion", 0);
					cv.put("uid", uid);
					cv.put("rfid", rfid);
					db.insert("version", null, cv);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}
	
	public void insVersions(List<Version> versions) 
	{
		synchronized (DBHelper.LOCK) {
			LibLog.d(TAG, "insVersions()");
			SQLiteDatabase db = null;
			try{
				db = helper.getWritableDatabase();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				// One row per list entry, without rfid; entries sharing uid and tableNo become
				// separate rows.
				for (Version version : versions) 
				{
					cv.put("tableNo", version.getTableNo());
					cv.put("tableVersion", version.getTableVersion());
					cv.put("uid", version.getUid());
					db.insert("version", null, cv);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}
	/**
	 * 
	 * <p>DESC</p>删除网关对应的版本数据<br/>
	 * @param uid
	 * @return 成功返回0，失败返回1
	 */
	public int delVerionByUid(String uid){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				// Removes every row for the uid, and a uid with no rows still returns 0. A null
				// database from getWriteDb raises a NullPointerException, which is not an
				// SQLException and so reaches the caller.
				db.execSQL("delete from version where uid = ?", new Object[] {uid});
				return 0;
			} catch (SQLException e){
				e.printStackTrace();
			} finally {
				if(db != null){
					db.close();
					db = null;
				}				
			}
			return 1;
		}
	}
	/**
	 * 
	 * <p>DESC</p>更新版本号<br/>
	 * @param uid
	 * @param tableNo
	 * @param tableVersion
	 * @return 成功返回0，失败返回1
	 */
	public int updVersion(String uid, int tableNo, int tableVersion){
		synchronized (DBHelper.LOCK) {
			LibLog.d(TAG, "updVersion()-uid="+uid+",tableNo="+tableNo+",tableVersion="+tableVersion);
			SQLiteDatabase db = null;
			try{
				db = helper.getWriteDb();
				
				StringBuilder sql = new StringBuilder();
				sql.append("update version set tableVersion = ");
				// tableVersion is an int, so only digits are appended to the SQL text; uid and
				// tableNo are bound.
				sql.append(tableVersion);
				sql.append(" where uid = ? and tableNo = ?");
				db.execSQL(sql.toString(), new Object[] {uid, tableNo});
				
				// The nested queryVersion takes the same lock again, which Java allows for the
				// thread already holding it.
				LibLog.d(TAG, ""+queryVersion(uid, tableNo));
				return 0;
			}catch(Exception e){
				e.printStackTrace();
				return 1;
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
	}
	
	/**
	 * 
	 * <p>DESC</p>根据网关uid和表的类型，返回表的版本号<br/>
	 * @param uid
	 * @param tableNo
	 * @return
	 */
	public Version queryVersion(String uid,int tableNo){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor c = null;
			try{
				db = helper.getReadableDatabase();
				
				StringBuilder sql = new StringBuilder();
				sql.append("select * from version where uid = ? and tableNo = ");
				// Only the first matching row is read. For example, if insVersions ran twice for a
				// uid, two rows with tableNo 2 exist and whichever the cursor returns first gives
				// the version. The result is null if no row matches or on error.
				sql.append(tableNo);
				c = db.rawQuery(sql.toString(), new String[] {uid});
				Version version =null;
				if(c.moveToFirst()){
					version= new Version();
					version.setTableNo(tableNo);
					version.setTableVersion(c.getInt(c.getColumnIndex("tableVersion")));
					version.setRfid(c.getInt(c.getColumnIndex("rfid")));
					version.setUid(uid);
				}
				return version;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}finally{
				if(c != null){
					c.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
	}
	
	/**
	 * 
	 * <p>DESC</p>根据网关UID查询对应的所有版本号表<br/>
	 * @param uid
	 * @return
	 */
	public List<Version> queryVerionByUid(String uid) 
	{
		synchronized (DBHelper.LOCK) {
			List<Version> outletVersions = new ArrayList<Version>();
			SQLiteDatabase db = null;
			Cursor c = null;
			Version version =null;
			try {
				db = helper.getReadDb();
				StringBuilder sql = new StringBuilder();
				sql.append("select * from version where uid = ?");
				c = db.rawQuery(sql.toString(), new String[] {uid});
				// The uid is set from the argument, not from the row. If an exception occurs
				// mid-loop, the rows read so far stay in the returned list.
				while (c.moveToNext()) 
				{
					version = new Version();
					version.setTableNo(c.getInt(c.getColumnIndex("tableNo")));
					version.setTableVersion(c.getInt(c.getColumnIndex("tableVersion")));
					version.setRfid(c.getInt(c.getColumnIndex("rfid")));
					version.setUid(uid);
					outletVersions.add(version);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return outletVersions;
		}
	}

	/**
	 * 
	 * <p>DESC</p>查询所有的版本号<br/>
	 * @return
	 */
	public List<Version> queryAllVerion(){
		synchronized (DBHelper.LOCK) {
			List<Version> outletVersions = new ArrayList<Version>();
			SQLiteDatabase db = null;
			Cursor c = null;
			Version version =null;
			try {
				db = helper.getReadDb();
				StringBuilder sql = new StringBuilder();
				sql.append("select * from version");
				c = db.rawQuery(sql.toString(), null);
				while (c.moveToNext()) {
					version = new Version();
					version.setTableNo(c.getInt(c.getColumnIndex("tableNo")));
					version.setTableVersion(c.getInt(c.getColumnIndex("tableVersion")));
					version.setRfid(c.getInt(c.getColumnIndex("rfid")));
					version.setUid(c.getString(c.getColumnIndex("uid")));
					outletVersions.add(version);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// DBHelper.close skips nulls, so it also works when rawQuery failed before a
				// cursor existed.
				DBHelper.close(db, c);
			}
			return outletVersions;
		}
	}
}
