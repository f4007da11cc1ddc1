/*
 * Stores and reads scheduled timing records in the SQLite table timing, through the shared
 * DBHelper. Timing objects become ContentValues on the way in, and Cursor rows become Timing
 * objects on the way out. Each data method locks on the interned string literal "lock", so calls
 * from all TimingDao instances run one at a time. Each call takes its own database handle and
 * releases it in its finally block. Exceptions are caught and printed rather than rethrown: the
 * int writers report 0 for success and 1 for failure, and readers fall back to null, 0, or an
 * empty or partial list. One reader joins the device table and another reads infrared blobs from
 * irLearn.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Timing;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.util.LibLog;

import java.util.ArrayList;
import java.util.List;

public class TimingDao {
	/**
	 * Shared instance from DBHelper.getInstance; every method asks it for a fresh read or write
	 * handle per call, and no handle is kept in a field between calls.
	 */
	private DBHelper helper;
	private final String TAG = "TimingDao";

	public TimingDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 添加一条预约记录
	 * 
	 * @param timing
	 * @return 0成功，1失败
	 */
	public int insTiming(Timing timing) {
		// The literal "lock" is interned, so this one monitor is shared by every method here, by
		// every TimingDao instance, and by any other class that synchronizes on the same literal.
		// A slow query therefore blocks all other timing calls.
		synchronized ("lock") {
			// Starts at 1 so that an exception from insert, which is caught below, still returns
			// the failure code.
			int result = 1;
			LibLog.d(TAG, "insTiming()-timing=" + timing);
			SQLiteDatabase db = helper.getWriteDb();
			ContentValues cv = new ContentValues();
			// These column names must match the ones the query methods read back; all seventeen
			// Timing fields are written, including timingNo and uid.
			cv.put("timingNo", timing.getTimingNo());
			cv.put("name", timing.getName());
			cv.put("year", timing.getYear());
			cv.put("month", timing.getMonth());
			cv.put("day", timing.getDay());
			cv.put("hour", timing.getHour());
			cv.put("minute", timing.getMinute());
			cv.put("second", timing.getSecond());
			cv.put("week", timing.getWeek());
			cv.put("deviceIndex", timing.getDeviceIndex());
			cv.put("activeFlag", timing.getActiveFlag());
			cv.put("taskType", timing.getTaskType());
            cv.put("command", timing.getCommand());
            cv.put("ir", timing.getIr());
            cv.put("data", timing.getData());
			cv.put("rfid", timing.getRfid());
			cv.put("uid", timing.getUid());
			try {
				// insert returns the new row ID, or -1 when SQLite rejects the row, so any
				// negative value counts as failure.
				int id = (int) db.insert("timing", null, cv);
				if (id < 0) {
					result = 1;
					LibLog.e(TAG, "添加失败");
				} else {
					result = 0;
					LibLog.i(TAG, "添加成功");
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
	 * 批量插入timings，通过事务进行插入
	 * 
	 * @param timings
	 */
	public void insTimings(List<Timing> timings) {
		synchronized ("lock") {
			LibLog.d(TAG, "insTimings()-timings=" + timings);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				// All rows go in one transaction, so they become visible together. If anything
				// throws before setTransactionSuccessful, the finally block ends the transaction
				// without a commit and every row is rolled back.
				db.beginTransaction();
				// One ContentValues is reused, and every key is overwritten on each pass, so no
				// value carries over from the previous Timing.
				ContentValues cv = new ContentValues();
				for (Timing timing : timings) {
					cv.put("timingNo", timing.getTimingNo());
					cv.put("name", timing.getName());
					cv.put("year", timing.getYear());
					cv.put("month", timing.getMonth());
					cv.put("day", timing.getDay());
					cv.put("hour", timing.getHour());
					cv.put("minute", timing.getMinute());
					cv.put("second", timing.getSecond());
					cv.put("week", timing.getWeek());
					cv.put("deviceIndex", timing.getDeviceIndex());
					cv.put("activeFlag", timing.getActiveFlag());
					cv.put("taskType", timing.getTaskType());
		            cv.put("command", timing.getCommand());
		            cv.put("ir", timing.getIr());
		            cv.put("data", timing.getData());
					cv.put("rfid", timing.getRfid());
					cv.put("uid", timing.getUid());
					// A rejected row makes insert return -1 instead of throwing, so that row is
					// simply absent while the loop and the commit go on; only an exception aborts
					// the batch.
					db.insert("timing", null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both checks cover getWriteDb or beginTransaction throwing, when there is no
				// transaction to end.
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, null);
			}
		}
	}

	/**
	 * 根据用户唯一标示删除所有的预约列表
	 * 
	 * @param uid
	 *            用户唯一标示
	 */
	public int delAllTimingsByUid(String uid) {
		synchronized ("lock") {
			int result = 1;
			LibLog.d(TAG, "delAllTimingByUid()-uid=" + uid);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				// execSQL reports no row count, so the result is 0 even when the uid had no
				// timings. A null uid is bound as SQL NULL, and uid = NULL matches no row.
				db.execSQL("delete from timing where uid = ?", new Object[] { uid });
				result = 0;
			} catch (SQLException e) {
				result = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
			return result;
		}
	}

	/**
	 * 根据用户唯一标示，预约编号，删除预约
	 * 
	 * @param uid
	 *            用户唯一标示
	 * @param timingNo
	 *            预约编号
	 */
	public int delTimingByUid(String uid, int timingNo) {
		synchronized ("lock") {
			int result = 1;
			LibLog.d(TAG, "delTimingByUid()-uid=" + uid + ",timingNo=" + timingNo);
			// The handle is taken outside the try, so a failure in getWriteDb propagates to the
			// caller instead of returning 1.
			SQLiteDatabase db = helper.getWriteDb();
			try {
				// uid is bound as a parameter while the int timingNo is appended as digits, e.g.
				// timingNo 7 gives "...and timingNo=7". As with the bulk delete, the result is 0
				// whether or not a row matched.
				db.execSQL("delete from timing where uid = ? and timingNo=" + timingNo, new Object[] { uid });
				result = 0;
			} catch (SQLException e) {
				result = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
					db = null;
				}
			}
			return result;
		}
	}

	/**
	 * 更新预约列表
	 * 
	 * @param timing
	 * @return 0成功，1失败
	 */
	public int updTiming(Timing timing) {
		synchronized ("lock") {
			int result = 1;
			LibLog.d(TAG, "updTiming()-timing=" + timing);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				ContentValues cv = new ContentValues();
				// timingNo and uid are written back with the same values used in the where clause,
				// so they stay unchanged; every other column is overwritten from the Timing.
				cv.put("timingNo", timing.getTimingNo());
				cv.put("name", timing.getName());
				cv.put("year", timing.getYear());
				cv.put("month", timing.getMonth());
				cv.put("day", timing.getDay());
				cv.put("hour", timing.getHour());
				cv.put("minute", timing.getMinute());
				cv.put("second", timing.getSecond());
				cv.put("week", timing.getWeek());
				cv.put("deviceIndex", timing.getDeviceIndex());
				cv.put("activeFlag", timing.getActiveFlag());
				cv.put("taskType", timing.getTaskType());
                cv.put("command", timing.getCommand());
                cv.put("ir", timing.getIr());
                cv.put("data", timing.getData());
				cv.put("rfid", timing.getRfid());
				cv.put("uid", timing.getUid());
				String where = "uid=? and timingNo=?";
				String[] whereValue = { timing.getUid(), String.valueOf(timing.getTimingNo()) };
				// Matches on uid plus timingNo. If several rows share that pair, all of them are
				// updated and counted in row, while zero matches is reported as failure code 1.
				int row = db.update("timing", cv, where, whereValue);
				if (row <= 0) {
					LibLog.e(TAG, "更新定时失败");
					result = 1;
				} else {
					LibLog.i(TAG, "更新定时成功");
					result = 0;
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
	 * 根据用户唯一标示，任务编号，查询指定的预约记录
	 * 
	 * @param uid
	 *            用户唯一标示
	 * @param timingNo
	 *            预约编号
	 * @return 找不到时为null
	 */
	public Timing queryTimingByUidAndTimingNo(String uid, int timingNo) {
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Timing timing = null;
			try {
				db = helper.getReadDb();
				// Same uid and timingNo filter as delTimingByUid, with timingNo appended as
				// digits.
				String sql = "select * from timing where uid = ? and timingNo = " + timingNo;
				// String.valueOf turns a null uid into the text "null", so a null argument matches
				// only rows whose uid is that literal text.
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				// Only the first matching row is mapped and any duplicates are ignored; no match
				// leaves timing null.
				if (cursor.moveToFirst()) {
					timing = new Timing();
					timing.setTimingNo(cursor.getInt(cursor.getColumnIndex("timingNo")));
					timing.setName(cursor.getString(cursor.getColumnIndex("name")));
					timing.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timing.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					timing.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timing.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timing.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
					timing.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					timing.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					timing.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
					timing.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					// Stored commands are trimmed on read, e.g. " ON " becomes "ON"; a NULL column
					// stays null.
					String command = cursor.getString(cursor.getColumnIndex("command"));
					if (command != null) {
						command = command.trim();
					}
					timing.setCommand(command);
					timing.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					timing.setActiveFlag(cursor.getInt(cursor.getColumnIndex("activeFlag")));
					timing.setTaskType(cursor.getInt(cursor.getColumnIndex("taskType")));
					timing.setData(cursor.getInt(cursor.getColumnIndex("data"))) ;
					// irLen is derived from the blob rather than stored, e.g. a 12-byte blob gives
					// 12 and a NULL column gives 0.
					byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
					timing.setIr(ir);
					timing.setIrLen(ir == null ? 0 : ir.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
			return timing;
		}
	}

	/**
	 * 查询指定uid的所有预约
	 * 
	 * @param uid
	 */
	public List<Timing> queryAllTimingByUid(String uid) {
		synchronized ("lock") {
			List<Timing> timings = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Timing timing = null;
			try {
				db = helper.getReadDb();
				// The read is wrapped in a transaction so the whole cursor walk sees one snapshot;
				// it is committed only when no exception is thrown, and ended either way.
				db.beginTransaction();
				String sql = "select * from timing where uid = ?";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				// Unlike the single-row query, this mapping does not read the ir column, so irLen
				// is never set from a blob here.
				while (cursor.moveToNext()) {
					timing = new Timing();
					timing.setTimingNo(cursor.getInt(cursor.getColumnIndex("timingNo")));
					timing.setName(cursor.getString(cursor.getColumnIndex("name")));
					timing.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timing.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					timing.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timing.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timing.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
					timing.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					timing.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					timing.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
					timing.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					String command = cursor.getString(cursor.getColumnIndex("command"));
					if (command != null) {
						command = command.trim();
					}
					timing.setCommand(command);
					timing.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					timing.setActiveFlag(cursor.getInt(cursor.getColumnIndex("activeFlag")));
					timing.setTaskType(cursor.getInt(cursor.getColumnIndex("taskType")));
					timing.setData(cursor.getInt(cursor.getColumnIndex("data"))) ;
					timings.add(timing);
				}
				db.setTransactionSuccessful();
				// Ending here clears inTransaction, so the finally block does not end the
				// transaction a second time.
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, cursor);
			}
			// If an exception interrupts the cursor walk, the rows mapped so far are still
			// returned.
			return timings;
		}
	}

	/**
	 * 获取用户所有的定时预约（只含预约编号）
	 */
	public List<Timing> queryAllTimings(String uid) {
		synchronized ("lock") {
			List<Timing> timings = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Timing timing = null;
			try {
				db = helper.getReadDb();
				db.beginTransaction();
				// The inner join keeps only timings whose deviceIndex has a row in device, and a
				// timing appears once per matching device row. Only timingNo is selected.
				String sql = "select timingNo from timing,device where timing.uid = ?"
						+ " and timing.deviceIndex = device.deviceIndex";
				cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
				while (cursor.moveToNext()) {
					timing = new Timing();
					timing.setTimingNo(cursor.getInt(cursor.getColumnIndex("timingNo")));
					// uid is copied from the argument because it is not selected; no other field
					// is filled.
					timing.setUid(uid);
					timings.add(timing);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, cursor);
			}
			return timings;
		}
	}

	/**
	 * Lists one user's timings for one device, including their stored ir blobs, and then appends a
	 * placeholder entry.
	 */
	public List<Timing> queryAllTiming(String uid, int deviceIndex) {
		synchronized ("lock") {
			List<Timing> timings = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Timing timing = null;
			try {
				db = helper.getReadDb();
				db.beginTransaction();
				// Both values are bound; deviceIndex is passed as its decimal text.
				cursor = db.rawQuery("select * from timing where uid = ? and deviceIndex = ?",
						new String[] { uid, deviceIndex + "" });
				while (cursor.moveToNext()) {
					timing = new Timing();
					timing.setTimingNo(cursor.getInt(cursor.getColumnIndex("timingNo")));
					timing.setName(cursor.getString(cursor.getColumnIndex("name")));
					timing.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timing.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					timing.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timing.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timing.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
					timing.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					timing.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					// Taken from the argument rather than the cursor, because the where clause
					// makes every row's deviceIndex equal to it.
					timing.setDeviceIndex(deviceIndex);
					timing.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					String command = cursor.getString(cursor.getColumnIndex("command"));
					if (command != null) {
						command = command.trim();
					}
					int taskType = cursor.getInt(cursor.getColumnIndex("taskType"));
					timing.setCommand(command);
					timing.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					timing.setActiveFlag(cursor.getInt(cursor.getColumnIndex("activeFlag")));
					timing.setTaskType(taskType);
					timing.setData(cursor.getInt(cursor.getColumnIndex("data")));
					byte[] ir = cursor.getBlob(cursor.getColumnIndex("ir"));
					timing.setIr(ir);
					timing.setIrLen(ir == null ? 0 : ir.length);
					timings.add(timing);
				}
				db.setTransactionSuccessful();
				db.endTransaction();

				// 列表末尾附加一个编号为-1的占位预约
				timing = new Timing();
				// The -1 entry is added only after the commit, so N matching rows give N+1
				// entries, e.g. two stored timings a and b yield the numbers [a, b, -1]. If
				// anything throws earlier, no placeholder is added and the list may be partial.
				timing.setTimingNo(-1);
				timing.setUid(uid);
				timings.add(timing);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, cursor);
			}
			return timings;
		}
	}

	/**
	 * Same filter and row mapping as queryAllTiming(uid, deviceIndex), but it reads no ir blob and
	 * adds no trailing -1 entry.
	 */
	public List<Timing> queryAllTimings(String uid, int deviceIndex) {
		synchronized ("lock") {
			List<Timing> timings = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Timing timing = null;
			try {
				db = helper.getReadDb();
				db.beginTransaction();
				cursor = db.rawQuery("select * from timing where uid = ? and deviceIndex = ?",
						new String[] { uid, deviceIndex + "" });
				while (cursor.moveToNext()) {
					timing = new Timing();
					timing.setTimingNo(cursor.getInt(cursor.getColumnIndex("timingNo")));
					timing.setName(cursor.getString(cursor.getColumnIndex("name")));
					timing.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timing.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					timing.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timing.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timing.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
					timing.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					timing.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					timing.setDeviceIndex(deviceIndex);
					timing.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					String command = cursor.getString(cursor.getColumnIndex("command"));
					if (command != null) {
						command = command.trim();
					}
					int taskType = cursor.getInt(cursor.getColumnIndex("taskType"));
					timing.setCommand(command);
					timing.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					timing.setActiveFlag(cursor.getInt(cursor.getColumnIndex("activeFlag")));
					timing.setTaskType(taskType);
					timing.setData(cursor.getInt(cursor.getColumnIndex("data")));
					timings.add(timing);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, cursor);
			}
			return timings;
		}
	}
	
	/**
	 * Reads every row of timing for all users, with no transaction and without the ir column.
	 */
	public List<Timing> queryAllTiming2() {
		synchronized ("lock") {
			List<Timing> timings = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Timing timing = null;
			try {
				db = helper.getReadDb();
				String sql = "select * from timing ";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					timing = new Timing();
					timing.setTimingNo(cursor.getInt(cursor.getColumnIndex("timingNo")));
					timing.setName(cursor.getString(cursor.getColumnIndex("name")));
					timing.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timing.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					timing.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timing.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timing.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
					timing.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					timing.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					timing.setDeviceIndex(cursor.getInt(cursor.getColumnIndex("deviceIndex")));
					timing.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					String command = cursor.getString(cursor.getColumnIndex("command"));
					if (command != null) {
						command = command.trim();
					}
					timing.setCommand(command);
					timing.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					timing.setActiveFlag(cursor.getInt(cursor.getColumnIndex("activeFlag")));
					timing.setTaskType(cursor.getInt(cursor.getColumnIndex("taskType")));
					timing.setData(cursor.getInt(cursor.getColumnIndex("data")));
					timings.add(timing);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
			return timings;
		}
	}

	/**
	 * 获取所有预约的编号，按编号排序
	 */
	public List<Integer> queryAllTimingNos() {
		synchronized ("lock") {
			List<Integer> timings = new ArrayList<Integer>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				// Numbers come from all users, sorted ascending, with no uid filter and no
				// DISTINCT, so a timingNo held by two users appears twice.
				cursor = db.rawQuery("select timingNo from timing order by timingNo", null);
				while (cursor.moveToNext()) {
					timings.add(cursor.getInt(cursor.getColumnIndex("timingNo")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return timings;
		}
	}

	/**
	 * Reads all timings of all users and takes each one's infrared code from irLearn, not from the
	 * timing table's own ir column.
	 */
	public List<Timing> queryAllTiming() {
		synchronized ("lock") {
			List<Timing> timings = new ArrayList<Timing>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Timing timing = null;
			try {
				db = helper.getReadDb();
				db.beginTransaction();
				String sql = "select * from timing";
				cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					timing = new Timing();
					timing.setTimingNo(cursor.getInt(cursor.getColumnIndex("timingNo")));
					// name is forced to null rather than read, so callers of this method never see
					// stored names.
					timing.setName(null);
					timing.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timing.setMonth(cursor.getInt(cursor.getColumnIndex("month")));
					timing.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timing.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timing.setMinute(cursor.getInt(cursor.getColumnIndex("minute")));
					timing.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					timing.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					int deviceIndex = cursor.getInt(cursor.getColumnIndex("deviceIndex"));
					timing.setDeviceIndex(deviceIndex);
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					timing.setUid(uid);
					String command = cursor.getString(cursor.getColumnIndex("command"));
					if (command != null) {
						command = command.trim();
					}
					int taskType = cursor.getInt(cursor.getColumnIndex("taskType"));
					timing.setCommand(command);
					timing.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					timing.setActiveFlag(cursor.getInt(cursor.getColumnIndex("activeFlag")));
					timing.setTaskType(taskType);
					timing.setData(cursor.getInt(cursor.getColumnIndex("data")));
					// 命令长度大于1时，从学习表中读取红外码
					byte[] ir = null;
					// The command is trimmed before this length test, e.g. " 1 " becomes "1" and
					// skips the lookup, while "ON" (length 2) triggers it. A missing irLearn row
					// leaves ir null and irLen 0.
					if (command != null && command.length() > 1) {
						// The cursor is closed inside the loop; if getBlob throws, it is left open.
						Cursor irCursor = db.rawQuery("select ir from irLearn where deviceIndex = " + deviceIndex
								+ " and uid = ? and command = ?", new String[] { String.valueOf(uid), command });
						// Only the first irLearn row matching deviceIndex, uid and command is
						// used.
						if (irCursor.moveToFirst()) {
							ir = irCursor.getBlob(irCursor.getColumnIndex("ir"));
						}
						irCursor.close();
						irCursor = null;
					}
					timing.setIr(ir);
					timing.setIrLen(ir == null ? 0 : ir.length);
					timings.add(timing);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, cursor);
			}
			return timings;
		}
	}

	/**
	 * 获取用户定时预约数量
	 * 
	 * @param uid
	 */
	public int queryTimingNum(String uid) {
		synchronized ("lock") {
			int num = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				// count(*) always yields exactly one row, so the loop assigns num once; num is 0
				// when nothing matches or when an exception is caught.
				c = db.rawQuery("select count(*) from timing  where uid = ?", new String[] { String.valueOf(uid) });
				while (c.moveToNext()) {
					num = c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			return num;
		}
	}
	
	/**
	 * 获取指定设备的定时预约数量
	 * device 通过deviceIndex设置 没有则为0
	 * @param uid
	 */
	public int queryTimingCount(String uid, int deviceIndex) {
		synchronized ("lock") {
			int num = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadDb();
				// deviceIndex is appended as digits while uid is bound. The single count row gives
				// that user's number of timings on that device, e.g. 0 when the device has none.
				c = db.rawQuery("select count(*) from timing  where uid = ? and deviceIndex = " +deviceIndex,
						new String[] { String.valueOf(uid) });
				while (c.moveToNext()) {
					num = c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, c);
			}
			return num;
		}
	}

}
