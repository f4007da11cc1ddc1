/*
 * Stores and queries CustomInfrared records in the SQLite table customInfrared, one row per record
 * with the columns customInfraredIndex, uid, name, deviceIndex, deviceType, button, rfid, cmd and
 * tag. The single-record lookup, the name lookup, the update and the delete identify a record by
 * the triple uid, deviceIndex and cmd. Every public data method except selCustonName runs inside a
 * block synchronized on the literal "lock", the same interned object CustomInfraredActionDao
 * locks. Each method releases the database and any cursor through DBHelper.close in finally. The
 * private selCustomInfrared(Cursor) and insert helpers hold the row-to-object mapping shared by
 * the queries and the inserts.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.CustomInfrared;
import com.zenlavex.lib.wiwo.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomInfraredDao {

	/**
	 * Singleton helper; each method asks it for its own read or write handle.
	 */
	private DBHelper helper;

	public CustomInfraredDao(Context context) {
		this.helper = DBHelper.getInstance(context);
	}

	/**
	 * Overwrites all nine columns of the rows matching the object's own uid, deviceIndex and cmd.
	 * Those three keys are written back with the values used to find the row, so this method
	 * cannot change them. A null argument throws inside try and is only printed.
	 */
	public void updCustominfrared(CustomInfrared customInfrared) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					ContentValues cv = new ContentValues();
					cv.put("customInfraredIndex", customInfrared.getCustomInfraredIndex());
					cv.put("uid", customInfrared.getUid());
					cv.put("name", customInfrared.getName());
					cv.put("deviceIndex", customInfrared.getDeviceIndex());
					cv.put("deviceType", customInfrared.getDeviceType());
					cv.put("button", customInfrared.getButton());
					cv.put("rfid", customInfrared.getRfid());
					cv.put("cmd", customInfrared.getCmd());
					cv.put("tag", customInfrared.getTag());
					String where = "uid=? and deviceIndex=? and cmd=?";
					// Selection arguments are Strings, so deviceIndex is concatenated with "". For
					// example, 3 becomes "3".
					String[] whereValue = { customInfrared.getUid(), customInfrared.getDeviceIndex()+"",customInfrared.getCmd()};
					db.update("customInfrared", cv, where, whereValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}
	
	public int insCustominfrareds(List<CustomInfrared> customInfrareds) {
		synchronized ("lock") {
			// Returns 1 unless an exception aborts the batch, in which case it returns -1. Rows
			// that db.insert refuses do not throw and are just missing. A null or closed database
			// skips everything and still returns 1.
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if(db != null && db.isOpen()){
					// All inserts share one transaction. It commits only after the loop; if an
					// insert throws, the endTransaction in finally runs without the success flag
					// and rolls back.
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					for(CustomInfrared ir : customInfrareds){
						insert(db, cv, ir);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					cv.clear();
					cv = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result =  -1;
			} finally {
				// Reached in a transaction only after an exception, so ending it here rolls the
				// partial batch back.
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, null);
			}
			return result;
		}
	}
	
	/**
	 * 插入單個自定義紅外
	 * 
	 * @param customInfrared
	 * @return 插入行的rowId；-1:表示插入失敗
	 */
	public int insCustominfrared(CustomInfrared customInfrared) {
		synchronized ("lock") {
			// Stays -1 for a null or closed database, a null record, or an exception. Otherwise it
			// holds the rowid from insert.
			int result = -1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if(db != null && db.isOpen()){
					ContentValues cv = new ContentValues();
					result = insert(db, cv, customInfrared);
					cv.clear();
					cv = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
			return result;
		}
	}

	/**
	 * 根據給定條件選擇自定義紅外項目
	 * 
	 * @param uid
	 * @param deviceIndex
	 * @param cmd
	 * @return 返回CustomInfrared
	 */
	public CustomInfrared selCustomInfrared(String uid, int deviceIndex,
			String cmd) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// deviceIndex goes into the SQL text while uid and cmd are bound. String.valueOf turns
			// a null uid or cmd into the text "null".
			String sql = "select * from customInfrared where uid = ? and deviceIndex = "
					+ deviceIndex + " and cmd = ?";
			try {
				db = helper.getReadDb();
				if (db != null) {
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cmd) });
					// Only the first matching row is mapped. Returning inside try still runs
					// finally, so the cursor and database are released. No match or an exception
					// gives null.
					if (cursor.moveToFirst()) {
						return selCustomInfrared(cursor);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return null;
		}
	}

	/**
	 * 根據uid和deviceIndex查找所有的功能，包括多鍵和單鍵
	 * 
	 * @param uid
	 * @param deviceIndex
	 * @return 返回數據集合
	 */
	public List<CustomInfrared> selCustomInfrareds(String uid, int deviceIndex) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CustomInfrared> customInfrareds = new ArrayList<CustomInfrared>();

			// Filters on uid and deviceIndex alone, so rows of every tag value come back, in
			// SQLite's order. No match gives an empty list.
			String sql = "select * from customInfrared where uid = ? and deviceIndex = " + deviceIndex;
			try {
				db = helper.getReadDb();
				if (db != null) {
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
					while (cursor.moveToNext()) {
						CustomInfrared customInfrared = selCustomInfrared(cursor);
						if (customInfrared != null) {
							customInfrareds.add(customInfrared);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfrareds;
		}
	}
	/**
	 * 查找某一設備的所有單鍵功能
	 * @param uid
	 * @param deviceIndex
	 * @return 返回數據集合
	 */
	public List<CustomInfrared> selCustomSingleInfrareds(String uid, int deviceIndex){
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<CustomInfrared> customInfrareds = new ArrayList<CustomInfrared>();

			// Same query as selCustomInfrareds plus tag = 0, so only rows whose tag is 0 are
			// returned.
			String sql = "select * from customInfrared where uid = ? and deviceIndex = "
					+ deviceIndex +" and tag = 0";
			try {
				db = helper.getReadDb();
				if (db != null) {
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
					while (cursor.moveToNext()) {
						CustomInfrared customInfrared = selCustomInfrared(cursor);
						if (customInfrared != null) {
							customInfrareds.add(customInfrared);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfrareds;
		}
	}
	/**
	 * 根據給定條件選取自定義紅外遙控名字
	 * 
	 * @param uid
	 * @param deviceIndex
	 * @param cmd
	 * @return 返回自定義紅外遙控名字
	 */
	public String selCustonName(String uid, int deviceIndex, String cmd) {
		String name = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String sql = "select name from customInfrared where uid = ? and deviceIndex = "
				+ deviceIndex + " and cmd = ?";
		try {
			db = helper.getReadDb();
			if (db != null) {
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cmd) });
				// Every match overwrites name, so with duplicate rows the last one the cursor
				// yields wins. No match leaves null.
				while (cursor.moveToNext()) {
					name = cursor
							.getString(cursor.getColumnIndex("name"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DBHelper.close(db, cursor);
		}
		return name;
	}
	
	/**
	 * 選取數據庫所有的自定義紅外
	 * @return 返回數據集合
	 */
	public List<CustomInfrared> selAllCustomInfrareds(){
		synchronized ("lock") {
			List<CustomInfrared> customInfrareds = new ArrayList<CustomInfrared>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				if(db != null){
					// Unfiltered read of the whole table. An empty table or an exception yields an
					// empty list, never null.
					cursor = db.rawQuery("select * from customInfrared", null);
					while(cursor.moveToNext()){
						CustomInfrared customInfrared = selCustomInfrared(cursor);
						if(customInfrared != null){
							customInfrareds.add(customInfrared);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				DBHelper.close(db, cursor);
			}
			return customInfrareds;
		}
		
	}
	
	/**
	 * 根據uid，deviceIndex，cmd刪除某個遙控按鍵，單鍵或多鍵
	 * @param uid
	 * @param deviceIndex
	 * @param cmd
	 */
	public void delCustomInfrared(String uid, int deviceIndex, String cmd) {
		synchronized ("lock") {
			// Removes every row matching the triple. Zero matches is not an error, and a
			// SQLException is printed and swallowed, so callers cannot tell whether anything was
			// deleted.
			String dsql = "delete from customInfrared where uid = ? and deviceIndex = ? and cmd = ?";
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.execSQL(dsql, new Object[] { uid, deviceIndex, cmd });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * Maps the cursor's current row by column name, so the cursor must already sit on a row. Only
	 * a null cursor yields null.
	 */
	private CustomInfrared selCustomInfrared(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		int customInfraredIndex = cursor.getInt(cursor
				.getColumnIndex("customInfraredIndex"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		int deviceIndex = cursor.getInt(cursor
				.getColumnIndex("deviceIndex"));
		int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		int button = cursor.getInt(cursor.getColumnIndex("button"));
		int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
		String cmd = cursor.getString(cursor.getColumnIndex("cmd"));
		int tag = cursor.getInt(cursor.getColumnIndex("tag"));

		CustomInfrared customInfrared = new CustomInfrared();
		customInfrared.setCustomInfraredIndex(customInfraredIndex);
		customInfrared.setName(name);
		customInfrared.setDeviceType(deviceType);
		customInfrared.setRfid(rfid);
		customInfrared.setButton(button);
		customInfrared.setUid(uid);
		customInfrared.setDeviceIndex(deviceIndex);
		customInfrared.setCmd(cmd);
		customInfrared.setTag(tag);
		return customInfrared;
	}

	/**
	 * Puts all nine columns into the reused cv and inserts. Returns the rowid cast to int, or -1
	 * when any argument is null or the insert fails.
	 */
	private int insert(SQLiteDatabase db, ContentValues cv, CustomInfrared customInfrared) {
		long result = -1;
		if (db != null && cv != null && customInfrared != null) {
			cv.put("customInfraredIndex", customInfrared.getCustomInfraredIndex());
			cv.put("uid", customInfrared.getUid());
			cv.put("name", customInfrared.getName());
			cv.put("deviceIndex", customInfrared.getDeviceIndex());
			cv.put("deviceType", customInfrared.getDeviceType());
			cv.put("button", customInfrared.getButton());
			cv.put("rfid", customInfrared.getRfid());
			cv.put("cmd", customInfrared.getCmd());
			cv.put("tag", customInfrared.getTag());
			result = db.insert("customInfrared", null, cv);
		}
		return (int)result;
	}

}
