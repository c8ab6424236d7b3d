/*
 * Formats and parses dates for display: pattern constants, shared SimpleDateFormat instances, and
 * helpers that pick a format from how far a date lies from now. Most methods build a fresh
 * SimpleDateFormat per call in the default locale and zone, while formatStatusDate and the
 * trade-time parsers use the shared instances and parseToCalendar works on a clone. Failures are
 * mostly caught and turned into an empty string, zero or the input; dateParse and parseToCalendar
 * throw instead.
 */
package com.sollenex.android.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	public static final String MM_DD = "MM-dd";
	public static final String HH_MM = "HH:mm";
	public static final String YYYY_MM_DD = "yyyy-MM-dd";
	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String YYYYMMDD_ = "yyyy/MM/dd";
	public static final String HH_MM_SS = "HH:mm:ss";
	public static final String YYMMDD = "yy/MM/dd";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
	/**
	 * 86,400,000 ms; the int product fits before it widens to long.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000;

	public static final DateFormat snowBallDateFormat = new SimpleDateFormat(
			"MM-dd HH:mm");
	public static final DateFormat snowBallFullDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	public static final DateFormat snowBallTradeFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");
	public static final DateFormat ENGLISH_TIME_FORMAT = new SimpleDateFormat(
			"EEE MMM d HH:mm:ss yyyy", Locale.ENGLISH);

	/**
	 * 雪球的时间格式
	 */
	public static String formatStatusDate(Date date) {
		if (date == null) {
			return "";
		}
		// getYear counts from 1900 in the default zone; only dates in earlier years include the
		// year, so future years also get the short form.
		if (date.getYear() < (new Date().getYear())) {
			return snowBallFullDateFormat.format(date);
		} else {
			return snowBallDateFormat.format(date);
		}
	}

	public static String formatCurrentTime(long currentTimeMillis) {
		Date date = new Date(currentTimeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDD);

		return sdf.format(date);
	}

	public static String formatEndTime(long currentTimeMillis) {
		Date date = new Date(currentTimeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat(YYYYMMDD_);
		return sdf.format(date);
	}

	public static String formatOptionDate(long endTime) {
		Date date = new Date(endTime);
		SimpleDateFormat sdf = new SimpleDateFormat(YYMMDD);
		return sdf.format(date);
	}

	/**
	 * 特定的情况下显示不同的时间格式： 今天，显示 xx前，xx分钟前，具体时间
	 */
	public static String formatDateInSnowBall(Date date, Context context) {
		// A future date makes this negative and, like anything under three seconds, shows as 3
		// seconds.
		long time = new Date().getTime() - date.getTime();
		if (time < 3000) {
			return String.format(context.getString(R.string.time_sec_before), 3);
		} else if (time <= 60000) {
			return String.format(context.getString(R.string.time_sec_before),
					time / 1000);
		} else if (time <= 60 * 60 * 1000) {
			// Whole minutes by truncation, e.g. 125,000 ms shows 2.
			return String.format(context.getString(R.string.time_min_before),
					time / 60 / 1000);
		} else {
			// Past an hour, a date on today's calendar day shows with the time_today format and
			// HH:mm; any other day goes to formatStatusDate.
			int todatDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			int todayMonth = Calendar.getInstance().get(Calendar.MONTH);
			int todayYear = Calendar.getInstance().get(Calendar.YEAR);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			if ((todayYear == calendar.get(Calendar.YEAR))
					&& todayMonth == month && todatDay == day) {
				return String.format(context.getString(R.string.time_today),
						formatDate(date, HH_MM));
			} else {
				return formatStatusDate(date);
			}
		}
	}

	/**
	 * 信息中心的时间显示格式
	 */
	public static String formatDateForMessage(Date date, Context mContext) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date today = null;
		Date yearToday = null;
		try {
			// Formatting now and parsing it back drops the time, giving today's midnight; with
			// yyyy it gives midnight on the first day of this year.
			today = sdf.parse(sdf.format(new Date()));
			sdf.applyPattern("yyyy");
			yearToday = sdf.parse(sdf.format(new Date()));

			if (date.getTime() >= today.getTime()) { // 今天
				sdf.applyPattern(HH_MM);
				return sdf.format(date);
			} else if (date.getTime() < today.getTime()
					&& today.getTime() - date.getTime() <= ONE_DAY) { // 昨天
				sdf.applyPattern("昨天 HH:mm");
				return sdf.format(date);
			} else if (date.getTime() < today.getTime()
					&& today.getTime() - date.getTime() <= 2 * ONE_DAY) {// 前天
				sdf.applyPattern("前天 HH:mm");
				return sdf.format(date);
			} else if (date.getTime() < yearToday.getTime()) {// 往年
				sdf.applyPattern(YYYY_MM_DD);
				return sdf.format(date);
			} else { // 今年
				sdf.applyPattern(MM_DD);
				return sdf.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(date);
	}

	public static Date dateParse(String timeStr) {
		// The text must be decimal epoch milliseconds, or NumberFormatException is thrown.
		return new Date(Long.parseLong(timeStr));
	}

	public static String formatDate(Date date, String sdf) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(sdf);
		return simpleDateFormat.format(date);
	}

	/**
	 * 将日历向后移动 i 个月，返回移动后的月份
	 */
	public static int getNextStepMonth(Calendar calendar, int i) {
		// Changes the caller's calendar, i may be negative, and the result is 0-based (0 to 11),
		// unlike getCurrentMonth.
		calendar.add(Calendar.MONTH, i);
		return calendar.get(Calendar.MONTH);
	}

	/**
	 * 获取当前月数
	 * 
	 */
	public static int getCurrentMonth() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static String changeTimeZoneAuto(String date, TimeZone toTimeZone,
			String fromPattern, String toPattern) {
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat(fromPattern);
			// Reads the text in the default zone and writes the same instant in toTimeZone; on
			// failure the input comes back unchanged.
			sdf.setTimeZone(TimeZone.getDefault());
			Date d = sdf.parse(date);
			sdf = new SimpleDateFormat(toPattern);
			sdf.setTimeZone(toTimeZone);
			date = sdf.format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;

	}

	/**
	 * 获取时间的相隔天数
	 */
	public static int calendarDiff(String startTime, String endTime,
			String patern) {
		int day = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(patern);
		try {
			Date startDate = sdf.parse(startTime);
			Date endDate = sdf.parse(endTime);
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTime(startDate);
			Calendar endCalendar = Calendar.getInstance();
			endCalendar.setTime(endDate);
			// Start minus end, truncated toward zero: 36 hours gives 1, minus 36 hours gives -1,
			// and a parse failure leaves 0.
			long diff = startCalendar.getTimeInMillis()
					- endCalendar.getTimeInMillis();
			day = (int) (diff / ONE_DAY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return day;
	}

	public static Calendar parseToCalendar(String time) throws ParseException {
		String offsetStr = "";
		// Only lengths 30, 34, 33 and 28 are rewritten, each to 25 characters, so at most one
		// check applies; any other length keeps its text with an empty offset, read as GMT.
		if (time != null) {
			// A 30-character string holds a five-character offset such as +0800 at index 20; it is
			// kept and cut out, leaving the form ENGLISH_TIME_FORMAT parses.
			if (time.length() == 30) {
				String before = time.substring(0, 20);
				String after = time.substring(25);
				offsetStr = time.substring(20, 25);
				time = before + after;
			}
			// Here GMT sits at index 20 with a six-character offset such as +08:00 after it; for
			// 33 characters the offset has five, such as +0800.
			if (time.length() == 34) {
				String before2 = time.substring(0, 20);
				String after2 = time.substring(29);
				offsetStr = time.substring(23, 29);
				time = before2 + after2;
			}
			if (time.length() == 33) {
				String before3 = time.substring(0, 20);
				String after3 = time.substring(28);
				offsetStr = time.substring(23, 28);
				time = before3 + after3;
			}
			// Three characters from index 20 are cut, and the four from there are kept as the
			// offset.
			if (time.length() == 28) {
				String before4 = time.substring(0, 20);
				String after4 = time.substring(23);
				offsetStr = time.substring(20, 24);
				time = before4 + after4;
			}
		} else {
			// An empty string makes format.parse throw ParseException.
			time = "";
		}

		// The time is parsed in the zone of its own offset, on a copy of the shared format, and the
		// calendar's fields are read in that zone too.
		DateFormat format = (DateFormat) ENGLISH_TIME_FORMAT.clone();
		format.setTimeZone(TimeZone.getTimeZone("GMT" + offsetStr));
		Date date = format.parse(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT" + offsetStr));
		return calendar;
	}

	public static String formatDate(String date) {
		String time = "";
		if (date == null) {
			return time;
		}
		// Only 8-character yyyyMMdd text is split into yyyy-MM-dd; other lengths come back
		// unchanged.
		if (date.length() != 8) {
			return date;
		}
		time = String.format("%s-%s-%s", date.substring(0, 4),
				date.substring(4, 6), date.substring(6, 8));
		return time;
	}

	public static String formatDateHHmm(long time) {
		return formatDate(new Date(time), HH_MM);
	}

	public static String formatDateHHmmss(long time) {
		return formatDate(new Date(time), HH_MM_SS);
	}

	public static String getTradeTimeMMdd(String tradeTime) {
		try {
			// Trade times are yyyyMMddHHmmss text read by the shared snowBallTradeFormat; here and
			// in the sibling getters a failure is logged and yields an empty string.
			Date tempDate = snowBallTradeFormat.parse(tradeTime);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			return sdf.format(tempDate);
		} catch (Exception e) {
			LogUtil.e("", e);
			return "";
		}
	}

	public static String getTradeTimeMMdd(long time) {
		try {
			Date tempDate = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			return sdf.format(tempDate);
		} catch (Exception e) {
			LogUtil.e("", e);
			return "";
		}
	}

	public static String gettradetimeyyyymmddhhmmss(String tradeTime) {
		try {
			Date tempDate = snowBallTradeFormat.parse(tradeTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(tempDate);
		} catch (Exception e) {
			LogUtil.e("", e);
			return "";
		}
	}

	public static String getTradeTimeYYYYMM(String tradeTime) {
		try {
			Date tempDate = snowBallTradeFormat.parse(tradeTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			return sdf.format(tempDate);
		} catch (Exception e) {
			LogUtil.e("", e);
			return "";
		}
	}

	public static String getTradeTimeYYYYMM(long date) {
		try {
			Date tempDate = new Date(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月");
			return sdf.format(tempDate);
		} catch (Exception e) {
			LogUtil.e("", e);
			return "";
		}
	}

	public static String getTradeTimeHHmmss(String tradeTime) {
		try {
			Date tempDate = snowBallTradeFormat.parse(tradeTime);
			SimpleDateFormat sdf = new SimpleDateFormat(HH_MM_SS);
			return sdf.format(tempDate);
		} catch (Exception e) {
			LogUtil.e("", e);
			return "";
		}
	}

	public static String getTradeTimeHHmmss(long date) {
		try {
			Date tempDate = new Date(date);
			SimpleDateFormat sdf = new SimpleDateFormat(HH_MM_SS);
			return sdf.format(tempDate);
		} catch (Exception e) {
			LogUtil.e("", e);
			return "";
		}
	}

	public static boolean isSameMonth(long time1, long time2) {
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar1.setTimeInMillis(time1);
		calendar2.setTimeInMillis(time2);
		// Year and month in the default zone must both match, so the same month of another year
		// gives false.
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.MONTH) == calendar2
						.get(Calendar.MONTH);
	}

	public static boolean isSameTradeDay(String time1, String time2) {
		// Compares characters 0 to 8, the whole yyyyMMdd date; shorter strings throw.
		return TextUtils.equals(time1.substring(0, 8),
				time2.substring(0, 8));
	}

	public static boolean isSameTradeMonth(String time1, String time2) {
		// Compares characters 0 to 6, the year and month.
		return TextUtils.equals(time1.substring(0, 6),
				time2.substring(0, 6));
	}

	public static String formatFinishTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(MM_DD);
		return sdf.format(date);
	}

	public static String formatFundDate(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_MM_DD);
		return sdf.format(date);
	}
}
