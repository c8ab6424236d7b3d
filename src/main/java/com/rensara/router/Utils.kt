/*
 * URL helpers for routing. They cut the path before "?", decode the query into an ordered map, and
 * compile route regexes. Each one logs its errors instead of throwing.
 */
package com.rensara.router

import android.util.Log

import com.google.code.regexp.Pattern

import java.net.URLDecoder

fun getPathString(url: String): String {
    try {
        val i = url.indexOf("?")
        // A "?" at index 0 fails this test, so the whole url is returned. "/a?b=1" gives "/a".
        if (i > 0) {
            return url.substring(0, i)
        }
    } catch (e: Exception) {
        Log.w("Utils", "", e)
        return ""
    }

    return url
}

fun splitQuery(url: String): Map<String, String> {
    val result = LinkedHashMap<String, String>()
    try {
        val i = url.indexOf("?")
        if (i < 0) {
            return result
        }
        val query = url.substring(i + 1)
        // Drops trailing empty pieces, so "?a=1&" yields only "a=1".
        val pairs = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
        for (pair in pairs) {
            // A pair without "=" is a key with an empty value.
            val idx = pair.indexOf("=")
            val key = URLDecoder.decode(if (idx < 0) pair else pair.substring(0, idx), "UTF-8")
            val value = if (idx < 0) "" else URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
            // For a duplicate key, the later value replaces the earlier one.
            result[key] = value
        }
    } catch (e: Exception) {
        // A decoding error returns the pairs read so far.
        Log.w("Utils", "", e)
        return result
    }
    return result
}

fun compileRegex(url: String): Pattern? {
    var p : Pattern?=null
    try {
         p = Pattern.compile(url)
    } catch (e: Exception) {
        // An invalid regex gives null after logging.
        Log.e("route", "", e)
    }
    return p
}
