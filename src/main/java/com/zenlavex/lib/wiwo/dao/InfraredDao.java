/*
 * Stores, reads and deletes learned infrared codes in the irLearn table, opening the database
 * through the DBHelper held by each instance and closing it before each method returns. A caller
 * can use obtainIndex for a seconds-based irIndex not yet in the table, then write codes with
 * insInfrareds, which replaces a device's codes, or insInfrared, which adds one. Lookups go by
 * uid, deviceIndex and command, or by uid and deviceIndex, and queryAllInfrared joins irLearn with
 * the device table. updPrevioudsStatus flips previousStatus for a device, and queryInfrared reads
 * that flag to choose between the rows of a toggling key. Every method locks on the same interned
 * string literal, so their database work runs one call at a time.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Infrared;
import com.zenlavex.lib.wiwo.constant.DeviceType;
import com.zenlavex.lib.wiwo.data.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfraredDao {

	/**
	 * Obtained once from DBHelper.getInstance; every method opens its database through it and
	 * closes it again before returning.
	 */
	private DBHelper helper;

	public InfraredDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * Returns the current time in seconds as an index, waiting up to 10 times
	 * for one second while that index is already used in irLearn.
	 */
	public int obtainIndex() {
		// String literals are interned, so this lock and the same literal in every other method
		// here refer to one object, and their queries never interleave.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// Milliseconds are divided down to whole seconds and cast to int; for example 5250 ms
			// gives 5.
			int irIndex = (int) (System.currentTimeMillis() / 1000);
			try {
				db = helper.getReadDb();
				// The lookups run inside a transaction, which the finally block marks successful
				// and ends whether or not the loop threw.
				db.beginTransaction();
				// At most ten lookups are made. If the tenth one also finds the index taken, the
				// value computed after the last sleep is returned without being checked.
				for (int i = 0; i < 10; i++) {
					cursor = db.rawQuery("select * from irLearn where irIndex = " + irIndex, null);
					if (cursor.moveToFirst()) {
						// Waiting a second moves the clock on, so the next seconds value differs
						// from the taken one.
						Thread.sleep(1000);
						irIndex = (int) (System.currentTimeMillis() / 1000);
						cursor.close();
						cursor = null;
					} else {
						cursor.close();
						cursor = null;
						break;
					}
				}
			} catch (Exception e) {
				// An exception, including an interrupt during the sleep, still returns the irIndex
				// held at that moment.
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
				// The cursor is still open here only when an exception left the loop before it was
				// closed.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
			return irIndex;
		}
	}

	public void insInfrareds(List<Infrared> infrareds) {
		// An empty or null list skips all database work, so only the two messages are printed.
		System.out.println("start insInfrareds");
		if (infrareds != null && infrareds.size() > 0) {
			// The key joins uid and deviceIndex, so repeated entries for the same pair collapse
			// into one delete of that uid's device.
			Map<String, Infrared> deviceIndexMap = new HashMap<String, Infrared>();
			for (Infrared infrared : infrareds) {
				// For example, a uid of "ab" with deviceIndex 12 gives the key "ab12".
				deviceIndexMap.put(infrared.getUid() + infrared.getDeviceIndex(), infrared);
			}
			synchronized ("lock") {
				SQLiteDatabase db = null;
				try {
					db = helper.getWriteDb();
					db.beginTransaction();
					// Existing codes for each device are removed before the new ones are
					// inserted, all inside one transaction. The list therefore replaces, rather
					// than adds to, what was stored for those devices.
					for (Map.Entry<String, Infrared> entry : deviceIndexMap.entrySet()) {
						db.execSQL("delete from irLearn where uid = ? and deviceIndex = ?", new Object[]{entry.getValue().getUid(), entry.getValue().getDeviceIndex()});
					}
					// Every entry of the original list is inserted, including repeated pairs that
					// the map merged for the delete step.
					for (Infrared infrared : infrareds) {
						String uid = infrared.getUid();
						String command = infrared.getCommand();
						int irIndex = infrared.getIrIndex();
						int length = infrared.getLength();
						int turn = infrared.getTurn();
						byte[] ir = infrared.getIr();
						ContentValues cv = new ContentValues();
						cv.put("irIndex", irIndex);
						cv.put("deviceIndex", infrared.getDeviceIndex());
						cv.put("command", command);
						cv.put("length", length);
						cv.put("ir", ir);
						cv.put("turn", turn);
						cv.put("turnStatus", infrared.getTurnStatus());
						cv.put("previousStatus", infrared.getPreviousStatus());
						cv.put("rfid", infrared.getRfid());
						cv.put("uid", uid);
						// SQLiteDatabase.insert reports a failed row by returning -1 instead of
						// throwing, so a failed row does not stop the remaining inserts or the
						// commit.
						db.insert("irLearn", null, cv);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// An exception before the commit arrives here with the transaction still open;
					// ending it unmarked rolls back the deletes and inserts together.
					if (db != null && db.inTransaction()) { db.endTransaction(); }
					DBHelper.close(db, null);
				}
			}
			if (deviceIndexMap != null) {
				deviceIndexMap.clear();
				deviceIndexMap = null;
			}
		}
		System.out.println("end insInfrareds");
	}

	/**
	 * Adds one row without deleting existing codes for the device, and outside any transaction; a
	 * null argument does nothing.
	 */
	public void insInfrared(Infrared infrared) {
		synchronized ("lock") {
			if (infrared != null) {
				SQLiteDatabase db = null;
				try {
					db = helper.getWriteDb();
					ContentValues cv = new ContentValues();
					cv.put("irIndex", infrared.getIrIndex());
					cv.put("deviceIndex", infrared.getDeviceIndex());
					cv.put("command", infrared.getCommand());
					cv.put("length", infrared.getLength());
					cv.put("ir", infrared.getIr());
					cv.put("rfid", infrared.getRfid());
					cv.put("turn", infrared.getTurn());
					cv.put("turnStatus", infrared.getTurnStatus());
					cv.put("previousStatus", infrared.getPreviousStatus());
					cv.put("uid", infrared.getUid());
					db.insert("irLearn", null, cv);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					DBHelper.close(db, null);
				}
			}
		}
	}

	/**
	 * The result is true when at least one row matches all three values, and false when there is
	 * no match or the query throws.
	 */
	public boolean isLearned(String uid, int deviceIndex, String command) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			boolean isLearned = false;
			try {
				db = helper.getWriteDb();
				String sql = "select * from irLearn where uid = ? and deviceIndex = ? and command = ?";
				// deviceIndex is passed to the query as text, because rawQuery takes its arguments
				// only as strings.
				String[] selectionArgs = new String[]{uid, deviceIndex + "", command};
				cursor = db.rawQuery(sql, selectionArgs);
				if (cursor.moveToFirst()) {
					isLearned = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return isLearned;
		}
	}

	public List<Infrared> queryAllInfrared() {
		synchronized ("lock") {
			Infrared infrared = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			List<Infrared> infrareds = new ArrayList<Infrared>();
			try {
				db = helper.getWriteDb();
				// The inner join drops codes whose deviceIndex has no row in the device table, and
				// no uid filter is applied, so codes of every uid are returned.
				String sql = "select irLearn.irIndex as irIndex," +
						"irLearn.deviceIndex as deviceIndex," +
						"irLearn.length as length," +
						"irLearn.rfid as rfid," +
						"irLearn.uid as uid," +
						"irLearn.turn as turn," +
						"irLearn.turnStatus as turnStatus," +
						"irLearn.previousStatus as previousStatus," +
						"irLearn.command as command," +
						"irLearn.ir as ir," +
						"device.deviceType as deviceType," +
						"device.standardIRFlag as standardIRFlag " +
						"from irLearn,device " +
						"where irLearn.deviceIndex = device.deviceIndex";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					// standardIRFlag and deviceType are read only to filter rows; neither is
					// stored in the returned Infrared.
					int standardIRFlag = cursor.getInt(cursor.getColumnIndex("standardIRFlag"));
					// Skip standard codes
					if (standardIRFlag == 1) {
						continue;
					}
					int deviceType = cursor.getInt(cursor.getColumnIndex("deviceType"));
					if (deviceType == DeviceType.MI || deviceType == DeviceType.APPLE_TV) {
						// Skip device types 20 and 21
						continue;
					}
					int irIndex = cursor.getInt(cursor.getColumnIndex("irIndex"));
					int deviceIndex = cursor.getInt(cursor.getColumnIndex("deviceIndex"));
					int length = cursor.getInt(cursor.getColumnIndex("length"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int turn = cursor.getInt(cursor.getColumnIndex("turn"));
					int turnStatus = cursor.getInt(cursor.getColumnIndex("turnStatus"));
					int previousStatus = cursor.getInt(cursor.getColumnIndex("previousStatus"));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String command = cursor.getString(cursor.getColumnIndex("command"));
					byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
					infrared = new Infrared();
					infrared.setIrIndex(irIndex);
					infrared.setDeviceIndex(deviceIndex);
					infrared.setIr(ir);
					infrared.setLength(length);
					infrared.setCommand(command);
					infrared.setRfid(rfid);
					infrared.setTurn(turn);
					infrared.setTurnStatus(turnStatus);
					infrared.setUid(uid);
					infrared.setPreviousStatus(previousStatus);
					infrareds.add(infrared);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return infrareds;
		}
	}

	/**
	 * Returns the matching row; of a toggling key's twins (turn 1), the one whose turnStatus equals
	 * previousStatus. It returns null when there is no match or the query throws.
	 * deviceIndex, uid and command are copied from the arguments, not read from the row.
	 */
	public Infrared queryInfrared(String uid, int deviceIndex, String command) {
		synchronized ("lock") {
			Infrared infrared = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "select irIndex,length,ir,rfid,turn,turnStatus,previousStatus from irLearn where uid = ? and deviceIndex = ? and command = ?";
				String[] selectionArgs = new String[]{uid, deviceIndex + "", command};
				cursor = db.rawQuery(sql, selectionArgs);
				// The loop stops after the first row unless that row has turn 1 and a turnStatus
				// different from previousStatus. For example, with twins whose turnStatus is 0 and
				// 1 and whose previousStatus is 1, the first row fails and the second is returned.
				// If no twin matches, the last row read is returned.
				while ((infrared == null || infrared.getTurn() == 1 && infrared.getTurnStatus() != infrared.getPreviousStatus()) && cursor.moveToNext()) {
					int irIndex = cursor.getInt(cursor.getColumnIndex("irIndex"));
					int length = cursor.getInt(cursor.getColumnIndex("length"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int turn = cursor.getInt(cursor.getColumnIndex("turn"));
					int turnStatus = cursor.getInt(cursor.getColumnIndex("turnStatus"));
					int previousStatus = cursor.getInt(cursor.getColumnIndex("previousStatus"));
					byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
					infrared = new Infrared();
					infrared.setIrIndex(irIndex);
					infrared.setDeviceIndex(deviceIndex);
					infrared.setIr(ir);
					infrared.setLength(length);
					infrared.setRfid(rfid);
					infrared.setPreviousStatus(previousStatus);
					infrared.setUid(uid);
					infrared.setTurn(turn);
					infrared.setTurnStatus(turnStatus);
					infrared.setCommand(command);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return infrared;
		}
	}

	/**
	 * The stored previousStatus is toggled only when turn is 1. A value of 0 becomes 1, and any
	 * other value becomes 0. The row is selected by uid, deviceIndex and command, and every row of
	 * that device gets the new value.
	 */
	public void updPrevioudsStatus(String uid, int deviceIndex, String command) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor selCursor = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				String sql = "select turn,previousStatus from irLearn where uid = ? and deviceIndex = ? and command = ?";
				String[] selectionArgs = new String[]{uid, deviceIndex + "", command};
				// Only the first matching row supplies turn and previousStatus.
				selCursor = db.rawQuery(sql, selectionArgs);
				if (selCursor.moveToFirst()) {
					int turn = selCursor.getInt(selCursor.getColumnIndex("turn"));
					if (turn == 1) {
						int previousStatus = selCursor.getInt(selCursor.getColumnIndex("previousStatus"));
						if (previousStatus == 0) {
							previousStatus = 1;
						} else {
							previousStatus = 0;
						}
						String updateSql = "update irLearn set previousStatus = ? where uid = ? and deviceIndex = ?";
						// Writing the new value to all of the device's rows keeps the twins in
						// step. After a flip from 0 to 1, the next queryInfrared returns the twin
						// whose turnStatus is 1.
						db.execSQL(updateSql, new Object[]{previousStatus, uid, deviceIndex});
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				db.setTransactionSuccessful();
				db.endTransaction();
				DBHelper.close(db, selCursor);
			}
		}
	}

	/**
	 * Every matching row is read. The list is empty on no match or error.
	 */
	public List<Infrared> queryInfrareds(String uid, int deviceIndex) {
		// Rows come back in the order the query returns them; deviceIndex and uid on each result
		// are copied from the arguments.
		synchronized ("lock") {
			Infrared infrared = null;
			Cursor cursor = null;
			SQLiteDatabase db = null;
			List<Infrared> infrareds = new ArrayList<Infrared>();
			try {
				db = helper.getWriteDb();
				String sql = "select irIndex,length,ir,rfid,command,turn,turnStatus,previousStatus from irLearn where uid = ? and deviceIndex = ?";
				String[] selectionArgs = new String[]{uid, deviceIndex + ""};
				cursor = db.rawQuery(sql, selectionArgs);
				while (cursor.moveToNext()) {
					int irIndex = cursor.getInt(cursor.getColumnIndex("irIndex"));
					String command = cursor.getString(cursor.getColumnIndex("command"));
					int length = cursor.getInt(cursor.getColumnIndex("length"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					int turn = cursor.getInt(cursor.getColumnIndex("turn"));
					int turnStatus = cursor.getInt(cursor.getColumnIndex("turnStatus"));
					int previousStatus = cursor.getInt(cursor.getColumnIndex("previousStatus"));
					byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
					infrared = new Infrared();
					infrared.setIrIndex(irIndex);
					infrared.setDeviceIndex(deviceIndex);
					infrared.setIr(ir);
					infrared.setLength(length);
					infrared.setRfid(rfid);
					infrared.setTurn(turn);
					infrared.setTurnStatus(turnStatus);
					infrared.setPreviousStatus(previousStatus);
					infrared.setUid(uid);
					infrared.setCommand(command);
					infrareds.add(infrared);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return infrareds;
		}
	}

	/**
	 * Removes every row carrying this irIndex, whatever its uid or device; an SQLException is
	 * printed and swallowed.
	 */
	public void delInfrared(int irIndex) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.execSQL("delete from irLearn where irIndex = ?", new Object[]{irIndex});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

	/**
	 * Removes every row for this command, including both twins of a toggling key, and leaves the
	 * device's other commands in place.
	 */
	public void delInfrared(String uid, int deviceIndex, String command) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.execSQL("delete from irLearn where uid = ? and deviceIndex = ? and command = ?", new Object[]{uid, deviceIndex, command});
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
