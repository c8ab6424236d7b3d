/*
 * Process-wide holder for app-level state: the HTTP client and application context passed to init,
 * a cache of named storages, a foreground flag with a change listener, the logged-on user id, an
 * anonymous flag and a device id source. getInstance creates the single instance on first use.
 * init must run before getClient, which throws otherwise, and before the storage getters, which
 * hand the stored context to each new storage. User storages are keyed by a user id prefix, so
 * setLogonUserId must be called before getUserStorage.
 */
package com.sollenex.android.foundation;

import android.content.Context;

import com.sollenex.android.foundation.http.SNBFClient;
import com.sollenex.android.foundation.log.LogUtil;
import com.sollenex.android.foundation.storage.SNBFStorage;
import com.sollenex.android.foundation.storage.impl.SNBFStorageImpl;

import java.util.HashMap;
import java.util.Map;

public class FoundationManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static FoundationManager INSTANCE;
    private static final String TAG = "FoundationManager";
    private SNBFClient mClient;
    private Context mApplicationContext;
    /**
     * One cache shared by default and user storages, holding one instance per key; user keys carry
     * a "<userId>_" prefix.
     */
    private Map<String, SNBFStorage> mStorageMap;
    private boolean mIsInForeground;

    private long logonUserId;

    /**
     * Sentinel meaning no user is set; getUserStorage returns null while logonUserId equals it,
     * including after setLogonUserId(-10000).
     */
    private static final int FLAG_NOT_INIT_USER_ID = -10000;

    private OnAppStateChangedListener onAppStateChangedListener;

    private DeviceIdGenerator mDeviceIdGenerator;
    private boolean mAnonymousUser;

    private FoundationManager() {
        mClient = null;
        mApplicationContext = null;
        mStorageMap = new HashMap<>();
        mIsInForeground = false;
        logonUserId = FLAG_NOT_INIT_USER_ID;
        // A new manager counts as anonymous until setAnonymousUser(false) is called.
        mAnonymousUser = true;
    }

    public void init(Context context, SNBFClient client) {
        mApplicationContext = context;
        mClient = client;
    }

    public static FoundationManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FoundationManager();
        }

        return INSTANCE;
    }

    public SNBFClient getClient() {
        if (mClient == null) {
            throw new RuntimeException("must be init first");
        }

        return mClient;
    }

    /**
     * The storage is built with whatever getApplicationContext returns at the first request for
     * this name, and later requests return that cached instance.
     */
    public SNBFStorage getDefaultStorage(String name) {
        if (!mStorageMap.containsKey(name)) {
            SNBFStorageImpl storage = new SNBFStorageImpl(getApplicationContext(), name);
            mStorageMap.put(name, storage);
        }

        return mStorageMap.get(name);
    }

    public SNBFStorage getUserStorage(String name) {
        if (logonUserId == FLAG_NOT_INIT_USER_ID) {
            LogUtil.e(TAG, "don't have a logon user, to login first ");
            return null;
        }

        // User id 42 and name "settings" give the key "42_settings", which is the same map entry
        // as getDefaultStorage("42_settings").
        String userName = String.format("%s_%s", String.valueOf(logonUserId), name);
        if (!mStorageMap.containsKey(userName)) {
            SNBFStorageImpl storage = new SNBFStorageImpl(getApplicationContext(), userName);
            mStorageMap.put(userName, storage);
        }

        return mStorageMap.get(userName);
    }

    public boolean isInited() {
        return mClient != null;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * The listener fires only on a real change; because the initial value is false, a first
     * setInForeground(false) does nothing.
     */
    public void setInForeground(boolean isInForeground) {
        if (mIsInForeground == isInForeground) {
            return;
        }

        mIsInForeground = isInForeground;

        if (onAppStateChangedListener != null) {
            onAppStateChangedListener.onChanged(isInForeground);
        }

    }

    /**
     * set up  foreground or background event  listener
     *
     * @param onAppStateChangedListener
     */
    public void setAppStateChangedListener(OnAppStateChangedListener onAppStateChangedListener) {
        this.onAppStateChangedListener = onAppStateChangedListener;
    }

    public boolean isInForeground() {
        return mIsInForeground;
    }

    /**
     * Changing the user only affects keys built by later getUserStorage calls, and storages cached
     * for the previous user stay in the map.
     */
    public void setLogonUserId(long userId) {
        logonUserId = userId;
    }

    public void setAnonymousUser(boolean anonymousUser) {
        mAnonymousUser = anonymousUser;
    }

    public boolean isAnonymousUser() {
        return mAnonymousUser;
    }

    /**
     * Returns null until setDeviceIdGenerator supplies a generator.
     */
    public String getDeviceId() {
        if (mDeviceIdGenerator == null) {
            return null;
        }

        return mDeviceIdGenerator.deviceId();
    }

    public void setDeviceIdGenerator(DeviceIdGenerator generator) {
        mDeviceIdGenerator = generator;
    }

    public interface OnAppStateChangedListener {
        void onChanged(boolean isAppForeground);
    }

}
