/*
 * Holds constant labels for alarm messages and joins them into one pipe-separated line.
 */
package com.sollenex.android.common.utils;

public class LogMsgUtils {
	
	public static final String MSG_LEVEL_ALARM = "ALARM";
	
	public static final String MSG_ERROR_TYPE_CONNECT = "CONNECT";
	
	public static final String MSG_ERROR_TYPE_TIMEOUT = "TIMEOUT";
	
	public static final String MSG_ERROR_TYPE_LIMIT = "LIMIT";
	
	public static final String MSG_BUSINESS_TYPE_API = "API";
	
	public static final String MSG_BUSINESS_TYPE_MM = "MM";
	
	public static final String MSG_BUSINESS_TYPE_TAICHI = "TAICHI";
	
	public static final String MSG_BUSINESS_TYPE_MPAAS = "MPAAS";
	
	public static final String MSG_BUSINESS_TYPE_QMAS_SERVER = "QMAS_SERVER";
	
	public static final String MSG_BUSINESS_TYPE_QMAS_ROUTER = "QMAS_ROUTER";
	
	/**
	 * @return 报警信息
	 */
    public static String getAlarmLog(String monitorBusiness, String businessType, String errorType, String values) {
    	// The line always starts with ALARM, e.g. ("X", "API", "TIMEOUT", "3") gives
    	// ALARM|X|API|TIMEOUT|3; a null argument appears as the text null.
    	return String.format("%s|%s|%s|%s|%s", MSG_LEVEL_ALARM, monitorBusiness, businessType, errorType, values);
    }
}
