/*
 * Names the private preference file and the keys under which the DNS code stores its server list,
 * server expiry, routes JSON and routes update time; each key is its base name followed by "_1.0".
 */
package com.sollenex.android.dns;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    private static final String KEY_QMAS_SERVERS = "new_key_qmas_servers"; //域名-IP
    private static final String KEY_EXPRED_MILLI = "new_key_expired"; //过期时间

    private static final String QMAS_ROUTES = "new_qmas_routes"; //路由 key
    private static final String QMAS_ROUTES_UPDATED_TIME = "new_qmas_routes_updated_time"; //路由更新时间 key
    private static final String DNS_PREFERENCES_FILE_NAME = "new_dns_preferences_file_name";

    /**
     * Example: the base "new_qmas_routes" becomes "new_qmas_routes_1.0". All four key methods use
     * the same suffix.
     */
    public static String qmasRoutesKey() {
        return String.format("%s_%s", QMAS_ROUTES, "1.0");
    }

    public static String qmasRoutesUpdateTimeKey() {
        return String.format("%s_%s", QMAS_ROUTES_UPDATED_TIME, "1.0");
    }

    public static String qmasServersKey() {
        return String.format("%s_%s", KEY_QMAS_SERVERS, "1.0");
    }

    public static String qmasServersUpdateTimeKey() {
        return String.format("%s_%s", KEY_EXPRED_MILLI, "1.0");
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(DNS_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
    }

}
