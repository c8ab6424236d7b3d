/*
 * Wraps a native library, loaded when the class initializes, whose encrypt and decrypt routines
 * write into a caller-supplied output array.
 */
package com.zalrino.android.token.util;

import android.content.Context;

public class Cipher {
    static {
        try {
            System.loadLibrary("snbcipher");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native int encrypt(Context context, byte[] input, byte[] output, int offset, int length);

    public native int decrypt(Context context, byte[] input, byte[] output, int offset, int length);
}
