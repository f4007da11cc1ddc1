/*
 * Owns the app's SQLite database file through a lazily created singleton SQLiteOpenHelper that
 * builds the schema on first open, migrates older schema versions up to 10, and hands out database
 * handles with a short retry. DAOs such as VersionDao get it through getInstance, synchronize on
 * LOCK around each operation and close the handle afterwards. clear empties the gateway, device,
 * timing, scene and infrared tables in one transaction. The column check and the custom infrared
 * table builder serve both the creation and upgrade paths.
 */
package com.zenlavex.lib.wiwo.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlavex.lib.wiwo.util.LibLog;

/**
 * 
 * <p>DESC</p>数据库操作<br/>
 */
public class DBHelper extends SQLiteOpenHelper {
	private static String TAG = "DBHelder";
	//数据库名
	public static final String DATABASE_NAME = "irhost.db";
	//数据库版本
	private static final int DATABASE_VERSION = 10;
	//数据库操作锁
	public static final String LOCK = "lock";
	
	/**
	 * Set once by init; later getInstance calls ignore their context.
	 */
	private static DBHelper sHelper = null;
	
	/**
	 * 
	 * <p>DESC</p>获得数据库实例<br/>
	 * @param context
	 * @return
	 */
	public static DBHelper getInstance(Context context) {
		// The unsynchronized null check keeps the usual path lock-free; init repeats the check
		// under the class lock, so two racing first calls still create one helper.
		if (sHelper == null) {
			init(context);
		}
		return sHelper;
	}
	
	private static synchronized void init(Context context) {
		if (sHelper == null) {
			sHelper = new DBHelper(context);
		}
	}

	private DBHelper(Context context) {
		// Version 10 makes SQLiteOpenHelper call onCreate for a new file and onUpgrade when the
		// stored version is lower.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * 
	 * <p>DESC</p>清空数据库<br/>
	 * @param context
	 */
	public void clear(Context context) {
        final String deleteGateway = "DELETE from gateway;";
        final String deleteDevice = "DELETE from device;";
        final String deleteInfrared = "DELETE from irLearn;";
        final String deleteTiming = "DELETE from timing;";
        final String deleteScene = "DELETE from scene;";
        final String deleteScenebind = "DELETE from scenebind;";
        final String deleteCustomInfrared = "DELETE from customInfrared;";
        final String deleteCustomInfraredAction = "DELETE from customInfraredAction;";

        // All eight DELETEs share one transaction. If any throws, endTransaction runs without
        // setTransactionSuccessful, rolling every delete back, and the exception reaches the
        // caller. The version and countdown tables are not listed and keep their rows.
        synchronized (LOCK) {
    		SQLiteDatabase db = getWriteDb();
    		db.beginTransaction();
    		try {
    			db.execSQL(deleteGateway);
    			db.execSQL(deleteDevice);
    			db.execSQL(deleteInfrared);
    			db.execSQL(deleteTiming);
    			db.execSQL(deleteScene);
    			db.execSQL(deleteScenebind);
    			db.execSQL(deleteCustomInfrared);
    			db.execSQL(deleteCustomInfraredAction);
    			db.setTransactionSuccessful();
    		} finally {
    			db.endTransaction();
    		}
		}
	}

	/**
	 * 创建表
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		LibLog.d(TAG, "onCreate()-创建数据库表");
		// The version table has no key, so duplicate uid and tableNo rows are allowed; only
		// gateway and countdown declare uid as primary key.
		db.execSQL("create table version (tableNo integer, tableVersion integer, rfid integer,uid text );");
		db.execSQL("create table timing (timingNo integer ,name text ,value integer ," +
						 "year integer ,month integer ,day integer ,hour integer ,minute integer ," +
						 "second integer ,week integer, deviceIndex integer, activeFlag integer, taskType integer, " +
						 "command text, data integer, ir blob, rfid integer,uid text );");
	    //创建gateway
		db.execSQL("create table if not exists  gateway (gatewayIndex integer ," +
																		 "versionID text ,uid text primary key not null ," +
																		 " localPassword text, remotePassword text ,name text ,operateType integer ," +
																		 "hardwVersion integer ,firmwareVersion integer, CC3000FirmwareVersion text ,staticServerPort integer ,staticServerIP text ," +
																		 "domainServerPort integer ,domainName text ,localStaticIP text ," +
																		 "localGateway text ,localNetMask text ,DST integer ,discoverMode integer, " +
																		 "timeZoneSet integer, timeZone integer, countdownType integer, command integer, " +
																		 "second integer, model text, udpIp text,  udpPort integer,  time long,  status integer,  newFlag integer,  rfid integer);");
		db.execSQL("create table device (deviceIndex integer, deviceName text , deviceType integer ," +
																		 "RFKey integer, value integer ,rfid integer,model text, icontype integer, " +
																		 "standardIRFlag integer,filename text, uid text );");
		db.execSQL("create table irLearn (irIndex integer, deviceIndex integer, "+
																		 "command text , length integer ,ir blob, rfid integer,turn integer,turnStatus integer,previousStatus integer," + 
																		 "uid text );");
		//自定义红外控制板
		createCustomInfrared(db);
		db.execSQL("create table scene (sceneIndex integer ," +
																		"sceneName text  ,picId integer );");
		db.execSQL("create table scenebind (scenebindIndex integer ," +
																		"sceneIndex integer ,deviceIndex integer ,deviceName text , command text ," +
																		"delay integer ,rfid integer ,uid text );");
		db.execSQL("create table countdown (uid text  primary key not null , " +
																		"operation integer, command integer ,second integer, " +
																		"rfid integer,startTime long );");
	}

	/**
	 * 升级数据库表
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// Only a stored version of exactly 6 takes this branch, which alters the custom infrared
		// tables that already exist.
		if(oldVersion==6){
			String upgradeQuery = "ALTER TABLE gateway ADD column icontype integer";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE device ADD column icontype integer";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE irLearn ADD column turn integer";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE customInfrared ADD column cmd text";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE customInfrared ADD column tag text";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE customInfraredAction ADD column cmd text";
			db.execSQL(upgradeQuery);
		}else if(oldVersion<6){
			String upgradeQuery = "ALTER TABLE gateway ADD column icontype integer";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE device ADD column icontype integer";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE irLearn ADD column turn integer";
			db.execSQL(upgradeQuery);
			upgradeQuery = "ALTER TABLE irLearn ADD column turnStatus integer";
			db.execSQL(upgradeQuery);
			createCustomInfrared(db);
		}
		// Versions 6 and lower are first brought to the layout of 7 above, then all take the
		// same step to 10.
		if(oldVersion<=9){
			// The rebuild runs only when the target is exactly 10; a stored version of 7, 8 or 9
			// skips both branches above and reaches only this step.
			if (newVersion==10){
				addVersion10(db);
			}
		}
	}
	
	private void addVersion10(SQLiteDatabase db){
		// Each ALTER is guarded because SQLite rejects adding a column that already exists, and
		// onUpgrade's branches may have added icontype, cmd or tag. Example: from version 6,
		// gateway.icontype was added above, so the check returns true and that ALTER is skipped.
		db.beginTransaction();
		try {
			String upgradeQuery = null;
			if(!checkColumnExist(db, "gateway", "icontype")){
				upgradeQuery = "ALTER TABLE gateway ADD column icontype integer";
				db.execSQL(upgradeQuery);
			}
		
			if(!checkColumnExist(db, "device", "icontype")){
				upgradeQuery = "ALTER TABLE device ADD column icontype integer";
				db.execSQL(upgradeQuery);
			}
		
			if(!checkColumnExist(db, "customInfrared", "cmd")){
				upgradeQuery = "ALTER TABLE customInfrared ADD column cmd text";
				db.execSQL(upgradeQuery);
			}
		
			if(!checkColumnExist(db, "customInfrared", "tag")){
				upgradeQuery = "ALTER TABLE customInfrared ADD column tag text";
				db.execSQL(upgradeQuery);
			}
		
			if(!checkColumnExist(db, "customInfraredAction", "cmd")){
				upgradeQuery = "ALTER TABLE customInfraredAction ADD column cmd text";
				db.execSQL(upgradeQuery);
			}
		
			// gateway is rebuilt by renaming it aside, creating the new layout, copying and
			// dropping the renamed table. All of this sits in the transaction, so a failure leaves
			// the old table in place.
			String sql = "ALTER TABLE gateway RENAME TO __temp__gateway;";
			db.execSQL(sql);
		
			final String createGateway = "create table if not exists  gateway (gatewayIndex integer ,versionID text ,uid text primary key not null , localPassword text, remotePassword text ,name text ,operateType integer ,hardwVersion integer ,firmwareVersion integer, CC3000FirmwareVersion text ,staticServerPort integer ,staticServerIP text ,domainServerPort integer ,domainName text ,localStaticIP text ,localGateway text ,localNetMask text ,DST integer ,discoverMode integer, timeZoneSet integer, timeZone integer, countdownType integer, command integer, second integer, model text, udpIp text,  udpPort integer,  time long,  status integer,  newFlag integer,  rfid integer);";
			db.execSQL(createGateway);
		
			// With no column list, the INSERT fills the new table by position: the 31 selected
			// columns map in order onto its 31 columns, so old DHCPmode values land in DST.
			String sql2 = "INSERT INTO gateway SELECT gatewayIndex,versionID,uid,localPassword,remotePassword,name,operateType,hardwVersion,firmwareVersion,CC3000FirmwareVersion,staticServerPort,staticServerIP,domainServerPort,domainName,localStaticIP,localGateway,localNetMask,DHCPmode,discoverMode,timeZoneSet,timeZone, countdownType,command,second,model,udpIp,udpPort,time,status, newFlag,rfid FROM __temp__gateway;";
			db.execSQL(sql2);
		
			String sql3 = "DROP TABLE __temp__gateway;";
			db.execSQL(sql3);
		
			if(!checkColumnExist(db, "irLearn", "previousStatus")){
				upgradeQuery = "ALTER TABLE irLearn ADD column previousStatus integer";
				db.execSQL(upgradeQuery);
			}
		
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	private boolean checkColumnExist(SQLiteDatabase db, String tableName,
			String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// 只取表结构，不取数据
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
					null);
			// getColumnIndex gives -1 for a name absent from the result's columns.
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;

		} catch (Exception e) {
			LibLog.e(TAG, "checkColumnExists1..." + e.getMessage());
			// A query failure, such as a missing table, yields false, which makes addVersion10
			// attempt the ALTER.
			return result;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}
	
	/**
	 * 获取SQLiteDatabase实例，失败时最多重试3次
	 */
	public SQLiteDatabase getReadDb(){
		SQLiteDatabase db = null;
		// Up to three attempts, sleeping 200 ms after each failure; returns null if all three
		// fail, so callers get a null database. Interrupts during the sleep are ignored.
		for (int i = 0; i < 3; i++) {
			try{
				db = this.getReadableDatabase();
				break;
			}catch(Exception e){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}
				continue;
			}
		}
		return db;
	}
	/**
	 * 获取SQLiteDatabase实例，失败时最多重试3次
	 */
	public SQLiteDatabase getWriteDb(){
		SQLiteDatabase db = null;
		for (int i = 0; i < 3; i++) {
			try{
				// Same retry as getReadDb, but each failure's stack trace is printed.
				db = this.getWritableDatabase();
				break;
			}catch(Exception e){
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}
				e.printStackTrace();
				continue;
			}
		}
		return db;
	}
	
	
	/**
	 * Both tables get their cmd columns at creation, so addVersion10's checks find them and skip
	 * the ALTERs.
	 */
	private void createCustomInfrared(SQLiteDatabase db) {
		//自定义红外遥控数据
		db.execSQL("create table customInfrared (customInfraredIndex integer , name text ," +
				" deviceIndex integer, deviceType integer, rfid integer,button integer," +
				"tag integer,uid text,cmd text);");
		//自定义红外遥控动作表
		db.execSQL("create table customInfraredAction (customInfraredActionIndex integer, " +
				"customInfraredIndex integer , deviceIndex integer, button integer," +
				"command text , cmd text , relay integer,uid text );");
	}
	
	
	/**
	 * 
	 * <p>DESC</p>关闭SQLiteDatabase和Cursor<br/>
	 * @param db
	 * @param c
	 */
	public static void close(SQLiteDatabase db, Cursor c) {
		// The database is closed before the cursor; either may be null.
		if(db != null){
			db.close();
		}
		if(c != null){
			c.close();
			c = null;
		}
	}
}
