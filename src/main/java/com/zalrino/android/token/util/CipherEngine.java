package com.zalrino.android.token.util;

import android.content.Context;

import com.sollenex.android.foundation.FoundationManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Enciphers the stored token keys through the native Cipher, with the application's context.
 * The cipher gives as many bytes as it takes.
 */
public class CipherEngine {
    private static final CipherEngine INSTANCE = new CipherEngine();

    private final Cipher mCipher = new Cipher();

    public static CipherEngine getInstance() {
        return INSTANCE;
    }

    public byte[] encrypt(String origin) {
        byte[] input = origin.getBytes(StandardCharsets.UTF_8);
        byte[] output = new byte[input.length];
        return Arrays.copyOf(output, mCipher.encrypt(context(), input, output, 0, input.length));
    }

    public String decrypt(byte[] origin) {
        byte[] output = new byte[origin.length];
        int length = mCipher.decrypt(context(), origin, output, 0, origin.length);
        return new String(output, 0, length, StandardCharsets.UTF_8);
    }

    private static Context context() {
        return FoundationManager.getInstance().getApplicationContext();
    }
}
