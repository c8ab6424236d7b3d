package com.sollenex.android.common.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for reading and writing the app's JSON.
 */
public class Gsons {
    private static final Gson DEFAULT_GSON = new Gson();

    public static Gson defaultGson() {
        return DEFAULT_GSON;
    }
}
