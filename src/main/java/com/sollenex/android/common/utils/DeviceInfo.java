/*
 * Builds a device identifier once and caches it in the default shared preferences, so later calls
 * return the stored value. The value is "1", the upper-case manufacturer and an MD5 hash of device
 * data: on Android 8.0 and later the IMEI alone, or a random UUID when it is empty; earlier, the
 * IMEI joined with build digits, ANDROID_ID and the Wi-Fi MAC.
 */
package com.sollenex.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceInfo {
	
	@SuppressWarnings("unused")
	private static final String TEST_DEVICE_ID = "test_device_id";
	private static final String NEW_DEVICE_ID = "new_device_id_v2";
	
	public static String generatorId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String newId = preferences.getString(NEW_DEVICE_ID, "");
		// The random UUID path differs on every call, so this stored value is what keeps the ID
		// the same across calls; apply writes it asynchronously.
		if (newId.length() <= 0) {
			newId = getCombinedDeviceId(context);
			preferences.edit().putString(NEW_DEVICE_ID, newId).apply();
		}
		return newId;
	}

	/**
	 * "1" 版本标识 + 大写厂商名 + 设备信息的 MD5
	 */
	private static String getCombinedDeviceId(Context context) {
		return "1" + getManufacturer() + generateDeviceId(context);
	}

	public static String generateDeviceId(Context context) {
		// Starting from "" makes each + concatenate rather than add, giving a 13-digit string with
		// one digit per field, e.g. a 12-character MODEL contributes 2.
		String buildId = "" + Build.BOARD.length() % 10 +
			Build.BRAND.length() % 10 +
			Build.CPU_ABI.length() % 10 +
			Build.DEVICE.length() % 10 +
			Build.DISPLAY.length() % 10 +
			Build.HOST.length() % 10 +
			Build.ID.length() % 10 +
			Build.MANUFACTURER.length() % 10 +
			Build.MODEL.length() % 10 +
			Build.PRODUCT.length() % 10 +
			Build.TAGS.length() % 10 +
			Build.TYPE.length() % 10 +
			Build.USER.length() % 10;
		
		String wlanMac = getWLanMac(context);
		
		String imei = getIMEI(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			if (TextUtils.isEmpty(imei)){
				// 无法获取 IMEI 时使用随机 UUID
				imei = UUID.randomUUID().toString();
			}
		}else {
			imei = imei + buildId +
					Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
					wlanMac;
		}
		return MessageDigestUtil.md5(imei);
	}

	/**
	 * @return the manufacturer in upper case
	 */
	public static String getManufacturer() {
		return Build.MANUFACTURER.toUpperCase();
	}
	
	private static String getIMEI(Context context) {
	    String id = "";
		// Only SecurityException is caught here, leaving id empty, whereas getWLanMac catches any
		// Throwable.
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        id = telManager.getDeviceId();
		}  catch (SecurityException e) {}
		return id;
	}
	
	private static String getWLanMac(Context context) {
	    String id = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			id = wifiManager.getConnectionInfo().getMacAddress();
		} catch (Throwable e) {
			e.printStackTrace();
	    }
		return id;
	}
	
}
