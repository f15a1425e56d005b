/*
 * Static helpers for Android screens: formatting and reformatting date and time strings, counting
 * days between dates, splitting a seconds count into day/hour/minute/second text, building a
 * six-digit random number, reading the status bar height and device ID, and rejecting repeat
 * clicks. The methods are independent of each other, except the overloaded getCurrentTime pair.
 * The only shared state is the lastClickTime field used by isFastDoubleClick.
 */
package com.zallelin.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import io.vov.vitamio.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;

public class Utils {

	/**
	 * Renders epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
	 */
	public static String formatTime(long timestamp) {
		//将Date类型转换成GregorianCalendar类型
		Date date = new Date(timestamp);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		//通过SimpleDateFormat的format方法将日期的Date类型转换为我们想要的格式
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 获取当前时间（格式化时间）
	 * yyyy-MM-dd  HH:mm:ss
	 */
	public static String getCurrentTime() {
		// The default pattern has two spaces between date and time, unlike formatTime's single
		// space.
		return getCurrentTime("yyyy-MM-dd  HH:mm:ss");
	}
	
	public static String getCurrentTime(String pattern) {
		Date currentDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,Locale.getDefault());
		return dateFormat.format(currentDate);
	}

	/**
	 * 将yyyyMMdd或yyyyMMddHHmmss格式的字符串转为yyyy-MM-dd[ HH:mm:ss]
	 */
	public static String getDateAndTime(String date) {
		StringBuffer time;
		if ("".equals(date) || "null".equals(date)) {
			time =new StringBuffer("");
		} else {
			 time = new StringBuffer();
			// Needs at least 8 characters, or substring throws; a null input also throws here,
			// since neither equals check matches null.
			String y = date.substring(0, 4);
			String m = date.substring(4, 6);
			String d = date.substring(6, 8);
			time.append(y).append("-").append(m).append("-").append(d);
			// Only an exact 14-character input gets the time part; any other length keeps just the
			// date.
			if (date.length() == 14) {
				String h = date.substring(8, 10);
				String mi = date.substring(10, 12);
				String s = date.substring(12, 14);
				time.append(" ").append(h).append(":").append(mi).append(":")
						.append(s);
			}

		}
		return time.toString();
	}
	
	/**
	 * Reverses the dash/colon form into compact digits, zero-padding one-digit parts, e.g. time
	 * "9:5:7" gives "090507"; each non-empty input must split into three parts.
	 */
	public static String getDateAndTime(String date,String time) {
		StringBuffer stime = new StringBuffer();
		//处理date
		if(!"".equals(date)){
			String[] s=date.split("-");
			stime.append(s[0]);
			if(s[1].length()==1){
				stime.append("0").append(s[1]);
			}else{
				stime.append(s[1]);
			}
			if(s[2].length()==1){
				stime.append("0").append(s[2]);
			}else{
				stime.append(s[2]);
			}
		}
		//时间处理
		if(!"".equals(time)){
			String[] s=time.split(":");
			if(s[0].length()==1){
				stime.append("0").append(s[0]);
			}else{
				stime.append(s[0]);
			}
			if(s[1].length()==1){
				stime.append("0").append(s[1]);
			}else{
				stime.append(s[1]);
			}
			if(s[2].length()==1){
				stime.append("0").append(s[2]);
			}else{
				stime.append(s[2]);
			}
		}
		return stime.toString();
	}

	/**
	 * 获取两天之间相隔天数
	 */
	public static long getTwoDay(String fDate, String oDate) {
		long iday = -1;
		try {
			long myTime1 = 0L;
			long myTime2 = 0L;
			Calendar myDate = Calendar.getInstance();
			SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
			// An empty or null date leaves its millisecond value at 0, so the other date is
			// measured from the epoch.
			if (!"".equals(fDate) && null != fDate) {
				Date currentDate = myFormatter.parse(fDate);
				myDate.setTime(currentDate);
				myTime1 = myDate.getTimeInMillis();
			}
			if (!"".equals(oDate) && null != oDate) {
				Date currentDate = myFormatter.parse(oDate);
				myDate.setTime(currentDate);
				myTime2 = myDate.getTimeInMillis();
			}
			long time = myTime2 - myTime1;
			// Integer division truncates toward zero, so partial days are dropped; a parse failure
			// skips this and returns -1.
			iday = time / (1000 * 60 * 60 * 24);
		} catch (Exception e) {
		}

		return iday;
	}

	public static int getStatusHeight(Context context) {

		int statusHeight = 0;
		try {
			// Reads the platform's internal status_bar_height resource id by reflection, then
			// resolves it to pixels; any failure returns 0.
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			int i5 = Integer.parseInt((localClass
					.getField("status_bar_height").get(localObject)
					.toString()));
			statusHeight = context.getResources().getDimensionPixelSize(i5);
		} catch (Exception e) {
			Log.e("get status bar height fail");
			e.printStackTrace();
		}

		return statusHeight;
	}
	/**
	 * 根据总秒数返回天数，小时、分钟、秒
	 * 
	 * @param millisecond 总秒数
	 * @return 天|小时|分钟|秒
	 */
	public static String getTransferTime(long millisecond) {
		// The argument is counted in seconds, not milliseconds: e.g. 90061 gives 1 day, 1 hour, 1
		// minute, 1 second, i.e. "01天01时01分01秒".
		final int SECOND = 1;
		final int MINUTE = SECOND * 60;
		final int HOUR = MINUTE * 60;
		final int DAY = HOUR * 24;
		long day = millisecond/DAY;
		long hour = (millisecond- (day*DAY))/HOUR;
		long minute = (millisecond- (day*DAY)-(hour*HOUR))/MINUTE;
		long second = (millisecond- (day*DAY)-(hour*HOUR)-(minute*MINUTE))/SECOND;
		
		String sday="";
		String shour = "";
		String sminute = "";
		String sSecond="";
		if (day < 10){
			sday="0"+day;
		}else{
			sday=""+day;
		}
		if (hour < 10){
			shour="0"+hour;
		}else{
			shour=""+hour;
		}
		if (minute < 10){
			sminute="0"+minute;
		}else{
			sminute=""+minute;
		}
		if (second < 10){
			sSecond="0"+second;
		}else{
			sSecond=""+second;
		}
		StringBuffer sb=new StringBuffer();
		sb.append(sday).append("天").append(shour).append("时").append(sminute).append("分").append(sSecond).append("秒");
		return sb.toString();
	}

	private static long lastClickTime;
	/** 计算随机数。*/
	public static int getRandom6() {
		// Slot 0 stays 0, so the array holds the digits 0–9 before shuffling.
		int n[] = new int[10];
		n[1]=1;
		n[2]=2;
		n[3]=3;
		n[4]=4;
		n[5]=5;
		n[6]=6;
		n[7]=7;
		n[8]=8;
		n[9]=9;
		int l = 10;
        Random random = new Random();
        // Fisher–Yates shuffle: each step swaps a random slot from the unshuffled prefix into
        // position i-1.
        for (int i = l; i > 1; i--)
        {
            // 随机选取数组元素
            int rand = random.nextInt(i);
            // 交换
            int temp = n[rand];
            n[rand] = n[i - 1];
            n[i - 1] = temp;
        }
        int num=0;
        // Joins the first six shuffled digits, all distinct; a leading 0 gives a value below
        // 100000.
        for (int i = 0; i < 6; i++)
        {
            num=num*10+n[i];
        }
		return num;
	}
	public static String getIMEI(Context mContext) {
		String deviceId = ((TelephonyManager) mContext
				.getSystemService(mContext.TELEPHONY_SERVICE)).getDeviceId();
		return deviceId;
	}
	/**
	 * 判断是否快速点击。
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A click within 2 seconds of the last accepted one counts as fast and does not update the
		// timestamp, so a run of taps is timed from the last accepted click.
		if (0 < timeD && timeD < 2000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
