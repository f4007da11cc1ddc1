/*
 * Static helpers for calendar arithmetic, date and time validation, and conversion between Date
 * objects, millisecond values, "yyyy-MM-dd HH:mm:ss" style strings, second counts and 8-byte
 * arrays. Every formatter is a new SimpleDateFormat built inside the call, so the helpers hold no
 * formatter state between calls. Unless a method sets a zone itself, formatting and parsing use
 * the device's default time zone. The add methods normalise through dateToStr and strToDate, and
 * strToTime checks its input with isValidTime before parsing.
 */
package com.zenlavex.lib.wiwo.util;

import android.content.Context;

import com.zenlavex.library.wiwo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {
	private final static String TAG = "DateUtil";

	
	
	@Deprecated
	public static int getDay(int year,int month){
		// Month is 1-based here and converted to Calendar's 0-based MONTH; the day is set to 1 so
		// today's day of month cannot roll into the next month before the maximum is read.
		Calendar time=Calendar.getInstance();
		time.set(Calendar.YEAR,year);
		time.set(Calendar.MONTH,month-1);
		time.set(Calendar.DATE,1);
	    int maxDate=time.getActualMaximum(Calendar.DATE);
		time=null;
		return maxDate;
	}
	
	/**
	 * 根据年月获取当月天数
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDays(int year, int month){
		// Uses the Gregorian leap rule: 1900 gives 28 days for February and 2000 gives 29. Any
		// month outside 1..12 matches no case and returns 0.
		int days = 0;
		switch(month){
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		case 2:
			if (year%4 == 0 && (year%100 != 0 || year %400 == 0))
				days = 29;
			else 
				days = 28;
			break;
		}
		return days;
	}
	
	
	/**byte to long
	 * @param src
	 * @param beginIndex
	 * @return
	 */
	public static long byteTolong(byte[] src, int beginIndex){
    	// Reads 8 bytes big-endian, most significant first, so src needs at least beginIndex+8
    	// elements. Bytes 00 00 00 00 00 00 01 2C give 300. Masking with 0xffL stops a negative
    	// byte from sign-extending over the higher bits.
    	long l = 0;
    	l |= (src[beginIndex+7] & 0xffL);
        l |= ((src[beginIndex+6] & 0xffL) << 8);
        l |= ((src[beginIndex+5] & 0xffL) << 16);
        l |= ((src[beginIndex+4] & 0xffL) << 24);
        l |= ((src[beginIndex+3] & 0xffL) << 32);
        l |= ((src[beginIndex+2] & 0xffL) << 40);
        l |= ((src[beginIndex+1] & 0xffL) << 48);
        l |= ((src[beginIndex+0] & 0xffL) << 56);
        return l;
	}
	
	/**
	 * byte to long，低字节在前
	 * @param src
	 * @param beginIndex
	 * @return
	 */
	public static long byteTolong2(byte[] src, int beginIndex){
    	// Little-endian counterpart of byteTolong: the byte at beginIndex is the least
    	// significant. The same 8-byte bounds rule applies.
    	long l = 0;
    	l |= (src[beginIndex+0] & 0xffL);
        l |= ((src[beginIndex+1] & 0xffL) << 8);
        l |= ((src[beginIndex+2] & 0xffL) << 16);
        l |= ((src[beginIndex+3] & 0xffL) << 24);
        l |= ((src[beginIndex+4] & 0xffL) << 32);
        l |= ((src[beginIndex+5] & 0xffL) << 40);
        l |= ((src[beginIndex+6] & 0xffL) << 48);
        l |= ((src[beginIndex+7] & 0xffL) << 56);
        return l;
	}
	
	/**
	 * long to byte
	 * @param src
	 * @param beginIndex
	 * @param time
	 */
	public static void longTobyte(byte[] src, int beginIndex, long time){
		
		// Writes big-endian, the inverse of byteTolong, so byteTolong(src, i) after
		// longTobyte(src, i, t) returns t. Each cast to byte keeps only the low 8 bits of the
		// shifted value.
		src[beginIndex+0] = (byte)(time >> 56);
		src[beginIndex+1] = (byte)(time >> 48);
		src[beginIndex+2] = (byte)(time >> 40);
		src[beginIndex+3] = (byte)(time >> 32);
		src[beginIndex+4] = (byte)(time >> 24);
		src[beginIndex+5] = (byte)(time >> 16);
		src[beginIndex+6] = (byte)(time >> 8);
		src[beginIndex+7] = (byte)(time >> 0);
	}
	
	
	
	// 校验日期是否合法
	public static boolean isValidDate(String date) {
		if (date == null || date.length() < 8)
			return false;
		
		try {
			boolean result = false;
			String[] format = null;
			// The character at index 4, right after a four-digit year, picks the separator. If it
			// is '-' or '/', four patterns cover one- or two-digit month and day. Anything else is
			// read as the compact yyyyMMdd form.
			char dateSpace = date.charAt(4);
			if (dateSpace == '-' || dateSpace == '/') {
				String strDateSpace = Character.toString(dateSpace);
				format = new String[] {"yyyy"+strDateSpace+"MM"+strDateSpace+"dd", "yyyy"+strDateSpace+"MM"+strDateSpace+"d", "yyyy"+strDateSpace+"M"+strDateSpace+"dd", "yyyy"+strDateSpace+"M"+strDateSpace+"d"};
			} else {
				format = new String[] { "yyyyMMdd" };
			}
			for (int i = 0; i < format.length; i++) {
				SimpleDateFormat formatter = new SimpleDateFormat(format[i]);

				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them into the next year.
				formatter.setLenient(false);
				// parse方法在遇到非法字符的时候, 处理方式略有不同.
				// 因此返回的时候需要compare一下.
				String tmp = formatter.format(formatter.parse(date));
				// The round trip also checks zero padding: "2023-1-05" passes only under the
				// yyyy-M-dd pattern, because the other patterns re-format it differently. A
				// ParseException from any pattern ends the whole check with false.
				if (date.equals(tmp)) {
					result = true;
					break;
				}
			}
			return result;
		} catch (ParseException e) {
			return false;
		}
	}
	
	/**
	 * 校验时间是否合法
	 * @param date
	 * @return
	 */
	public static  boolean isValidTime(String date) {  
	    try {
	    	// Checks only that the string parses non-leniently as a full date and time. The parsed
	    	// value is thrown away.
	    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				formatter.setLenient(false);
			formatter.parse(date);
			
	    } catch (ParseException e) {
	        return false;
	    }
	    return true;
	}
	
	
	
	//字符串转日期,格式为2007-12-28
	public static Date strToDate(String date) throws ParseException{
		// Non-lenient, so a date such as "2007-02-30" throws ParseException instead of rolling
		// into March.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			formatter.setLenient(false);
			Date strtodate = formatter.parse(date);
		return strtodate;
	}	
	
	//字符串转时间,格式为2007-12-28 11:11:11
	public static Date strToTime(String date) throws ParseException{
		// Invalid input returns null here instead of throwing, so callers get either a Date or
		// null.
		if(!isValidTime(date))return null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			formatter.setLenient(false);
			Date strtodate = formatter.parse(date);
		return strtodate;
	}	
	
	//日期转字符串,格式为yyyy-MM-dd
	public static String dateToStr(Date date){
		if(date==null)
			return "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}	
	//时间转字符串,格式为yyyy-MM-dd HH:mm:ss
	public static String timeToStr(Date date){
		if(date==null)
			return "";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}	
	
	/* 当前时间String,格式为yyyy-MM-dd HH:mm:ss*/
	public static String getNowStr()
	{
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date Now = new Date();
		String d=formatter.format(Now);
		
		return d;
	}
	
	/* 当前时间String,格式为yyyy-MM-dd HH:mm:ss*/
	public static String getNow()
	{
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date Now = new Date();
		String d=formatter.format(Now);		
		return d;
	}	
	
	/* 当前时间日期,精确到秒*/
	public static Date getNowDate()
	{
		// Formatting to whole seconds and parsing back drops the milliseconds from the current
		// time. If that parse fails, a fixed literal time is parsed instead.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
		Date Now = new Date();
		String d=formatter.format(Now);
		try {
		
			Now=strToTime(d);
		} catch (ParseException e) {
			try {
				Now=strToTime("2008-08-08 20:00:00");
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		return Now;
	}	
	
	/* 当前日期String,格式为yyyy-MM-dd*/
	public static String getDate(){
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Date Now = new Date();
		String d=formatter.format(Now);
		return d;
	}
	
	/* 当前时间String,格式为HH:mm:ss*/
	public static String getTime(){
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
		Date Now = new Date();
		String d=formatter.format(Now);
		
		return d;

	}
	
	/* 当前年份,格式为yyyy*/
	public static int getYear()
	{
		Date Now = new Date();
		return getYear(Now);	
	}
	/* 日期的年份,格式为yyyy*/
	public static int getYear(Date date)
	{		
		// Reads the calendar field by formatting with a one-field pattern and parsing the digits,
		// so the default time zone decides the value.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
		String d=formatter.format(date);
		int y=Integer.parseInt(d);
		return y;	
	}
	
	/* 当前月份,格式为M*/
	public static int getMonth()
	{
		Date Now = new Date();
		return getMonth(Now);
	}	
	
	/* 日期的月份,格式为M*/
	public static int getMonth(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat ("M");
		String d=formatter.format(date);
		int month=Integer.parseInt(d);
		return month;	
	}
	
	/* 当前的日子,格式为d*/
	public static int getDay()
	{
		Date Now = new Date();
		return getDay(Now);
	}
	
	/* 日期的日子,格式为d*/
	public static int getDay(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat ("d");
		String d=formatter.format(date);
		int day=Integer.parseInt(d);
		return day;	
	}
	
	//日期加上n天
	public static Date addDay(Date date, int dCount) throws ParseException
	{
		// The dateToStr/strToDate round trip cuts the time to local midnight, so a 15:30 Date
		// comes back at 00:00 of the resulting day.
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(strToDate(dateToStr(date)));
		cd.add(Calendar.DATE, dCount);
		return cd.getTime();
	}	
	
	//日期加上n个月
	public static Date addMonth(Date date, int dCount) throws ParseException
	{
		// Truncates to midnight like addDay. Calendar.add then clamps the day, so the 31st plus
		// one month lands on the 30th in a 30-day month.
		Calendar cd = Calendar.getInstance(); 
		cd.setTime(strToDate(dateToStr(date)));
		cd.add(Calendar.MONTH, dCount);
		return cd.getTime();
	}
	
	
	/**
	 * 把日期字符串，如："2010-11-25 19:51:20"，转变为毫秒，解析失败返回0
	 * @param time
	 * @return
	 */
	public static long dateStrToMillisecond(String time)
	{
		long millionSeconds = 0;
		try{
			// This formatter is left lenient, unlike strToTime. Any exception, a null string
			// included, makes the method return 0.
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
			millionSeconds = sdf.parse(time).getTime();
		}
		catch(Exception e){
			return 0;
		}
		
		return millionSeconds;
	}
	
	/**
	 * 把毫秒转变为"2010-11-25 19:51:20"的格式
	 * @param ms	毫秒
	 * @return
	 */
	public static String millisecondToDateStr(long ms)
	{
		LibLog.d(TAG, "millisecondToDateStr()-ms[" + ms + "]");
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(ms);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(gc.getTime());
	}
	
	public static String millisecondToDateString(long ms){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the
        // long is boxed and formatted directly.
        return formatter.format(ms);
	}
	
	/**
	 * 把毫秒转变为"11:51:20"的格式
	 * @param ms
	 * @return
	 */
	public static String millisecondToDate(long ms)
	{
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(ms);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(gc.getTime());
	}
	
    /** 
     * 将HH:mm:ss格式的字符串转换为秒数
     * @param time 
     * @return 
    */  
    public static int  timeToSecond(String time) {  
    	String my[];
    	// Expects exactly three colon-separated integer fields: "01:02:03" gives 3723. Missing
    	// fields or non-numeric text throw at runtime.
    	my=time.split(":");
 
    	int hour=Integer.parseInt(my[0]);
    	int min=Integer.parseInt(my[1]);
    	int sec=Integer.parseInt(my[2]);
        return hour*3600+min*60+sec;  
    }  
	
    /** 
     * 将秒数转换为HH:mm:ss格式的字符串
    * 
    * @param s 
    * @return 
    */  
   public static String secondToTime(int s) {  
    	String out="";
    	   
       // Hours are not wrapped at 24: 3723 gives "01:02:03", but 90000 gives "25:00:00".
       int H = s/3600; 
       if (H < 10)
       {
    	   out = out + '0';
       }
       out = out + H;
       out = out + ":";
       
       int M = (s % 3600) / 60; 
       if (M < 10)
       {
       out = out + '0';
       }
       out = out + M; 
	   out = out + ":";
	   
	   int S = s % 60;
	   if (S < 10)
       {
       out = out + '0';
       }
	   out = out + S; 
	   
	   return out;
   }
   
   public static int getWeek(){
		 Calendar cal = Calendar.getInstance(); 
		 // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this returns 0 for
		 // Sunday through 6 for Saturday.
		 int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		 return week;
   }
   
   
   public static String getTimeStr(Context context,int second){
		String ret = "";
		String secStr = context.getString(R.string.sec);
		String minStr = context.getString(R.string.min);
		String hrStr = context.getString(R.string.hour);
			// Builds a value padded to two digits, with a localized unit after each part and the
			// larger units left out when they are zero. For example, 75 gives "01" + min + "15" +
			// sec.
			if (second < 60){//00-59秒
				ret += second + secStr;
				if (second < 10){
					ret = "0" + second + secStr;
				}
			}else if (second < 3600){//1-59分钟
				int min = second / 60;
				int sec = second % 60;
				String mStr = min + minStr;
				if (min < 10){
					mStr = "0" + min + minStr;
				}
				String sStr = sec + secStr;
				if (sec < 10){
					sStr = "0" + sec + secStr;
				}
				ret = mStr + sStr;
			}else{//小时
				int hour = second / 3600;
				// Hours are not capped, so 90061 gives hour 25, minute 1 and second 1.
				int lastSec = second - hour * 60 * 60;
				int min = lastSec / 60;
				int sec = lastSec % 60;
				String hStr = hour + hrStr;
				if (hour < 10){
					hStr = "0" + hStr;
				}
				String mStr = min + minStr;
				if (min < 10){
					mStr = "0" + mStr;
				}
				String sStr = sec + secStr;
				if (sec < 10){
					sStr = "0" + sStr;
				}
				ret = hStr + mStr + sStr;
			}
		return ret;
	}
   
	

   
	   // 格式到天 yyyy-MM-dd
	   public static String YYYY_MM_DD(Date date) {
	      SimpleDateFormat format = new SimpleDateFormat();
	      format.applyPattern("yyyy-MM-dd");
	      return format.format(date);
	   }
	   
	   // 格式到秒 yyyy-MM-dd hh:mm:ss
	   public static String YYYY_MM_DD_hh_mm_ss(Date date) {
	      SimpleDateFormat format = new SimpleDateFormat();
	      // hh is the 12-hour field and the pattern has no AM/PM marker, so 13:05 prints as 01:05.
	      format.applyPattern("yyyy-MM-dd hh:mm:ss");
	      return format.format(date);
	   }
	   
		/* 当前时区，带正负，如-11，返回值取低8位*/
	   public static int getTimeZone()
		{
		   
			Calendar calendar=Calendar.getInstance();

		   TimeZone timeZone = calendar.getTimeZone();
		   // Parses the two digits after the sign in the short display name, so "GMT+08:00" gives
		   // 8 and "GMT-11:00" gives -11. When neither sign appears, it returns 8.
		   String tz = timeZone.getDisplayName(false, TimeZone.SHORT);
		   LibLog.d(TAG, "getTimeZone()-timeZone=" + tz);
		   int index = tz.indexOf("+");
		   int sign = 1;
		   if (index == -1) {
		      index = tz.indexOf("-");
		      sign = -1;
		   }
		   int tzInt = 8;
		   if (index != -1){
			   tzInt = Integer.valueOf(tz.substring(index + 1, index + 3)) * sign;
		   }
		   
		   // Masking keeps only the low byte, so -11 is returned as 245 and the caller must
		   // sign-extend it to get the offset back.
		   return tzInt & 0xff;
		}
	   
	   /**
	    * Pads month, day, hour, minute and second to two digits but writes the year as given, so
	    * (2013, 3, 4, 5, 6, 7) gives "2013-03-04 05:06:07".
	    */
	   public static String getTimeStr(int year, int month, int day, int hour, int minute, int second){
			String s1 = "-";
			String mStr = "";
			if (month < 10){
				mStr = "0" + month + "-";
			}else{
				mStr = month + "-";
				}
			
			String dStr = "";
			if (day < 10){
				dStr = "0" + day + " ";
			}else{
				dStr = day + " ";
			}
			
			String hStr = "";
			if (hour < 10){
				hStr = "0" + hour + ":";
			}else{
				hStr = hour + ":";
			}
			
			String minStr = minute + ":";
			if (minute < 10){
				minStr = "0" + minute + ":";
			}else{
				minStr = minute + ":";
			}
			
			String sStr = "";
			if (second < 10){
				sStr = "0" + second;
			}else{
				sStr = second + "";
			}
			
			return year + s1 + mStr + dStr + hStr + minStr + sStr;
	   }
	   
	   public static String getHHMMSS(int hour, int minute, int second){
		   LibLog.d(TAG, "getHHMMSS()-hour[" + hour + "],minute[" + minute + "],second[" + second + "]");
			String hStr = "";
			if (hour < 10){
				hStr = "0" + hour + ":";
			}else{
				hStr = hour + ":";
			}
			
			String minStr = minute + ":";
			if (minute < 10){
				minStr = "0" + minute + ":";
			}else{
				minStr = minute + ":";
			}
			
			String sStr = second+"";
			if (second < 10){
				sStr = "0" + sStr;
			}else{
				sStr = second+"";
			}
			
			return hStr + minStr + sStr;
	   }
	   
	   
	   /**
	    * 把毫秒转成北京时间，格式为yyyy:MM:dd:HH:mm:ss
	    * @param time
	    * @return
	    */
	   public static String secondToBeijingTime(long time)
		{
					//设置时区东八区	
			TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
			// Only this formatter takes Beijing time; the process-wide default zone is left alone.
			SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
			// The time parameter is epoch milliseconds. The output uses colons between every
			// field, such as "2013:10:22:23:56:30".
			format.setTimeZone(tz);//设置成中国北京东八区 
			  String times =format.format(new Date(time));
			System.out.print("日期格式---->" + times); 

			return times;
		}
	   
	   /**
	     * 把北京时间的日期字符串，如："2010-11-25 19:51:20"，转变为毫秒，解析失败返回0
	     * @param time
	     * @return
	     */
		public static long beijingDateStrToMillisecond(String time)
		{
			long millionSeconds = 0;
			try{
				
	    		//设置时区东八区	
	    		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
	    		// Only this parser reads Beijing time; the process-wide default zone is left alone.
				SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
				sdf.setTimeZone(tz);//设置成中国北京东八区 
				 // The string is read as Beijing time whatever the device zone is. Any parse
				 // failure or null input returns 0.
				 millionSeconds = sdf.parse(time).getTime();
			}
			catch(Exception e){
				return 0;
			}
			
			return millionSeconds;
		}
		
		
		/**
	     * 把毫秒转变为"2013:10:22:23:56:30"的格式
	     * @param ms
	     * @return
	     */
		public static String millisecondToDateStr2(long ms)
		{
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(ms);
			SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
			return format.format(gc.getTime());
		}
		
		public static boolean checkTimeZone(float timeZone){
			// Accepts offsets from -12 to 14 hours inclusive. Fractional offsets such as 5.5 pass
			// too.
			if(timeZone>14||timeZone<-12)
				return false;
			else
				return true;
		}
	
	
	};
