/*
 * Converts response text into the typed result that SNBFClient delivers.
 */
package com.sollenex.android.foundation.http;

public interface SNBFParser<T> {
    T parse(String data);
}
