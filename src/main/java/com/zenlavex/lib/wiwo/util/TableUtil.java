/*
 * Converts between the numeric codes in Table and their lowercase table names. Both lookup maps
 * are built anew on every call and discarded afterwards.
 */
package com.zenlavex.lib.wiwo.util;

import com.zenlavex.lib.wiwo.constant.Table;

import java.util.HashMap;
import java.util.Map;

public class TableUtil {
	
	 /**
     * 根据tableNo（Integer）获取表名
     * 
     * @param tableNo
     * @return tableName
     */
    public static String getTableNameByTableNo(int tableNo) {
    	Map<Integer, String> tableMap = new HashMap<Integer, String>();
    	tableMap.put(Table.VERSION, "version");
    	tableMap.put(Table.POWER, "power");
    	tableMap.put(Table.TIMING, "timing");
    	tableMap.put(Table.GATEWAY, "gateway");
    	tableMap.put(Table.COUNTDOWN, "countdown");
    	tableMap.put(Table.DEVICE, "device");
    	// An unknown code returns null rather than throwing.
    	return tableMap.get(tableNo);
    }
    
    public static int getTableNoByTableName(String tableName) {
    	// Keys are case-sensitive, so Power with a capital letter is treated as unknown.
    	Map<String, Integer> tableMap = new HashMap<String, Integer>();
    	tableMap.put("version", Table.VERSION);
    	tableMap.put("power", Table.POWER);
    	tableMap.put("timing", Table.TIMING);
    	tableMap.put("gateway", Table.GATEWAY);
    	tableMap.put("countdown", Table.COUNTDOWN);
    	tableMap.put("device", Table.DEVICE);
    	// Unboxing the null from get throws NullPointerException for any name not listed.
    	return tableMap.get(tableName);
    }
}
