/*
 * Holds the API domain names and the response code strings for success and token errors; the first
 * two domains are not final, so they can be reassigned at runtime.
 */
package com.sollenex.android.client;

public class Constant {
    public static String API_DOMAIN = "api.snowfield.example";
    public static String YUN_PINGAN_DOMAIN = "snowfield.cloud.partner.example";
    public static final String XUEQIU_DOMAIN = "snowfield.example";
    /*
          接口返回的symbol : 60000
     */
    public static final String SUCCESS_CODE = "60000";
    public static final String ERROR_TIMEOUT_ACCESS_TOKEN = "400013";
    public static final String ERROR_INVALID_REFRESH_TOKEN =
            "400012";
    public static final String ERROR_API_INVALID_ACCESS_TOKEN =
            "400016";
}
