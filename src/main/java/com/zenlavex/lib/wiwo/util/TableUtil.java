package com.zenlavex.lib.wiwo.util;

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
    	// The map is rebuilt on every call; numbers outside 1 to 6 return null.
    	Map<Integer, String> tableMap = new HashMap<Integer, String>();
    	tableMap.put(1, "version");
    	tableMap.put(2, "power");
    	tableMap.put(3, "timing");
    	tableMap.put(4, "gateway");
    	tableMap.put(5, "countdown");
    	tableMap.put(6, "device");
    	return tableMap.get(tableNo);
    }
    
    public static int getTableNoByTableName(String tableName) {
    	Map<String, Integer> tableMap = new HashMap<String, Integer>();
    	tableMap.put("version", 1);
    	tableMap.put("power", 2);
    	tableMap.put("timing", 3);
    	tableMap.put("gateway", 4);
    	tableMap.put("countdown", 5);
    	tableMap.put("device", 6);
    	// Unboxing the null from get throws NullPointerException for any name not listed.
    	return tableMap.get(tableName);
    }
}
