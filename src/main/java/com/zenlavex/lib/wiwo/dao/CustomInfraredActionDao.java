/*
 * Reads and writes rows of the SQLite table customInfractionAction-style table
 * customInfraredAction, mapping each CustomInfraredAction to the columns deviceIndex,
 * customInfraredIndex, customInfraredActionIndex, uid, command, cmd, relay and button. Each public
 * data method gets a handle from the shared DBHelper and runs inside a block synchronized on the
 * string literal "lock". It then passes the database, and any cursor, to DBHelper.close in a
 * finally block. The private insert and selCustomInfraredAction helpers hold the column mapping
 * used by the inserts, restore and both queries. Exceptions are caught and printed rather than
 * thrown, so callers see only return codes or empty results.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.CustomInfraredAction;
import com.zenlavex.lib.wiwo.data.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomInfraredActionDao {

	/**
	 * Singleton helper fetched once in the constructor; each method asks it for a fresh read or
	 * write handle per call.
	 */
	private DBHelper helper;

	public CustomInfraredActionDao(Context context) {
		this.helper = DBHelper.getInstance(context);
	}

	/**
	 * Sets relay on the rows matching both indexes, with all three ints concatenated into the SQL
	 * text. Returns 0 on success and 1 only when execSQL throws SQLException. Zero matching rows
	 * still returns 0.
	 */
	public int updRelay(int customInfraredIndex, int customInfraredActionIndex,
			int relay) {
		// String literals are interned, so this locks one shared String object. Every method here,
		// and every method in CustomInfraredDao that uses the same literal, runs one at a time.
		synchronized ("lock") {
			int result = 0;
			SQLiteDatabase db = null;
			String usql = "update customInfraredAction set relay = " + relay
					+ " where customInfraredIndex = " + customInfraredIndex
					+ " and customInfraredActionIndex = " + customInfraredActionIndex;
			try {
				db = helper.getWriteDb();// 創建或打開數據庫
				db.execSQL(usql);
			} catch (SQLException e) {
				e.printStackTrace();
				result = 1;
			} finally {
				DBHelper.close(db, null);
			}
			return result;
		}
	}

	/**
	 * Rewrites all eight columns from the object on every row whose customInfraredActionIndex
	 * matches, whatever its uid or device. Any exception, including one from a null argument, is
	 * printed and swallowed.
	 */
	public void updCustominfraredAction(CustomInfraredAction customInfraredAction) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					ContentValues cv = new ContentValues();
					cv.put("deviceIndex", customInfraredAction.getDeviceIndex());
					cv.put("customInfraredIndex",customInfraredAction.getCustomInfraedIndex());
					cv.put("customInfraredActionIndex",customInfraredAction.getCustomInfraredActionIndex());
					cv.put("uid", customInfraredAction.getUid());
					cv.put("command", customInfraredAction.getCommand());
					cv.put("cmd", customInfraredAction.getCmd());
					cv.put("relay", customInfraredAction.getRelay());
					cv.put("button", customInfraredAction.getButton());
					String where = "customInfraredActionIndex =?";
					// update takes String selection arguments, so the int is concatenated with "".
					// For example, 7 becomes "7".
					String[] wargs = { customInfraredAction.getCustomInfraredActionIndex() + ""};
					db.update("customInfraredAction", cv, where, wargs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}
	
	/**
	 * Deletes by uid, deviceIndex and action index, with the ints passed as bound Object arguments
	 * rather than spliced into the SQL.
	 */
	public void delCustomInfraredAction(String uid, int deviceIndex, int customInfraredActionIndex) {
		synchronized ("lock") {
			String dsql = "delete from customInfraredAction where uid = ? and deviceIndex = ? and customInfraredActionIndex = ?";

			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.execSQL(dsql, new Object[] { uid, deviceIndex,
						customInfraredActionIndex });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, null);
			}
		}
	}
	
	/**
	 * 根據uid、deviceIndex和cmd刪除自定義紅外按鍵
	 * 
	 * @param uid
	 * @param deviceIndex
	 * @param cmd
	 */
	public void delCustomInfraredActions(String uid, int deviceIndex, String cmd) {
		synchronized ("lock") {

			// Can remove many rows at once. A null cmd binds as NULL, and in SQLite cmd = NULL is
			// never true, so nothing is deleted then.
			String dsql = "delete from customInfraredAction where uid = ? and deviceIndex = ? and cmd = ?";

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
	 * 清除紅外所有按鍵，並插入到SQLite
	 * @param uid
	 * @param deviceIndex
	 * @param customInfraredIndex
	 * @param customInfraredActions
	 */
	public void restore(String uid, int deviceIndex, int customInfraredIndex,
			List<CustomInfraredAction> customInfraredActions) {
		// Returns without touching the table when uid is null, an index is zero or negative, or
		// the list is null. An empty list still deletes the existing rows and inserts nothing.
		if (uid == null || deviceIndex <= 0 || customInfraredIndex <=0) {
			return;
		}
		if (customInfraredIndex <=0 || customInfraredActions == null) {
			return;
		}
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				// The delete and the inserts share one transaction, so the replacement is
				// all-or-nothing. If anything throws, setTransactionSuccessful is never reached,
				// and the endTransaction in finally rolls the delete back.
				db.beginTransaction();
				
				String dsql = "delete from customInfraredAction where uid = ? and deviceIndex = ? and customInfraredIndex = ?";
				db.execSQL(dsql, new Object[]{uid, deviceIndex, customInfraredIndex});

				// One ContentValues is reused for every row. insert puts the same eight keys each
				// time, so each row fully overwrites the previous values. The actions are stored
				// as given, and their uid and indexes are not compared with the parameters.
				ContentValues cv = new ContentValues();
				for (CustomInfraredAction action : customInfraredActions) {
					insert(db, cv, action);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This is only true when an exception skipped the endTransaction above. Ending the
				// transaction here without the success flag discards the partial work.
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, null);
			}
		}
	}
	
	/**
	 * 插入多個自定義紅外按鍵
	 * 
	 * @param customInfraredActions
	 * @return -1:表示插入内部方法异常；否則返回1
	 */
	public int insCustominfraredActions(
			List<CustomInfraredAction> customInfraredActions) {
		synchronized ("lock") {
			// Returns 1 unless an exception aborts the transaction, in which case it returns -1. A
			// null list throws inside try and gives -1. A row that db.insert refuses returns -1
			// from insert without throwing, so it is simply absent while result stays 1. A null or
			// closed database inserts nothing and still returns 1.
			int result = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					db.beginTransaction();
					ContentValues cv = new ContentValues();
					for (CustomInfraredAction action : customInfraredActions) {
						insert(db, cv, action);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					cv.clear();
					cv = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, null);
			}
			return result;
		}
	}

	/**
	 * 插入單個自定義紅外按鍵
	 * 
	 * @param customInfraredAction
	 * @return 插入行的rowId；-1:表示插入失敗
	 */
	public int insCustominfraredAction(CustomInfraredAction customInfraredAction) {
		synchronized ("lock") {
			// Stays -1 when the database is null or closed, when the action is null (insert
			// returns -1), or on exception. Otherwise it holds the rowid that insert returns.
			int result = -1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null && db.isOpen()) {
					ContentValues cv = new ContentValues();
					result = insert(db, cv, customInfraredAction);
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
	 * 根據uid，deviceIndex， cmd 查詢紅外按鍵
	 * 
	 * @param uid
	 * @param deviceIndex
	 * @param cmd
	 * @return 返回List<CustomInfraredAction>
	 */
	public List<CustomInfraredAction> selCustomInfrareds(String uid,
			int deviceIndex, String cmd) {
		synchronized ("lock") {
			List<CustomInfraredAction> customInfraredActions = new ArrayList<CustomInfraredAction>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// deviceIndex is concatenated into the SQL while uid and cmd are bound. String.valueOf
			// turns a null uid or cmd into the text "null", so such a call matches only rows
			// storing that literal string.
			String sql = "select * from customInfraredAction where uid = ? and deviceIndex = "
					+ deviceIndex + " and cmd = ?";
			try {
				db = helper.getReadDb();
				if (db != null) {
					cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(cmd) });
					while (cursor.moveToNext()) {
						// Each row goes through the shared mapping. A null comes back only if the
						// database is closed, and that row is skipped.
						CustomInfraredAction action = selCustomInfraredAction(db, cursor);
						if (action != null) {
							customInfraredActions.add(action);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfraredActions;
		}
	}

	/**
	 * Fills cv with the eight columns and inserts it, returning the new rowid narrowed to int. It
	 * returns -1 if any argument is null or SQLite rejects the row. Callers may pass the same cv
	 * repeatedly because every call puts every key again.
	 */
	private int insert(SQLiteDatabase db, ContentValues cv, CustomInfraredAction customInfraredAction) {
		long result = -1;
		if (db != null && cv != null && customInfraredAction != null) {
			cv.put("deviceIndex", customInfraredAction.getDeviceIndex());
			cv.put("customInfraredIndex",
					customInfraredAction.getCustomInfraedIndex());
			cv.put("customInfraredActionIndex",
					customInfraredAction.getCustomInfraredActionIndex());
			cv.put("uid", customInfraredAction.getUid());
			cv.put("cmd", customInfraredAction.getCmd());
			cv.put("command", customInfraredAction.getCommand());
			cv.put("relay", customInfraredAction.getRelay());
			cv.put("button", customInfraredAction.getButton());

			result = db.insert("customInfraredAction", null, cv);
		}
		return (int) result;
	}

	/**
	 * Builds one action from the cursor's current row, looking each column up by name so the
	 * column order of select * does not matter. The cursor must already be positioned on a row.
	 * Returns null when the database is null or closed, or the cursor is null.
	 */
	private CustomInfraredAction selCustomInfraredAction(SQLiteDatabase db,
			Cursor cursor) {

		if (db == null || !db.isOpen() || cursor == null) {
			return null;
		}
		int customInfraredActionIndex = cursor.getInt(cursor
				.getColumnIndex("customInfraredActionIndex"));
		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		int deviceIndex = cursor.getInt(cursor
				.getColumnIndex("deviceIndex"));
		int customInfraredIndex = cursor.getInt(cursor
				.getColumnIndex("customInfraredIndex"));
		int button = cursor.getInt(cursor.getColumnIndex("button"));
		String command = cursor.getString(cursor.getColumnIndex("command"));
		String cmd = cursor.getString(cursor.getColumnIndex("cmd"));
		int relay = cursor.getInt(cursor.getColumnIndex("relay"));

		CustomInfraredAction customInfraredAction = new CustomInfraredAction();
		customInfraredAction
				.setCustomInfraredActionIndex(customInfraredActionIndex);
		customInfraredAction.setDeviceIndex(deviceIndex);
		customInfraredAction.setCustomInfraedIndex(customInfraredIndex);
		customInfraredAction.setCommand(command);
		customInfraredAction.setRelay(relay);
		customInfraredAction.setUid(uid);
		customInfraredAction.setCmd(cmd);
		customInfraredAction.setButton(button);

		return customInfraredAction;
	}
	
	/**
	 * Returns every row in SQLite's order. An empty table or any exception gives an empty list,
	 * never null.
	 */
	public List<CustomInfraredAction> selAllCustomInfraredActions(){
		synchronized ("lock") {
			List<CustomInfraredAction> customInfraredActions = new ArrayList<CustomInfraredAction>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String sql = "select * from customInfraredAction ";
			try {
				db = helper.getReadDb();
				if (db != null) {
					cursor = db.rawQuery(sql, null);
					while (cursor.moveToNext()) {
						CustomInfraredAction action = selCustomInfraredAction(db, cursor);
						if (action != null) {
							customInfraredActions.add(action);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return customInfraredActions;
		}
	}

}
