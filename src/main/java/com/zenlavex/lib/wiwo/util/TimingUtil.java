/*
 * Converts a Timing's time fields between the phone's time zone and Beijing time, and also
 * provides a dp-to-pixel helper. Each converter copies every other field into a fresh Timing and
 * renders the date and time as a string. It then hands that string to DateUtil to move it between
 * zones and parses DateUtil's colon-separated result back into fields. The caller's Timing is left
 * unchanged.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;

import com.zenlavex.lib.wiwo.bo.Timing;

public class TimingUtil {
	
	private static final String TAG = "InputUtil";
	
	/**
	 * 将手机时区的时间，转换成北京时间
	 * @param timing
	 * @return 转换成北京时间的定时时间
	 */
	public static Timing adjustTimeToBeijing(Timing timing) {
		
		// A new object is returned so the caller's Timing keeps its original time.
		Timing tempTiming = new Timing();
		// 先保存其它字段信息，只对定时时间进行转换成北京时间
		int timingNo = timing.getTimingNo();
		int deviceIndex = timing.getDeviceIndex();
		String uid = timing.getUid();
		String command = timing.getCommand();
		String name = timing.getName();
		int year = timing.getYear();
		int month = timing.getMonth();
		int day = timing.getDay();
		int hour = timing.getHour();
		int minute = timing.getMinute();
		int second = timing.getSecond();
		int week = timing.getWeek();
		
		tempTiming.setTimingNo(timingNo);
		tempTiming.setDeviceIndex(deviceIndex);
		tempTiming.setUid(uid);
		tempTiming.setTimingNo(timingNo);
		tempTiming.setName(name);
		tempTiming.setYear(year);
		tempTiming.setMonth(month);
		tempTiming.setDay(day);
		tempTiming.setHour(hour);
		tempTiming.setMinute(minute);
		tempTiming.setSecond(second);
		// The week bitmask is copied as is and is never adjusted by the conversion.
		tempTiming.setWeek(week);
		tempTiming.setCommand(command);
		tempTiming.setIrLen(timing.getIrLen());
		tempTiming.setIr(timing.getIr());
		tempTiming.setRfid(timing.getRfid());
		tempTiming.setActiveFlag(timing.getActiveFlag());
		tempTiming.setTaskType(timing.getTaskType());
		tempTiming.setData(timing.getData());
		// 将此时手机的定时时间(设备时间调为了北京时间)
		String timeDateString = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		long time = DateUtil.dateStrToMillisecond(timeDateString);
		String beijingTimeStr = DateUtil.secondToBeijingTime(time);
		
		// 取出北京时间拼装成Timing对象
		String[] nums = beijingTimeStr.split(":");
		
		// The result must split into six integers in year, month, day, hour, minute, second order.
		// Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric parts throw
		// NumberFormatException.
		year = Integer.parseInt(nums[0]);
		month = Integer.parseInt(nums[1]);
		day = Integer.parseInt(nums[2]);
		hour = Integer.parseInt(nums[3]);
		minute = Integer.parseInt(nums[4]);
		second = Integer.parseInt(nums[5]);
		
		// A weekly timing has no date (year, month and day 0) and keeps none.
		if (timing.getYear() != 0) {
			tempTiming.setYear(year);
			tempTiming.setMonth(month);
			tempTiming.setDay(day);
		}
		tempTiming.setHour(hour);
		tempTiming.setMinute(minute);
		tempTiming.setSecond(second);
		
		LibLog.d(TAG, "adjustTimeToBeijing() - tempTiming = " + tempTiming.toString());
		
		return tempTiming;
	}
	
	/**
	 * 将北京时间，转换成本地时区的时间
	 * @param timing 北京时间的定时时间
	 * @return 本地时区的定时时间
	 */
	public static Timing adjustTimeToLocal(Timing timing) {
		
		// Mirrors adjustTimeToBeijing, but uses DateUtil.beijingDateStrToMillisecond and
		// millisecondToDateStr2 for the conversion. Year, month and day are never copied from the
		// input, so a weekly timing keeps whatever a new Timing holds for them.
		Timing tempTiming = new Timing();
		// 先保存其它字段信息，只对定时时间进行转换成本地时区
		int timingNo = timing.getTimingNo();
		int deviceIndex = timing.getDeviceIndex();
		String uid = timing.getUid();
		String command = timing.getCommand();
		String name = timing.getName();
		int year = timing.getYear();
		int month = timing.getMonth();
		int day = timing.getDay();
		int hour = timing.getHour();
		int minute = timing.getMinute();
		int second = timing.getSecond();
		int week = timing.getWeek();
		
		tempTiming.setTimingNo(timingNo);
		tempTiming.setDeviceIndex(deviceIndex);
		tempTiming.setUid(uid);
		tempTiming.setTimingNo(timingNo);
		tempTiming.setName(name);
		tempTiming.setWeek(week);
		tempTiming.setCommand(command);
		tempTiming.setIrLen(timing.getIrLen());
		tempTiming.setIr(timing.getIr());
		tempTiming.setRfid(timing.getRfid());
		tempTiming.setActiveFlag(timing.getActiveFlag());
		tempTiming.setTaskType(timing.getTaskType());
		tempTiming.setData(timing.getData());
		
		// 将北京时间的定时时间转换成本地时间
		String timeDateString = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
		long time = DateUtil.beijingDateStrToMillisecond(timeDateString);
		// millisecondToDateStr2 must return the same six-part colon-separated layout that is
		// parsed below.
		String localTimeStr = DateUtil.millisecondToDateStr2(time);
		
		// 取出本地时间拼装成Timing对象
		String[] nums = localTimeStr.split(":");
		
		year = Integer.parseInt(nums[0]);
		month = Integer.parseInt(nums[1]);
		day = Integer.parseInt(nums[2]);
		hour = Integer.parseInt(nums[3]);
		minute = Integer.parseInt(nums[4]);
		second = Integer.parseInt(nums[5]);
		
		// A weekly timing has no date (year, month and day 0) and keeps none.
		if (timing.getYear() != 0) {
			tempTiming.setYear(year);
			tempTiming.setMonth(month);
			tempTiming.setDay(day);
		}
		tempTiming.setHour(hour);
		tempTiming.setMinute(minute);
		tempTiming.setSecond(second);

		return tempTiming;
	}
	
	/**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dipValue) {
       // Adding 0.5 before the cast rounds the result: at density 1.5, 15 dp gives 22.5 + 0.5 = 23
       // px.
       float scale = context.getResources().getDisplayMetrics().density;
       return (int) (dipValue * scale + 0.5f);
    } 
}
