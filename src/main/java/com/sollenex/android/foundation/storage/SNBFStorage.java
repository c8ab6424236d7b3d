package com.sollenex.android.foundation.storage;

/**
 * Named key-value storage handed out by FoundationManager. A value put is read back at once and
 * after a restart.
 */
public interface SNBFStorage {
    String getString(String key, String defValue);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defValue);

    void putBoolean(String key, boolean value);
}
