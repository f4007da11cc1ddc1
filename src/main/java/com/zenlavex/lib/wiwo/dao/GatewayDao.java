/*
 * Stores gateway records in the SQLite table "gateway" and keeps rows for the same uid in device,
 * timing, version and related tables in step with it. Each public method gets a handle from the
 * DBHelper singleton, works inside a block synchronized on the string literal "lock", and closes
 * the handle in a finally block. Most errors are caught and printed rather than thrown. Results
 * come back as status codes (0 success, 1 failure, -1 no database handle) or as empty or default
 * values. Newly found gateways get an rfid from Tools.obtainRfid, checked against existing rows
 * for up to 100 draws, and are marked with newFlag 1. updAllNewFlags clears that mark, and
 * delNewGateway deletes rows that still carry it.
 */
package com.zenlavex.lib.wiwo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenlavex.lib.wiwo.bo.Gateway;
import com.zenlavex.lib.wiwo.bo.UidName;
import com.zenlavex.lib.wiwo.constant.Constant;
import com.zenlavex.lib.wiwo.constant.ProductType;
import com.zenlavex.lib.wiwo.data.DBHelper;
import com.zenlavex.lib.wiwo.data.WiwoGlobal;
import com.zenlavex.lib.wiwo.util.AppTool;
import com.zenlavex.lib.wiwo.util.LibLog;
import com.zenlavex.lib.wiwo.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网关
 * 
 */
public class GatewayDao {
	private final String TAG = "GatewayDao";
	/**
	 * Singleton returned by DBHelper.getInstance. Methods ask it for a handle on each call and
	 * close that handle before returning, rather than keeping one open in a field.
	 */
	private DBHelper helper;

	/**
	 * Only looks up the helper; nothing is read or written until a method is called.
	 */
	public GatewayDao(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 增加一个网关对象
	 * 
	 * @return 0:add success; 1:add fail;
	 */
	public int insGateway(Gateway gateway) {
		// The JVM interns string literals, so synchronizing on "lock" gives all GatewayDao
		// instances one shared monitor. Inserts, updates, deletes and queries from different
		// threads therefore run one at a time.
		synchronized ("lock") {
			LibLog.d(TAG, "insGateway()-gateway=" + gateway);
			SQLiteDatabase db = null;
			// Starts as the failure code, so an exception thrown anywhere before the insert
			// completes, even from a getter, makes the method return 1.
			int ret = 1;
			try {
				db = helper.getWriteDb();
				ContentValues cv = new ContentValues();
				cv.put("gatewayIndex", gateway.getGatewayIndex());
				cv.put("versionID", gateway.getVersionID());
				cv.put("uid", gateway.getUid());
				cv.put("localPassword", gateway.getLocalPassword());
				cv.put("remotePassword", gateway.getRemotePassword());
				cv.put("name", gateway.getName());
				cv.put("operateType", gateway.getOperateType());
				cv.put("hardwVersion", gateway.getHardwVersion());
				cv.put("firmwareVersion", gateway.getFirmwareVersion());
				cv.put("CC3000FirmwareVersion", gateway.getCC3000FirmwareVersion());
				cv.put("staticServerPort", gateway.getStaticServerPort());
				cv.put("staticServerIP", gateway.getStaticServerIP());
				cv.put("domainServerPort", gateway.getDomainServerPort());
				cv.put("domainName", gateway.getDomainName());
				cv.put("localStaticIP", gateway.getLocalStaticIP());
				cv.put("localGateway", gateway.getLocalGateway());
				cv.put("localNetMask", gateway.getLocalNetMask());
				cv.put("DST", gateway.getDST());
				cv.put("discoverMode", gateway.getDiscoverMode());
				cv.put("timeZoneSet", gateway.getTimeZoneSet());
				cv.put("timeZone", gateway.getTimeZone());
				cv.put("countdownType", gateway.getCountdownType());
				cv.put("command", gateway.getCommand());
				cv.put("second", gateway.getSecond());
				cv.put("model", gateway.getModel());
				// A null udpIp makes trim() throw NullPointerException. The catch below swallows
				// it, nothing is inserted and the method returns 1.
				cv.put("udpIp", gateway.getUdpIp().trim());
				cv.put("udpPort", gateway.getUdpPort());
				cv.put("time", gateway.getTime());
				cv.put("status", gateway.getStatus());
				cv.put("newFlag", gateway.getNewFlag());
				cv.put("rfid", gateway.getRfid());
				// insert returns the new row id, or -1 when SQLite rejects the row. It is folded
				// into the 0/1 code below, so the row id itself is never returned to the caller.
				ret = (int) db.insert("gateway", null, cv);
				if (ret < 0) {
					ret = 1;
					LibLog.e(TAG, "添加失败");
				} else {
					ret = 0;
					LibLog.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Covers the case where getWriteDb threw before db was assigned.
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 增加一些网关对象
	 */
	public int insGateways(List<Gateway> gateways) {
		// Writes the whole list in one transaction, so a failure on any gateway discards rows
		// already inserted by this call. An empty list commits nothing and returns 0. A null list
		// throws inside the try, is rolled back and returns 1.
		synchronized ("lock") {
			LibLog.d(TAG, "insGateways()");
			SQLiteDatabase db = null;
			int ret = 1;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				// One ContentValues is reused for all gateways. Each pass puts the same keys
				// again, so no value from the previous gateway carries into the next insert.
				ContentValues cv = new ContentValues();
				for (Gateway gateway : gateways) {
					cv.put("gatewayIndex", gateway.getGatewayIndex());
					cv.put("versionID", gateway.getVersionID());
					cv.put("uid", gateway.getUid());
					cv.put("localPassword", gateway.getLocalPassword());
					cv.put("remotePassword", gateway.getRemotePassword());
					cv.put("name", gateway.getName());
					cv.put("operateType", gateway.getOperateType());
					cv.put("hardwVersion", gateway.getHardwVersion());
					cv.put("firmwareVersion", gateway.getFirmwareVersion());
					cv.put("CC3000FirmwareVersion", gateway.getCC3000FirmwareVersion());
					cv.put("staticServerPort", gateway.getStaticServerPort());
					cv.put("staticServerIP", gateway.getStaticServerIP());
					cv.put("domainServerPort", gateway.getDomainServerPort());
					cv.put("domainName", gateway.getDomainName());
					cv.put("localStaticIP", gateway.getLocalStaticIP());
					cv.put("localGateway", gateway.getLocalGateway());
					cv.put("localNetMask", gateway.getLocalNetMask());
					cv.put("DST", gateway.getDST());
					cv.put("discoverMode", gateway.getDiscoverMode());
					cv.put("timeZoneSet", gateway.getTimeZoneSet());
					cv.put("timeZone", gateway.getTimeZone());
					cv.put("countdownType", gateway.getCountdownType());
					cv.put("command", gateway.getCommand());
					cv.put("second", gateway.getSecond());
					cv.put("model", gateway.getModel());
					// A gateway with a null udpIp throws here, and the whole batch is rolled back.
					cv.put("udpIp", gateway.getUdpIp().trim());
					cv.put("udpPort", gateway.getUdpPort());
					cv.put("time", gateway.getTime());
					cv.put("status", gateway.getStatus());
					cv.put("newFlag", gateway.getNewFlag());
					cv.put("rfid", gateway.getRfid());
					// The returned row id is not checked. A row SQLite rejects without throwing is
					// skipped, and the method can still return 0.
					db.insert("gateway", null, cv);
				}
				// ret becomes 0 only after the transaction has been marked successful and ended on
				// this path.
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					ret = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// A transaction is still open here only when an exception skipped the commit
				// above. Ending it without setTransactionSuccessful rolls back every insert of
				// this call.
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 更新一个插座的全部需要显示的属性
	 * 
	 * @param gateway
	 *            要更新的插座对象
	 * @return 0:update success; 1:update fail
	 */
	public int updGateway(Gateway gateway) {
		// Replaces the configuration fields of the row that has the gateway's uid. The stored
		// model, address, port, time, status, newFlag and rfid are read back and written again, so
		// whatever the passed object holds for those fields has no effect.
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-gateway=" + gateway);
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				// This return comes before beginTransaction. The finally block then sees db as
				// null, so it neither ends a transaction nor closes anything.
				if (db == null) {
					return 1;
				}
				db.beginTransaction();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(gateway.getUid()) });
				// When no row has this uid, nothing is written and the method returns 1. This
				// method updates only and never inserts.
				if (cursor.moveToFirst()) {
					String udpIp = cursor.getString(cursor.getColumnIndex("udpIp"));
					int udpPort = cursor.getInt(cursor.getColumnIndex("udpPort"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					long newFlag = cursor.getLong(cursor.getColumnIndex("newFlag"));
					String model = cursor.getString(cursor.getColumnIndex("model"));
					int rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
					ContentValues cv = new ContentValues();
					cv.put("gatewayIndex", gateway.getGatewayIndex());
					cv.put("versionID", gateway.getVersionID());
					cv.put("uid", gateway.getUid());
					cv.put("localPassword", gateway.getLocalPassword());
					cv.put("remotePassword", gateway.getRemotePassword());
					cv.put("name", gateway.getName());
					cv.put("operateType", gateway.getOperateType());
					cv.put("hardwVersion", gateway.getHardwVersion());
					cv.put("firmwareVersion", gateway.getFirmwareVersion());
					cv.put("CC3000FirmwareVersion", gateway.getCC3000FirmwareVersion());
					cv.put("staticServerPort", gateway.getStaticServerPort());
					cv.put("staticServerIP", gateway.getStaticServerIP());
					cv.put("domainServerPort", gateway.getDomainServerPort());
					cv.put("domainName", gateway.getDomainName());
					cv.put("localStaticIP", gateway.getLocalStaticIP());
					cv.put("localGateway", gateway.getLocalGateway());
					cv.put("localNetMask", gateway.getLocalNetMask());
					cv.put("DST", gateway.getDST());
					cv.put("discoverMode", gateway.getDiscoverMode());
					cv.put("timeZoneSet", gateway.getTimeZoneSet());
					cv.put("timeZone", gateway.getTimeZone());
					cv.put("countdownType", gateway.getCountdownType());
					cv.put("command", gateway.getCommand());
					cv.put("second", gateway.getSecond());
					// 型号、地址、状态等保留数据库中的原值
					cv.put("model", model);
					// The stored udpIp is trimmed. A row whose udpIp is null throws here, the
					// catch logs it and ret stays 1.
					cv.put("udpIp", udpIp.trim());
					cv.put("udpPort", udpPort);
					cv.put("time", time);
					cv.put("status", status);
					cv.put("newFlag", newFlag);
					cv.put("rfid", rfid);
					LibLog.d(TAG, "udpIp=" + udpIp + ",udpPort=" + udpPort + ",status=" + status);

					String where = "uid=?";
					String[] whereValue = { gateway.getUid() };
					// update returns the number of rows changed. 0 means no match and is reported
					// as 1, while any positive count, including one from duplicate uid rows, is
					// reported as 0.
					ret = db.update("gateway", cv, where, whereValue);
					if (ret <= 0) {
						LibLog.e(TAG, "更新插座失败");
						ret = 1;
					} else {
						LibLog.i(TAG, "更新插座[" + gateway.getUid() + "]-[" + gateway.getName() + "]成功");
						ret = 0;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					// Marking the transaction successful and ending it here makes it commit on the
					// success, no-match and exception paths alike before the handle is closed.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 更新网关表的字段，网关不存在时新增并分配rfid
	 * 
	 * @param uid
	 * @param localPassword
	 * @param model
	 * @param time
	 * @param status
	 * @param ip
	 * @param port
	 * @return 新增时为分配的rfid，更新时为原有的newFlag
	 */
	public int updGateway(String uid, String localPassword, String model, long time, int status,
			String ip, int port) {
		// Upserts discovery data for one uid in a transaction. The return value depends on the
		// branch. For an existing row with newFlag 0, the row's password, model, time, status, ip
		// and port are replaced, newFlag stays 0 and 0 is returned. For an unknown uid where the
		// first draw is 42 and unused, a row is inserted with rfid 42 and newFlag 1, and 42 is
		// returned.
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-uid=" + uid + ",model="
					+ model + ",time=" + time + ",status=" + status + ",ip=" + ip + ",port="
					+ port);
			int newFlag = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Cursor cursor1 = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					LibLog.e(TAG, "updGateway()-更新网关对象uid[" + uid + "]");
					// newFlag is read first so the update writes it back unchanged. The same value
					// is what this branch returns.
					newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
					// time, status, port and newFlag are concatenated into the SQL text as
					// numbers. localPassword, model, ip and uid are bound to the four ?
					// placeholders in the order of the Object array below.
					String sql = "update gateway set localPassword = ? ,model = ? ,time = " + time
							+ " ,status = " + status + " ,udpIp = ? ,udpPort = " + port
							+ " ,newFlag = " + newFlag + " where uid = ?";
					db.execSQL(sql, new Object[] { localPassword, model, ip, uid });
					LibLog.i(TAG, "updGateway()-更新插座-uid=" + uid + ",newFlag=" + newFlag);
				} else {
					LibLog.e(TAG, "updGateway()-添加网关对象uid[" + uid + "]");
					// Draws up to 100 candidates and stops at the first one that no gateway row
					// uses. If all 100 are taken, the last draw is still inserted as the rfid.
					for (int i = 0; i < 100; i++) {
						newFlag = Tools.obtainRfid();
						cursor1 = db.rawQuery("select * from gateway  where rfid = " + newFlag, null);
						if (!cursor1.moveToFirst()) {
							LibLog.i(TAG, "updGateway()-uid[" + uid + "]不存在rfid[" + newFlag + "]，分配成功");
							cursor1.close();
							cursor1 = null;
							break;
						} else {
							LibLog.w(TAG, "updGateway()-uid[" + uid + "]已经存在rfid[" + newFlag + "]，重新分配");
							cursor1.close();
							cursor1 = null;
						}
					}
					ContentValues cv = new ContentValues();
					cv.put("uid", uid);
					cv.put("localPassword", localPassword);
					cv.put("model", model);
					// A null ip throws NullPointerException, which the SQLException handler does
					// not catch. The finally block ends the transaction without committing and
					// closes the handle, and the exception reaches the caller.
					cv.put("udpIp", ip.trim());
					cv.put("udpPort", port);
					cv.put("time", time);
					cv.put("status", status);
					// The inserted row stores 1 as newFlag, but the method returns the rfid. For a
					// new gateway, the return value is not the flag.
					cv.put("newFlag", 1);
					cv.put("rfid", newFlag);
					db.insert("gateway", null, cv);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Ends a transaction that an exception left open, which discards the update or
				// insert.
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				// cursor1 is not passed here because each loop pass above closes it before the
				// next query or the break.
				DBHelper.close(db, cursor);
			}
			return newFlag;
		}
	}

	/**
	 * 更新网关表的字段，网关不存在时新增并分配rfid
	 * 
	 * @return 最后处理的网关：新增时为分配的rfid，更新时为原有的newFlag
	 */
	public int updGateways(List<Gateway> gateways) {
		// A null or empty list returns 0 before taking the lock or asking for a database handle.
		if (gateways == null || gateways.size() == 0) {
			return 0;
		}
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-gateways=" + gateways);
			int newFlag = 0;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Cursor cursor1 = null;
			try {
				db = helper.getWriteDb();
				// A null handle gets one retry after 200 ms. If the handle is still null, or the
				// sleep is interrupted, the method returns -1, and the finally block finds db
				// still null.
				if (db == null) {
					try {
						Thread.sleep(200);
						db = helper.getWriteDb();
						if (db == null) {
							return -1;
						}
					} catch (InterruptedException interruptedException) {
						interruptedException.printStackTrace();
						return -1;
					}
				}
				db.beginTransaction();
				// Applies the single-uid updGateway rules to every non-null gateway in one
				// transaction. newFlag is overwritten on each pass, so only the last processed
				// entry decides the result. [existing A with newFlag 0, new B drawing 42] returns
				// 42, and the reverse order returns 0. A uid listed twice is inserted on its first
				// pass and updated on its second, because the insert is visible inside the same
				// transaction.
				for (Gateway gateway: gateways) {
					if (gateway == null) {
						continue;
					}
					String uid=gateway.getUid();
					String localPassword=gateway.getLocalPassword();
					String model=gateway.getModel();
					int status=gateway.getStatus();
					long time=gateway.getTime();
					String ip=gateway.getUdpIp();
					int port=gateway.getUdpPort();
					
					cursor = db.rawQuery("select * from gateway where uid = ?",
							new String[] { String.valueOf(uid) });
					if (cursor.moveToFirst()) {
						LibLog.e(TAG, "updGateway()-更新网关对象uid[" + uid + "]");
						newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
						String sql = "update gateway set localPassword = ? ,model = ? ,time = " + time
								+ " ,status = " + status + " ,udpIp = ? ,udpPort = " + port
								+ " ,newFlag = " + newFlag + " where uid = ?";
						db.execSQL(sql, new Object[] { localPassword, model, ip, uid });
						LibLog.i(TAG, "updGateway()-更新插座-uid=" + uid + ",newFlag=" + newFlag);
					} else {
						LibLog.e(TAG, "updGateway()-添加网关对象uid[" + uid + "]");
						for (int i = 0; i < 100; i++) {
							newFlag = Tools.obtainRfid();
							cursor1 = db.rawQuery("select * from gateway  where rfid = " + newFlag, null);
							if (!cursor1.moveToFirst()) {
								LibLog.i(TAG, "updGateway()-uid[" + uid + "]不存在rfid[" + newFlag + "]，分配成功");
								cursor1.close();
								cursor1 = null;
								break;
							} else {
								LibLog.w(TAG, "updGateway()-uid[" + uid + "]已经存在rfid[" + newFlag + "]，重新分配");
								cursor1.close();
								cursor1 = null;
							}
						}
						ContentValues cv = new ContentValues();
						cv.put("uid", uid);
						cv.put("localPassword", localPassword);
						cv.put("model", model);
						// A null udpIp on a new gateway throws NullPointerException, not
						// SQLException. The finally block then rolls back the whole batch and the
						// exception reaches the caller.
						cv.put("udpIp", ip.trim());
						cv.put("udpPort", port);
						cv.put("time", time);
						cv.put("status", status);
						cv.put("newFlag", 1);
						cv.put("rfid", newFlag);
						db.insert("gateway", null, cv);
					}
					// Closing the per-gateway cursor here keeps at most one such cursor open at a
					// time. Only a cursor interrupted by an exception is left for the finally
					// block.
					cursor.close();
					cursor = null;
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				DBHelper.close(db, cursor);
			}
			return newFlag;
		}
	}

	/**
	 * 修改网关基本信息
	 * 
	 * @param uid
	 *            要修改网关的uid
	 * @param localPassword
	 *            网关的密码
	 * @param model
	 *            网关型号
	 */
	public void updGateway(String uid, String localPassword, String model, long time) {
		// Updates only password, model and time, with no existence check. An unknown uid changes
		// zero rows, and the void return gives the caller no sign of it.
		synchronized ("lock") {
			LibLog.d(TAG, "updGateway()-uid=" + uid + ",model="
					+ model + ",time=" + time);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set localPassword = ? ,model = ? ,time = " + time
						+ " where uid = ?";
				db.execSQL(sql, new Object[] { localPassword, model, uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * 更新网关名称
	 * 
	 * @param name
	 *            新的网关名称
	 * @param uid
	 *            要更新的网关的uid
	 */
	public void updGatewayName(String uid, String name) {
		synchronized ("lock") {
			LibLog.d(TAG, "updGatewayName()-uid=" + uid + ",name=" + name);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				// Name and uid are both bound as parameters, so quotes in the name are stored as
				// they are. An unknown uid changes nothing.
				String sql = "update gateway set name = ? where uid = ?";
				db.execSQL(sql, new Object[] { name, uid });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * 插座锁定与解锁
	 * 
	 * @param uid
	 *            要锁定与解锁插座的uid
	 * @param lockStatus
	 *            插座锁定与解锁标示符
	 */
	public int updLock(String uid, int lockStatus) {
		// Stores lockStatus in the discoverMode column, which queryDiscoverModeByUid reads back.
		// Returns 0 only when at least one row has the uid, and 1 when none does or the query
		// throws.
		synchronized ("lock") {
			LibLog.d(TAG, "updLock()-uid=" + uid + ",lockStatus=" + lockStatus);
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				// Existence is checked with a count first, because execSQL reports no number of
				// affected rows.
				if (cursor.getCount() > 0) {
					String sql = "update gateway set discoverMode = " + lockStatus + " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
					ret = 0;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
				DBHelper.close(db, cursor);
			}
			return ret;
		}
	}

	/**
	 * 插座远程控制密码更新
	 * 
	 * @param remotePassword
	 *            远程控制的密码
	 * @param uid
	 *            要修改远程控制密码的uid
	 * @return 0:update success; 1:update fail;
	 */
	public int updPassword(String uid, String remotePassword) {
		// Follows the same check-then-update pattern as updLock, without a transaction. The new
		// password is bound as a parameter and only the uid is logged.
		synchronized ("lock") {
			LibLog.d(TAG, "updPassword()-uid=" + uid);
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.getCount() > 0) {
					String sql = "update gateway set remotePassword = ? where uid = ?";
					db.execSQL(sql, new Object[] { remotePassword, uid });
					ret = 0;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 更新网关工作状态
	 * 
	 * @param status
	 * @return 0:update success; 1:update fail;
	 */
	public int updStatus(String uid, int status) {
		// Writes the status both to the gateway row and to value in every device row with that
		// uid, in one transaction. An SQLException in either statement rolls both back and returns
		// 1. Returns -1 when no handle is available.
		synchronized ("lock") {
			LibLog.d(TAG, "updStatus()-uid=" + uid + ",status=" + status);
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				if (db == null) {
					return -1;
				}
				db.beginTransaction();
				String sql = "update gateway set status = " + status + " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
				sql = "update device set value = " + status + " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
				// ret is 0 even when no row matched the uid, because execSQL gives no count.
				ret = 0;
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 修改插座的倒计时信息
	 * 
	 * @param uid
	 *            插座的uid
	 * @param countdownType
	 * @param command
	 * @param second
	 * @return 0:update success; 1:update fail;
	 */
	public int updCountdown(String uid, int countdownType, int command, int second) {
		// Stores the three countdown values in one statement. Returns 0 whenever execSQL does not
		// throw, including for an unknown uid, and -1 when no handle is available.
		synchronized ("lock") {
			LibLog.d(TAG, "updCountdown()-uid=" + uid + ",countdownType=" + countdownType
					+ ",command=" + command + ",second=" + second);
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				if (db == null) {
					return -1;
				}
				String sql = "update gateway set countdownType = " + countdownType + ", command = "
						+ command + ", second = " + second + " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
				ret = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 更新全部网关离线或在线
	 * 
	 * @param uids_list
	 * @param status
	 */
	public void updOffLine(List<String> uids_list, int status) {
		// For each uid, sets one status on the gateway row and on that uid's device rows. All uids
		// share one transaction, committed in the finally block. An empty list commits nothing. A
		// null list throws NullPointerException from the loop, which reaches the caller after
		// finally has run.
		synchronized ("lock") {
			LibLog.d(TAG, "updOffLine()-uids_list=" + uids_list + ",status=" + status);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				for (String uid : uids_list) {
					String sql = "update gateway set status = " + status + " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
					sql = "update device set value = " + status + " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 修改多个插座的时区
	 * 
	 * @param tzSockets
	 *            要修改的网关
	 * @param timeZone
	 *            新的时区
	 */
	public void updTimeZones(List<Gateway> tzSockets, int timeZone) {
		// Only each gateway's uid is read, and all listed gateways get the same timeZone. A null
		// element throws NullPointerException, which this SQLException handler does not catch.
		synchronized ("lock") {
			LibLog.d(TAG, "updTimeZones()-tzSockets=" + tzSockets + ",timeZone=" + timeZone);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				String uid = "";
				for (Gateway gateway: tzSockets) {
					uid = gateway.getUid();
					String sql = "update gateway set timeZone = " + timeZone + " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 修改插座的时区
	 * 
	 * @param uid
	 *            网关的uid
	 * @param timeZone
	 *            新的时区
	 */
	public void updTimeZone(String uid, int timeZone) {
		// No existence check and no return value, so an unknown uid is silently ignored.
		synchronized ("lock") {
			LibLog.d(TAG, "updTimeZone()-uid=" + uid + ",timeZone=" + timeZone);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set timeZone = " + timeZone + " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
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
	 * 修改插座的时区和DST信息
	 * 
	 * @param uid
	 * @param timeZone
	 * @param DST
	 */
	public void updTimeZoneAndDST(String uid, int timeZone, int DST) {
		synchronized ("lock") {
			LibLog.d(TAG, "updTimeZone()-uid=" + uid + ",timeZone=" + timeZone);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				// timeZone and DST change in one statement, so a row cannot end up with only one
				// of them updated.
				String sql = "update gateway set timeZone = " + timeZone + ", DST = " + DST
						+ " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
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
	 * 修改插座的工作时间
	 * 
	 * @param uid
	 *            插座的uid
	 * @param time
	 *            新的时间
	 */
	public void updTime(String uid, long time) {
		// time is concatenated as a long literal. Only the row with the given uid changes.
		synchronized ("lock") {
			LibLog.d(TAG, "updTime()-uid=" + uid + ",time=" + time);
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set time = " + time + " where uid = ?";
				db.execSQL(sql, new Object[] { uid });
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
	 * 更新全部网关工作状态
	 * 
	 * @param status
	 * @return 0:update success; 1:update fail;
	 */
	public int updAllStatus(int status) {
		// The statement has no where clause, so the status is set on each gateway row. Unlike
		// updStatus and updOffLine, the device values are left as they are.
		synchronized ("lock") {
			LibLog.d(TAG, "updAllStatus()-status=" + status);
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set status = " + status;
				db.execSQL(sql);
				ret = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 更新新建标志，说明是新建的还是早已建立的。
	 * 
	 * @param uid
	 * @param newFlag
	 */
	public int updNewFlag(String uid, int newFlag) {
		// Returns 0 when the uid exists and 1 when it does not. A value of 1 makes the row a
		// target for delNewGateway and queryAllNewGateways(1), while 0 excludes it.
		synchronized ("lock") {
			LibLog.d(TAG, "updNewFlag()-uid=" + uid + ",newFlag=" + newFlag);
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.getCount() > 0) {
					String sql = "update gateway set newFlag = " + newFlag + " where uid = ?";
					db.execSQL(sql, new Object[] { uid });
					ret = 0;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 清除全部网关的新建标志
	 * 
	 * @return 0:update success; 1:update fail;
	 */
	public int updAllNewFlags() {
		// Resets newFlag to 0 on each row. After this, delNewGateway removes nothing until another
		// insert or updNewFlag sets the flag again.
		synchronized ("lock") {
			LibLog.d(TAG, "updAllNewFlags()");
			SQLiteDatabase db = null;
			int ret = 1;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				String sql = "update gateway set newFlag = 0";
				db.execSQL(sql);
				ret = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return ret;
		}
	}

	/**
	 * 删除一个网关对象
	 * 
	 * @param uid
	 *            要删除网关的uid
	 * @return 删除成功与否的标识符:0:delete success;1:delete fail;
	 */
	public int delGatewayByUid(String uid) {
		// Deletes the gateway and its rows in device, timing, version, scenebind, irLearn,
		// customInfrared and customInfraredAction in one transaction. An SQLException on any table
		// rolls all eight deletes back and returns 1. A uid that does not exist still returns 0.
		synchronized ("lock") {
			int ret = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				db.execSQL("delete from gateway where uid = ?",
						new String[] { uid });
				db.execSQL("delete from device where uid = ?",
						new String[] { uid });
				db.execSQL("delete from timing where uid = ?",
						new String[] { uid });
				db.execSQL("delete from version where uid = ?",
						new String[] { uid });
				db.execSQL("delete from scenebind where uid = ?",
						new String[] { uid });
				db.execSQL("delete from irLearn where uid = ?",
						new String[] { uid });
				db.execSQL("delete from customInfrared where uid = ?",
						new String[] { uid });
				db.execSQL("delete from customInfraredAction where uid = ?",
						new String[] { uid });
				ret = 0;
				db.setTransactionSuccessful();
				db.endTransaction();
			} catch (SQLException e) {
				ret = 1;
				e.printStackTrace();
			} finally {
				if (db != null && db.inTransaction()) { db.endTransaction(); }
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 从数据库中删除多个网关及其他与该网关相关的设备
	 * 
	 * @param uids
	 *            要删除网关的uid
	 */
	public void delGateways(List<String> uids) {
		// This log call runs before the lock is taken.
		LibLog.e(TAG, "delGateways()-uids[" + uids + "]");
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				db.beginTransaction();
				// For each uid, this method clears only the gateway, device, timing and version
				// rows, leaving scenebind, irLearn and the custom infrared tables as they are. It
				// commits in the finally block and reports no result.
				for (String uid : uids) {
					db.execSQL("delete from gateway where uid = ?",
							new Object[] { uid });
					db.execSQL("delete from device where uid = ?",
							new Object[] { uid });
					db.execSQL("delete from timing where uid = ?",
							new Object[] { uid });
					db.execSQL("delete from version where uid = ?",
							new Object[] { uid });
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 删除表网关表中标志位为1的网关
	 */
	public void delNewGateway() {
		// Removes gateway rows still marked newFlag 1, which the insert branches of updGateway,
		// updGateways and initData set. Rows in other tables, such as the version rows initData
		// adds, are not deleted here.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			try {
				db = helper.getWriteDb();
				if (db != null) {
					db.execSQL("delete from gateway where newFlag = ?",
							new Object[] { 1 });
				}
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
	 * 返回全部网关列表对象
	 * 
	 * @return 网关对象列表
	 */
	public List<Gateway> queryAllGateways() {
		// Builds a Gateway from each row. If an exception occurs partway through the scan, the
		// gateways read so far are returned rather than an empty list.
		synchronized ("lock") {
			List<Gateway> outlets = new ArrayList<Gateway>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway", null);
				while (cursor.moveToNext()) {
					Gateway gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor.getInt(cursor
							.getColumnIndex("versionID")));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					gateway.setUid(uid);
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor.getColumnIndex("model")));
					String udpIp = cursor.getString(cursor.getColumnIndex("udpIp"));
					// A null or empty stored address is replaced by the uid's entry in
					// WiwoGlobal.ipsMap. The inner try catches a failure of that lookup, such as a
					// null map, and keeps the stored value.
					if (udpIp == null || udpIp.length() <= 0) {
						try {
							udpIp = WiwoGlobal.ipsMap.get(uid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					gateway.setUdpIp(udpIp);
					// The udpPort column is not read. Each gateway returned here carries
					// Constant.SOCKET_PORT instead.
					gateway.setUdpPort(Constant.SOCKET_PORT);
					gateway.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					outlets.add(gateway);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return outlets;
		}
	}

	/**
	 * 查询网关
	 * 
	 * @param productType
	 *            产品类型:255-查询IRD型号;其他-查询SOC型号
	 * @return
	 */
	public List<Gateway> queryGateways(int productType) {
		// Maps rows the same way as queryAllGateways, filtered by model prefix. ProductType.ALLONE
		// selects models starting with IRD, and any other value selects those starting with SOC.
		// The concatenated prefix is always one of these two constants. SQLite LIKE ignores ASCII
		// case by default, so lowercase prefixes match too.
		synchronized ("lock") {
			List<Gateway> outlets = new ArrayList<Gateway>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String modelPrefix = "SOC";
			if (productType == ProductType.ALLONE) {
				modelPrefix = "IRD";
			}
			try {
				db = helper.getWriteDb();
				cursor = db.rawQuery("select * from gateway where model like '" + modelPrefix + "%'", null);
				while (cursor.moveToNext()) {
					Gateway gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor.getInt(cursor
							.getColumnIndex("versionID")));
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					gateway.setUid(uid);
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor.getColumnIndex("model")));
					String udpIp = cursor.getString(cursor.getColumnIndex("udpIp"));
					if (udpIp == null || udpIp.length() <= 0) {
						try {
							udpIp = WiwoGlobal.ipsMap.get(uid);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					gateway.setUdpIp(udpIp);
					gateway.setUdpPort(Constant.SOCKET_PORT);
					gateway.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					outlets.add(gateway);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return outlets;
		}
	}

	/**
	 * 根据插座类型获取插座的基本信息
	 * 
	 * @param type
	 *            插座的类型:0-全部
	 * @return
	 */
	public List<UidName> queryallUidName(int type) {
		synchronized ("lock") {
			List<UidName> uidNames = new ArrayList<UidName>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				// Only four columns are selected, so each UidName carries just uid, name, rfid and
				// model.
				cursor = db.rawQuery("select uid,name,model,rfid from gateway", null);
				while (cursor.moveToNext()) {
					String model = cursor.getString(cursor.getColumnIndex("model"));
					int pro = AppTool.obtainProduct(model);
					// AppTool.obtainProduct turns each model into a product code, and type selects
					// codes. 0 keeps all rows, 1 keeps code 0, 2 and 4 both keep code 1, 3 keeps
					// code 2, and any other type returns an empty list. For example, type 4 over
					// models mapped to 1, 0, 1 returns the first and third rows.
					if (type == 0 || (type == 1 && pro == 0) || (type == 2 && pro == 1)
							|| (type == 3 && pro == 2) || (type == 4 && pro == 1)) {
						UidName uidName = new UidName();
						uidName.setUid(cursor.getString(cursor.getColumnIndex("uid")));
						uidName.setName(cursor.getString(cursor.getColumnIndex("name")));
						uidName.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
						uidName.setModel(model);
						uidNames.add(uidName);
						LibLog.d(TAG, "queryallUidName()-uidName=" + uidName);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return uidNames;
		}
	}

	/**
	 * 获取全部网关的model
	 * 
	 * @return 返回全部网关的model
	 */
	public Map<String, String> queryAllUidAndModel() {
		synchronized ("lock") {
			// Keyed by uid. When two rows share a uid, the row read later overwrites the earlier
			// one, and a null model is stored as a null value.
			Map<String, String> map = new HashMap<String, String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select uid,model from gateway", null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String model = cursor.getString(cursor.getColumnIndex("model"));
					map.put(uid, model);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return map;
		}
	}

	/**
	 * 获取所有网关的名称
	 * 
	 * @return
	 */
	public Map<String, String> queryAllSocketNameAndUid() {
		synchronized ("lock") {
			// The key is the uid and the value is the name. Duplicate uids keep the last name
			// read.
			Map<String, String> map = new HashMap<String, String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select uid,name from gateway", null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					map.put(uid, name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return map;
		}
	}

	/**
	 * 获取全部网关的uid
	 * 
	 * @return 返回全部网关的uid
	 */
	public Map<String, String> queryAllUids() {
		synchronized ("lock") {
			// Maps each uid to itself, so a membership test is a containsKey lookup and duplicate
			// uids collapse into one entry.
			Map<String, String> map = new HashMap<String, String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select uid from gateway", null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					map.put(uid, uid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return map;
		}
	}

	/**
	 * 获取全部网关的uid
	 * 
	 * @return 返回全部网关的uid
	 */
	public List<String> queryUids() {
		synchronized ("lock") {
			// Unlike queryAllUids, keeps the table's scan order and any duplicate uids.
			List<String> uids = new ArrayList<String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select uid from gateway", null);
				while (cursor.moveToNext()) {
					uids.add(cursor.getString(cursor.getColumnIndex("uid")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return uids;
		}
	}

	/**
	 * 打印网关的时间
	 */
	public void queryTimes() {
		// Only writes each row's uid, time and timeZone to the debug log; nothing is returned or
		// changed.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select uid,timeZone,time from gateway", null);
				while (cursor.moveToNext()) {
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					long timeZone = cursor.getInt(cursor.getColumnIndex("timeZone"));
					LibLog.d(TAG, "queryTimes()-uid[" + uid + "],time[" + time + "],timeZone["
							+ timeZone + "]");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
		}
	}

	/**
	 * 从数据库中读取所有新建的网关对象
	 * 
	 * @param newFlag
	 *            标志
	 * @return 添加成功的插座列表
	 */
	public List<Gateway> queryAllNewGateways(int newFlag) {
		// Returns rows whose newFlag equals the argument: 1 lists gateways inserted since flags
		// were last cleared, and 0 lists the rest. Unlike queryAllGateways, udpIp and udpPort come
		// straight from the row with no ipsMap fallback.
		synchronized ("lock") {
			List<Gateway> outlets = new ArrayList<Gateway>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from gateway where newFlag = " + newFlag, null);
				while (cursor.moveToNext()) {
					Gateway gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor.getInt(cursor
							.getColumnIndex("versionID")));
					gateway.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor.getColumnIndex("model")));
					gateway.setUdpIp(cursor.getString(cursor.getColumnIndex("udpIp")));
					gateway.setUdpPort(cursor.getInt(cursor.getColumnIndex("udpPort")));
					gateway.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
					outlets.add(gateway);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return outlets;
		}
	}

	/**
	 * 根据网关的uid获取一个网关的全部信息
	 * 
	 * @param uid
	 *            要查询网关的uid
	 * @return 返回查询到的网关对象
	 */
	public Gateway queryGatewayByUid(String uid) {
		// Returns null when no row has the uid or when reading fails. Only the first matching row
		// is mapped, and address and port come straight from the row.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Gateway gateway = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select * from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					gateway = new Gateway();
					gateway.setGatewayIndex(cursor.getInt(cursor
							.getColumnIndex("gatewayIndex")));
					gateway.setVersionID(cursor.getInt(cursor
							.getColumnIndex("versionID")));
					gateway.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					gateway.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					gateway.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					gateway.setName(cursor.getString(cursor.getColumnIndex("name")));
					gateway.setOperateType(cursor.getInt(cursor
							.getColumnIndex("operateType")));
					gateway.setHardwVersion(cursor.getInt(cursor
							.getColumnIndex("hardwVersion")));
					gateway.setFirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("firmwareVersion")));
					gateway.setCC3000FirmwareVersion(cursor.getInt(cursor
							.getColumnIndex("CC3000FirmwareVersion")));
					gateway.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					gateway.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					gateway.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					gateway.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					gateway.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					gateway.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					gateway.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					gateway.setDST(cursor.getInt(cursor.getColumnIndex("DST")));
					gateway.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					gateway.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					gateway.setTimeZone(cursor.getInt(cursor
							.getColumnIndex("timeZone")));
					gateway.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					gateway.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					gateway.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					gateway.setModel(cursor.getString(cursor.getColumnIndex("model")));
					gateway.setUdpIp(cursor.getString(cursor.getColumnIndex("udpIp")));
					gateway.setUdpPort(cursor.getInt(cursor.getColumnIndex("udpPort")));
					gateway.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					gateway.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					gateway.setNewFlag(cursor.getInt(cursor
							.getColumnIndex("newFlag")));
					gateway.setRfid(cursor.getInt(cursor.getColumnIndex("rfid")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return gateway;
		}
	}

	/**
	 * 获取网关对象的新建标志
	 * 
	 * @param uid
	 * @return
	 */
	public int queryNewFlagByUid(String uid) {
		// A missing uid yields 0, the same as a row whose flag has been cleared, so the result
		// alone cannot show whether the gateway exists.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int newFlag = 0;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select newFlag from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return newFlag;
		}
	}

	/**
	 * 获取网关对象的状态
	 * 
	 * @param uid
	 * @return
	 */
	public int queryStatusByUid(String uid) {
		// A missing row and a read error both yield 0, indistinguishable from a stored status of
		// 0.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int status = 0;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select status from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					status = cursor.getInt(cursor.getColumnIndex("status"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return status;
		}
	}

	/**
	 * 获取网关的模式
	 * 
	 * @param uid
	 * @return
	 */
	public int queryDiscoverModeByUid(String uid) {
		// Returns the value written by updLock, or 0 when the uid is absent.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int discoverMode = 0;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select discoverMode from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					discoverMode = cursor.getInt(cursor.getColumnIndex("discoverMode"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				if (db != null) {
					db.close();
				}
			}
			return discoverMode;
		}
	}

	/**
	 * 读取网关的远程控制密码
	 * 
	 * @param uid
	 * @return
	 */
	public String queryRemotePassword(String uid) {
		// null means either that no row has the uid or that the stored password is null.
		synchronized ("lock") {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String remotePassword = null;
			try {
				db = helper.getReadDb();
				cursor = db.rawQuery("select remotePassword from gateway where uid = ?",
						new String[] { String.valueOf(uid) });
				if (cursor.moveToFirst()) {
					remotePassword = cursor
							.getString(cursor.getColumnIndex("remotePassword"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				DBHelper.close(db, cursor);
			}
			return remotePassword;
		}
	}

	/**
	 * 初始话网关数据
	 * 
	 * @param context
	 * @param gateways
	 *            网关对象列表
	 */
	public void initData(Context context, List<Gateway> gateways) {
		// Merges a list of gateways into the table in one transaction and gives each its version
		// rows. A stored rfid above 0 means the row exists, and it is updated from the passed
		// values. Otherwise an unused rfid is drawn as in updGateway and a row is inserted with
		// newFlag 1. A null or empty list does nothing.
		synchronized ("lock") {
			if (gateways != null && gateways.size() > 0) {
				SQLiteDatabase db = null;
				Cursor cursor = null;
				try {
					db = helper.getWriteDb();
					db.beginTransaction();
					for (Gateway gateway : gateways) {
						String uid = gateway.getUid();
						String model = gateway.getModel();
						ContentValues cv = new ContentValues();
						cv.put("uid", uid);
						cv.put("localPassword", gateway.getLocalPassword());
						cv.put("model", model);
						// udpPort is set to Constant.SOCKET_PORT whatever the gateway holds. A
						// null udpIp throws here, outside the inner try, and ends the loop.
						// Gateways already handled stay written because the finally block commits.
						cv.put("udpIp", gateway.getUdpIp().trim());
						cv.put("udpPort", Constant.SOCKET_PORT);
						cv.put("time", gateway.getTime());
						cv.put("status", gateway.getStatus());
						cv.put("newFlag", gateway.getNewFlag());
						// Reset for each gateway, so the previous gateway's rfid cannot be
						// mistaken for this one's stored value.
						int rfid = 0;
						cursor = db.rawQuery("select rfid from gateway  where uid = ?",
								new String[] { String.valueOf(uid) });
						if (cursor.moveToFirst()) {
							rfid = cursor.getInt(cursor.getColumnIndex("rfid"));
						}
						// An exception while inserting or updating skips this gateway's version
						// rows and moves on to the next gateway instead of ending the batch.
						try {
							cursor.close();
							// rfid未分配说明是新网关，分配一个未被占用的rfid后插入
							if (rfid <= 0) {
								for (int i = 0; i < 100; i++) {
									rfid = Tools.obtainRfid();
									cursor = db.rawQuery("select * from gateway  where rfid = " + rfid, null);
									if (!cursor.moveToFirst()) {
										LibLog.i(TAG, "updGateway()-uid[" + uid + "]不存在rfid[" + rfid
												+ "]，分配成功");
										cursor.close();
										cursor = null;
										break;
									} else {
										LibLog.w(TAG, "updGateway()-uid[" + uid + "]已经存在rfid["
												+ rfid + "]，重新分配");
										cursor.close();
										cursor = null;
									}
								}
								// Overrides the newFlag copied from the gateway, so a row created
								// here is marked new whatever the caller supplied.
								cv.put("newFlag", 1);
								cv.put("rfid", rfid);
								db.insert("gateway", null, cv);
							} else {
								String where = "uid=?";
								String[] whereValue = { uid };
								// The update writes only the keys put above. Other columns such as
								// name, timeZone and rfid keep their stored values, while newFlag
								// is taken from the gateway object.
								db.update("gateway", cv, where, whereValue);
							}
						} catch (Exception ee) {
							ee.printStackTrace();
							continue;
						}
						// Only tableNo 1 is probed. When it exists, the rows for tableNo 2 to 4
						// are not checked.
						cursor = db.rawQuery("select * from version where uid = ? and tableNo = 1",
								new String[] { String.valueOf(uid) });
						if (!cursor.moveToFirst()) {
							cv = new ContentValues();
							// One ContentValues is reused and only tableNo changes between
							// inserts. For uid U with rfid 7, this adds the rows (1,0,U,7),
							// (2,0,U,7), (3,0,U,7) and (4,0,U,7) as tableNo, tableVersion, uid,
							// rfid.
							for (int i = 0; i < 4; i++) {
								cv.put("tableNo", i + 1);
								cv.put("tableVersion", 0);
								cv.put("uid", uid);
								cv.put("rfid", rfid);
								db.insert("version", null, cv);
							}
						}
						cursor.close();
						cursor = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						// Committing here keeps whatever was written before an exception that
						// ended the loop.
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
					}
				}
			}
		}
	}
}
