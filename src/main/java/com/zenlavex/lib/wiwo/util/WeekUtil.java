/*
 * Encodes chosen weekdays into one integer and decodes that integer back into day names.
 * parseWeeks sets digits in an eight-digit binary string whose first digit is always 1. getWeek
 * reads that string back from a byte, drops the first digit, and maps each set position to an
 * entry of a names array. The two-argument getWeek loads that array from resources.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;

import com.zenlavex.library.wiwo.R;

public class WeekUtil {
	
	private static final String TAG = "WeekUtil";
	
	/**
	 * 将一周七天，转成10进制的数字放入数据库表中
	 * 注：1~7表示一周七天，1为周日
	 * @return
	 */
	public static int parseWeeks(int... weeks) {
		int week = 0;
		if (weeks != null && weeks.length > 0) {
			int len = weeks.length;

			// Digit 0 is a fixed leading 1. Sunday (1) sets digit 1, and day w from 2 to 7 sets
			// digit 9 - w, so Monday is digit 7 and Saturday is digit 2. Days 1 and 2 give
			// 11000001. No days yields 0, and a repeated day sets the same digit again.
			String[] tem = { "1", "0", "0", "0", "0", "0", "0", "0" };
			int temLen = tem.length;
			for (int i = 0; i < len; i++) {
				int w = weeks[i];
				LibLog.d(TAG, "parseWeeks()-week:" + w);
				// 循环遍历选中的一周的日
				if (w == 1) {
					// 等于1为周日
					tem[1] = "1";
				} else {
					// 不等于1为其它周天
					tem[temLen - (w - 1)] = "1";
				}
			}
			StringBuffer temWeek = new StringBuffer();
			for (int i = 0; i < temLen; i++) {
				temWeek.append(tem[i]);
			}

			week = StringUtil.binaryToDecimal(temWeek.toString());
		}

		return week;
	}
	
	/**
	 * 将获取到的十进制数字转换，表示为相应的一周的周几
	 * 格式:可以重复星期一到星期天
	 * @param context 上下文
	 * @param week 一周
	 * @param weekArray 表示星期的数组
	 * @return 选中的星期，用空格隔开
	 */
	public static String getWeek(Context context, int week, String[] weekArray) {
		// 定义一个变量来保存最终要显示的星期
		String showWeek = null;
		String weekStr = null;
		if (week != 0) {
			// The int is narrowed to a byte, which keeps only its low eight bits; week 0 skips all
			// of this and returns null.
			weekStr = StringUtil.byte2BinaryString((byte) week);
			weekStr = weekStr.substring(1);
			char[] weekChar = weekStr.toCharArray();
			StringBuffer weekSb = new StringBuffer();
			int len = weekChar.length;
			System.out.println();
			for (int i = 0; i < len; i++) {
				System.out.print(i + " ");
				// Digit i from 1 names weekArray[7 - i], undoing parseWeeks' 9 - w so that day w
				// maps to weekArray[w - 1] when the string has eight digits. Names come out Sunday
				// first, then from day 7 down to day 2, each followed by a space.
				if (i > 0) {
					if (weekChar[i] == '1') {
						weekSb.append(weekArray[7 - i] + " ");
					}
				} else if (i == 0) {
					if (weekChar[i] == '1') {
						weekSb.append(weekArray[i] + " ");
					}
				}
			}
			System.out.println();
			showWeek = weekSb.toString();
			LibLog.d(TAG, "getWeek()-week:" + week + ",weekBinary:" + weekStr + ",weekStr: " + showWeek);
		}
		
		return showWeek;
	}
	
	public static String getWeek(Context context, int week) {
		// R.array.week must hold at least seven day names in day-code order, starting with Sunday.
		String[] weekArray = context.getResources().getStringArray(R.array.week);
		return getWeek(context, week, weekArray);
	}
}
