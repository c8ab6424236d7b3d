/*
 * Static text helpers for joining, stripping characters and empty checks, plus many number
 * formatters for display. Several formatters take off the sign and divide by 10000 while the value
 * is large enough to pick a Chinese unit suffix from a small table. They then round to two
 * decimals with Math.round and pad the text to two digits after the point. The variants differ in
 * threshold, unit count, plus sign and how the rounded value is printed.
 */
package com.sollenex.android.common.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Collection;

public class StringUtil {
    /**
     * Requires one of the listed prefixes, then at least one dot among the allowed characters.
     */
    public static final String URL_REGULAR_EXPRESSION = "(?:ftp://|https://|http://|www\\.)[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*\\.[a-zA-Z0-9?%&=#./_!+:\\-\\[\\]~,@;\\*]*?";

    public static boolean isNumber(String string) {
        // At least one digit, after an optional sign; null throws.
        return string.matches("^[-+]?[\\d]+$");
    }
    
    /**
     * The separator goes only between items, so an empty array gives "" and a null item appears as
     * "null".
     */
    public static String join(String[] array, String seperator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i<array.length; i++) {
            builder.append(array[i]);
            if(i<array.length-1) {
                builder.append(seperator);
            }
        }
        return builder.toString();
    }
    
	    
    /**
     * Items are counted by hand to skip the separator after the last one; size() is read on every
     * pass, so the collection must not change while joining.
     */
    public static String join(Collection<String> array, String seperator) {
        StringBuilder builder = new StringBuilder();
        int i=0;
        for (String value : array) {
            builder.append(value);
            if(i<array.size()-1) {
                builder.append(seperator);
            }
            i++;
        }
        return builder.toString();
    }
    
    /**
     * Each element goes through String.valueOf, so null becomes "null", and the String[] join does
     * the rest.
     */
    public static String join(Object[] array, String seperator) {
        String[] ret = new String[array.length];
        for(int i=0; i<array.length; i++) {
            ret[i] = String.valueOf(array[i]);
        }
        return join(ret, seperator);
    }
    
    /**
     * Works like the Object[] form for primitive longs, e.g. {1, 2} with "," gives "1,2".
     */
    public static String join(long[] array, String seperator) {
    	String[] ret = new String[array.length];
    	for(int i=0; i<array.length; i++) {
    		ret[i] = String.valueOf(array[i]);
    	}
    	return join(ret, seperator);
    }
    
    /**
     * Null and empty input come back unchanged; otherwise every occurrence of c is dropped, e.g.
     * "a-b-c" with '-' gives "abc".
     */
    public static String delete(String string, char c) {
        if(string==null || string.isEmpty()) {
            return string;
        }
        StringBuilder ret = new StringBuilder();
        for(int i = 0 ;i<string.length();i++) {
            char beChecked = string.charAt(i);
            if(beChecked != c) {
                ret.append(beChecked);
            }
        }
        return ret.toString();
    }

    
    public static boolean isEmpty(String string) {
        return string == null || string.length()==0;
    }

    /**
     * Divides while the value is strictly above 10000, at most twice, e.g. 123456 becomes 12.3456,
     * then 12.3 with 万. Exactly 10000 and all negatives stay unscaled and are cut to an int.
     */
    public static String formatFollowerNumber(double value){
        String[] units = {"","万","亿"};
        int index = 0;
        while(value > 10000 && index < 2) {
            value = value / 10000;
            index ++;
        }

        String ret;
        if(index > 0) {
        	//万、亿保留一位小数
            ret = String.valueOf(Math.round(value * 10) / 10.0);
            ret += units[index];
        } else {
            ret = (int) value + units[index];
        }

        return ret;
    }

    /**
     * Integer division drops the remainder, so 123456 gives "12万" with no rounding.
     */
    public static String formatNumber(int value) {
        String[] units = {"", "万", "亿"};
        int index = 0;
        while (value > 10000 && index < 2) {
            value = value / 10000;
            index++;
        }
        return value + units[index];
    }
    
    /**
     * String.format uses the default locale, so the decimal mark can differ by device.
     */
    public static String formatNumber(double value, int precision) {
    	return String.format("%." + precision + "f", value);
    }
    
    /**
     * Uses >= 10000, so 10000 becomes "1.00万", and a fourth unit 万亿 is allowed. String.valueOf can
     * give one decimal, such as 1.5, so zeros are added until two digits follow the point.
     * Example: -123456 gives "-12.35万".
     */
    public static String formatNumber(double value) {
        StringBuilder ret = new StringBuilder();
        if(value < 0) {
            ret.append("-");
            value = 0 - value;
        }
        String[] units = {"", "万", "亿", "万亿"};
        int index = 0;
        while(value >= 10000 && index < 3) {
            value = value / 10000;
            index ++;
        }
        //保留两位小数
        value = Math.round(value * 100)/100.0;
        String ret_pre = String.valueOf(value);
        int decimalIndex = ret_pre.indexOf('.');
        if(decimalIndex<0) {
        	decimalIndex = ret_pre.length();
        	ret_pre += ".";
        }
        while(ret_pre.length()<=decimalIndex+2) {
        	ret_pre += "0";
        }
        ret.append(ret_pre);
        ret.append(units[index]);
        return ret.toString();
    }
    
	/**
	 * Scaled values below 10 keep two decimals and others keep one, e.g. 56789 gives 5.6789, then
	 * "5.68万". Unscaled results, and scaled ones of 1000 or more, are cut to an int, so 9999.5
	 * gives "9999".
	 */
	public static String formatStatusViewCountNumber(double value) {
		String[] units = { "", "万", "亿" };
		int index = 0;
		while (value >= 10000 && index < 2) {
			value = value / 10000;
			index++;
		}

		double ret;
		if (value > 0 && value < 10 && index > 0) {
			//万、亿大于0,小于10的时候保留两位小数
			ret = Math.round(value * 100) / 100.0;
		} else {
			//其余情况保留一位小数
			ret = Math.round(value * 10) / 10.0;
		}
		if (ret < 1000 && index > 0) {
			return String.valueOf(ret) + units[index];
		}
		return (int) ret + units[index];
	}
    
    /**
     * Below 100000 in size it prints two decimals with no unit; otherwise formatNumber(double)
     * runs, e.g. 250000 gives "25.00万".
     */
    public static String formatNumberGTHundredThousand(double value) {
    	if(Math.abs(value) < 100000.0) {
    		return String.format("%.2f", value);
    	} else {
    		return formatNumber(value);
    	}
    }

	/**
	 * Only positive values get a plus, because negatives already carry a minus. Below 10000 in
	 * size, %.0f rounds to a whole number.
	 */
	public static String formatNumberGTHundredThousandWithSymbol(double value) {
		String preSymbol = "";
		if (value > 0.0) {
			preSymbol = "+";
		}
		if (Math.abs(value) < 10000.0) {
			return preSymbol + String.format("%.0f", value);
		} else {
			return preSymbol + formatNumber(value);
		}
	}

    /**
     * Exactly 0.0 shows "--"; other values get precision decimals and a percent sign, with no
     * plus.
     */
    public static String formatPercentageWithoutPlus(double value, int precision) {
    	if(value == 0.0) {
    		return "--";
    	} else {
    		return String.format("%." + precision + "f%%", value);
    	}
    }

    /**
     * Text that DoubleOperationUtil cannot convert gives "--"; converted values follow the same
     * rules as the double overload.
     */
    public static String formatNumberGTHundredThousand(String valueStr) {
    	if(DoubleOperationUtil.canConvertToDouble(valueStr)) {
    		double value = DoubleOperationUtil.convertToDouble(valueStr);
    		if(Math.abs(value) < 100000.0) {
    			return String.format("%.2f", value);
    		} else {
    			return formatNumber(value);
    		}
    	} else {
    		return "--";
    	}
    }

    /**
     * A null value gives nullValueText; otherwise the format must suit the value's type, or
     * String.format throws.
     */
    public static String format(String format, Object value, String nullValueText) {
    	String result = nullValueText;
    	if(value != null) {
    		result = String.format(format, value);
    	}
    	return result;
    }
    
    /**
     * The pattern forces two decimals and at least one integer digit, e.g. 3.5 gives "3.50";
     * DecimalFormat rounds half-even by default.
     */
    public static String formatFloat(Float value) {
    	DecimalFormat moneyFormat = new DecimalFormat("##0.00");
    	return moneyFormat.format(value);
    }

	/**
	 * %s prints the double as String.valueOf would, so 1.5 gives "+1.5%"; zero and negatives get
	 * no plus.
	 */
	public static String formatPercentage(double value) {
		if (value > 0) {
			return String.format("+%s%%", value);
		} else {
			return value + "%";
		}
	}

	/**
	 * The format is built at run time, e.g. 12.3456 with precision 2 uses "+%.2f%%" and gives
	 * "+12.35%".
	 */
	public static String formatPercentage(double value, int precision) {
		StringBuilder sBuilder = new StringBuilder();
		if (value > 0) {
			sBuilder.append("+");
		}
		sBuilder.append("%.").append(precision).append("f%%");
		String valueString = sBuilder.toString();
		return String.format(valueString, value);
	}
    
    /**
     * Steps by 1000 with K, M and B. The value is rounded to two decimals first, then printed with
     * precision digits, then padded to two decimals and optionally stripped. So precision 0 still
     * yields "1.00" unless stripping is on. Example: 1234567, precision 2 gives 1.234567, then
     * 1.23, then "1.23M".
     */
    public static String formatNumberWithEnglishLetter(double value, int precision, boolean isNeedDeleteZeroAndDot) {
        StringBuilder ret = new StringBuilder();
        if(value < 0) {
            ret.append("-");
            value = 0 - value;
        }
        String[] units = {"", "K", "M", "B"};
        int index = 0;
        while(value >= 1000 && index < 3) {
            value = value / 1000;
            index ++;
        }
        //先保留两位小数
        value = Math.round(value * 100)/100.0;
        String ret_pre = formatNumber(value, precision);
        int decimalIndex = ret_pre.indexOf('.');
        if(decimalIndex<0) {
        	decimalIndex = ret_pre.length();
        	ret_pre += ".";
        }
        while(ret_pre.length()<=decimalIndex+2) {
        	ret_pre += "0";
        }
        if(isNeedDeleteZeroAndDot) {
        	ret_pre = subZeroAndDot(ret_pre);
        }
        ret.append(ret_pre);
        ret.append(units[index]);
        return ret.toString();
    }
    
    /**
     * 使用java正则表达式去掉多余的.与0
     */
     public static String subZeroAndDot(String s){
    	 // Runs only when a dot follows the first character. The reluctant 0+?$ still removes the
    	 // whole trailing run, because it is anchored at the end, so "12.500" gives "12.5" and
    	 // "3.00" gives "3".
    	 if(!TextUtils.isEmpty(s) && s.indexOf(".") > 0){  
    		 s = s.replaceAll("0+?$", "");//去掉多余的0  
    		 s = s.replaceAll("[.]$", "");//如最后一位是.则去掉  
    	 }  
    	 return s;  
     }
     
     /**
      * 去除首尾空白及所有全角空格
      */
     public static String cleanFullAngleSpace(String str){
    	String reg = "\\u3000";
		return str.trim().replaceAll(reg, "");
     }

	/**
	 * Zero gives "0.00%" whatever decimalNum is; other values use decimalNum digits, with no plus.
	 */
	public static String formatPercentageWithoutPlusEmptyZero(double value, int decimalNum) {
		if (value == 0.0) {
			return "0.00%";
		} else {
			return String.format("%." + decimalNum + "f%%", value);
		}
	}

	/**
	 * 判断数值是万还是亿
	 * 单位：亿元   单位：万亿元    单位：万元
	 * @return   1亿=100000000  1万亿 = 1000000000000
	 */
	public static String getNumberUnitStr(double mTrade) {
		// Comparisons on the absolute value are strict, so exactly 100000000 still gets the 万元
		// label; getNumberUnit uses the same thresholds.
		double value = Math.abs(mTrade);
		if (value > 1000000000000l)
		{
			return "单位：万亿元";
		} else if (value > 100000000)
		{
			return "单位：亿元";
		} else
		{
			return "单位：万元";
		}
	}

	/**
	 * 计算数值单位
	 */
	public static double getNumberUnit(double mTrade) {
		// Gives the divisor that matches getNumberUnitStr's label, e.g. 250000000 gives 100000000,
		// so dividing yields 2.5 in 亿元.
		double value = Math.abs(mTrade);
		if (value > 1000000000000l)//1万亿
		{
			return 1000000000000l;
		} else if (value > 100000000)//1亿
		{
			return 100000000;
		} else
		{
			return 10000;//1万
		}
	}

	/**
	 * Scaling and padding match formatNumber(double), with a leading + for positives; zero gets no
	 * sign and prints "0.00".
	 */
	public static String formatNumberWithPlus(double value) {
		StringBuilder ret = new StringBuilder();
		if (value < 0) {
			ret.append("-");
			value = 0 - value;
		} else if (value > 0) {
			ret.append("+");
		}
		String[] units = {"", "万", "亿", "万亿"};
		int index = 0;
		while (value >= 10000 && index < 3) {
			value = value / 10000;
			index++;
		}
		//保留两位小数
		value = Math.round(value * 100) / 100.0;
		String ret_pre = String.valueOf(value);
		int decimalIndex = ret_pre.indexOf('.');
		if (decimalIndex < 0) {
			decimalIndex = ret_pre.length();
			ret_pre += ".";
		}
		while (ret_pre.length() <= decimalIndex + 2) {
			ret_pre += "0";
		}
		ret.append(ret_pre);
		ret.append(units[index]);
		return ret.toString();
	}

	/**
	 * Always divides by 10000 without searching for a unit, e.g. 12345 gives "1.23", or "1.23万"
	 * when isWithUnit is set. The quotient is narrowed to float before rounding.
	 */
	public static String format10ThousandNumber(float mTrade, boolean isWithUnit) {
		StringBuilder ret = new StringBuilder();
		if (mTrade < 0) {
			ret.append("-");
			mTrade = 0 - mTrade;
		}
		String[] units = {"万"};
		String ret_pre = String.valueOf(Math.round((float) (mTrade / 10000.0) * 100.0) / 100.0);
		int decimalIndex = ret_pre.indexOf('.');
		if (decimalIndex < 0) {
			decimalIndex = ret_pre.length();
			ret_pre += ".";
		}
		while (ret_pre.length() <= decimalIndex + 2) {
			ret_pre += "0";
		}
		ret.append(ret_pre);
		if (isWithUnit)
		{
			ret.append(units[0]);
		}
		return ret.toString();
	}

	/**
	 * Zero gives "0.00%"; positives get a plus in the built format, e.g. 3.456 with 1 gives
	 * "+3.5%".
	 */
	public static String formatPercentageWithoutPlusEmptyZeroWithPlus(double value, int decimalNum)
	{
		if (value == 0.0)
		{
			return "0.00%";
		} else
		{
			StringBuilder ret = new StringBuilder();
			if (value > 0) {
				ret.append("+");
			}
			ret.append("%.").append(decimalNum).append("f%%");
			return String.format(ret.toString(), value);
		}
	}

	/**
	 * Rounds to two decimals, then the long cast truncates, so 19999 becomes 2.0 and prints "2万",
	 * while 15000 prints "1万".
	 */
	public static String formatNumberWithoutDecimals(double value) {
		StringBuilder ret = new StringBuilder();
		if (value < 0) {
			ret.append("-");
			value = 0 - value;
		}
		String[] units = {"", "万", "亿", "万亿"};
		int index = 0;
		while (value >= 10000 && index < 3) {
			value = value / 10000;
			index++;
		}
		//先保留两位小数再取整
		value = Math.round(value * 100) / 100.0;
		long ret_pre = (long) value;
		ret.append(ret_pre);
		ret.append(units[index]);
		return ret.toString();
	}

	/**
	 * Same as formatNumber(double), but unscaled values get 元, e.g. 500 gives "500.00元" and 50000
	 * gives "5.00万".
	 */
	public static String formatNumberYuan(double value) {
		StringBuilder ret = new StringBuilder();
		if (value < 0) {
			ret.append("-");
			value = 0 - value;
		}
		String[] units = {"元", "万", "亿", "万亿"};
		int index = 0;
		while (value >= 10000 && index < 3) {
			value = value / 10000;
			index++;
		}
		//保留两位小数
		value = Math.round(value * 100) / 100.0;
		String ret_pre = String.valueOf(value);
		int decimalIndex = ret_pre.indexOf('.');
		if (decimalIndex < 0) {
			decimalIndex = ret_pre.length();
			ret_pre += ".";
		}
		while (ret_pre.length() <= decimalIndex + 2) {
			ret_pre += "0";
		}
		ret.append(ret_pre);
		ret.append(units[index]);
		return ret.toString();
	}
}
