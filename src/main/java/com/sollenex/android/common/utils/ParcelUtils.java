/*
 * Static helpers that write values into an Android Parcel and read them back, so the readers must
 * run in the same order as the writers. Strings and dates carry an int flag before the value, and
 * doubles carry a marker string before the value. Booleans are stored as a single byte.
 */
package com.sollenex.android.common.utils;

import android.os.Parcel;

import java.util.Date;

public class ParcelUtils {
	
	public static void writeStringToParcel(Parcel dest, String value) {
		if(value != null) {
			dest.writeInt(1);
			dest.writeString(value);
		} else {
			dest.writeInt(0);
		}
	}
	
	public static String readStringFromParcel(Parcel parcel) {
		// Any flag other than 1 reads as null, and no string is consumed after it.
		boolean read = parcel.readInt() == 1;
		if(read) {
			return parcel.readString();
		} else {
			return null;
		}
	}
	
	public static void writeBooleanToParcel(Parcel dest, boolean bool) {
		dest.writeByte((byte) (bool ? 1 : 0));
	}
	
	public static boolean readBooleanFromParcel(Parcel parcel) {
		return parcel.readByte() != 0;
	}
	
	public static void writeDateToParcel(Parcel dest, Date date) {
		// An int flag of 1 or 0 comes first, as for strings, so null reads back as null.
		dest.writeInt(date != null ? 1 : 0);
		if(date != null) {
			dest.writeLong(date.getTime());
		}
	}
	
	public static Date readDateFromParcel(Parcel parcel) {
		return parcel.readInt() == 1 ? new Date(parcel.readLong()) : null;
	}

	public static Double readDoubleFromParcel(Parcel parcel) {
		// The writer puts an empty string before a real value, and any marker other than "null"
		// means a double follows.
		String nullStr = parcel.readString();
		if ("null".equals(nullStr)) {
			return null;
		} else {
			return parcel.readDouble();
		}
	}

	public static void writeDoubleToParcel(Parcel parcel,Double d) {
		if (d == null) {
			parcel.writeString("null");
		} else {
			parcel.writeString("");
			parcel.writeDouble(d);
		}
	}
}
