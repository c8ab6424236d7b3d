/*
 * Keeps SNBFStorage values in a private SharedPreferences file chosen by the storage's name. Each
 * put is queued with apply, which updates the in-memory copy at once and writes the disk later, so
 * a get right after a put already sees the new value.
 */
package com.sollenex.android.foundation.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollenex.android.foundation.storage.SNBFStorage;

/**
 * SNBFStorage kept in the app's SharedPreferences file of the storage's name.
 */
public class SNBFStorageImpl implements SNBFStorage {
    private final SharedPreferences mPreferences;

    public SNBFStorageImpl(Context context, String name) {
        // MODE_PRIVATE keeps the file to this app; two instances made with the same name read and
        // write one file.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
