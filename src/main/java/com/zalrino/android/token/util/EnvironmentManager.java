/*
 * Keeps one process-wide holder of client settings read from the info.json asset, plus the app
 * version name and a cached device id. init must run first: it stores the context in a static
 * field and parses the asset. Until then getClientInfo returns a fresh ClientInfo that is not
 * kept.
 */
package com.zalrino.android.token.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sollenex.android.common.utils.DeviceInfo;
import com.sollenex.android.common.utils.Gsons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class EnvironmentManager {
    private boolean developerMode = false;
    private ClientInfo mClientInfo;
    private static Context applicationContext;

    private String mDeviceId = null;

    /**
     * The holder class builds the instance on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final EnvironmentManager INSTANCE = new EnvironmentManager();
    }

    public static EnvironmentManager getInstance() {
        return EnvironmentManager.SingletonHolder.INSTANCE;
    }


    protected static EnvironmentManager createInstance() {
        return EnvironmentManager.getInstance();
    }


    private void initClientInfo(Context ctx) {
        InputStream inputStream = null;
        try {
            // An IOException while opening or reading is only printed, and mClientInfo keeps its
            // previous value.
            inputStream = ctx.getAssets().open("info.json");

            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            // For an empty asset Gson returns null, so getClientInfo parses again on its next
            // call.
            mClientInfo = Gsons.defaultGson().fromJson(reader, ClientInfo.class);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public ClientInfo getClientInfo() {
        if (applicationContext == null) {
            return new ClientInfo();
        }

        if (mClientInfo == null) {
            initClientInfo(applicationContext);
        }

        return mClientInfo;
    }
 
    public static void init(Context context) {
        applicationContext = context;
        EnvironmentManager.getInstance().initClientInfo(context);
    }

    /**
     * Returns null when the package lookup fails.
     */
    public String getVersionName(Context context) {
        String versionName = null;

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }


    public String getDeviceId(Context context) {
        if (mDeviceId == null) {
            // Built once per instance and cached, so later calls ignore their context argument.
            mDeviceId = "XY_1" + DeviceInfo.getManufacturer() + DeviceInfo.generateDeviceId(context);
        }

        return mDeviceId;

    }
}
