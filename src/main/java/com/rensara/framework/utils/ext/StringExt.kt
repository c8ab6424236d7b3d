/*
 * String helpers for Uri parsing, MD5 and SHA-1 digests of UTF-8 bytes, an IPv4-shape check and
 * date parsing. The Uri and digest helpers log failures through DLog and return null. toCalendar
 * lets parse errors throw.
 */
package com.rensara.framework.utils.ext

import android.net.Uri

import com.rensara.framework.log.debug.DLog

import java.nio.charset.Charset
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Matches four dot-separated groups of one to three digits, such as 10.0.0.1.
 */
const val REGEX_IP = "\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b"

/**
 * 转换 scheme。
 */
fun String?.toUri(): Uri? = takeIf { isNullOrBlank().not() }
    ?.let {
        // Null or blank input never reaches here. A parse exception is logged and gives null.
        try {
            Uri.parse(it)
        } catch (e: Exception) {
            DLog.e(e)
            null
        }
    }

/**
 * The digest bytes go to toHex. Any exception, including an unknown algorithm, is logged and
 * yields null.
 */
fun String.toMD5(): String? = try {
    MessageDigest.getInstance("MD5")
        .apply {
            val input = toByteArray(Charset.forName("UTF-8"))
            update(input)
        }
        .digest()
        .let { toHex(it) }
} catch (e: Exception) {
    DLog.e("MD5", e)
    null
}

fun String.toSHA1(): String? = try {
    MessageDigest.getInstance("SHA1")
        .apply {
            val input = toByteArray(Charset.forName("UTF-8"))
            update(input)
        }
        .digest()
        .let { toHex(it) }
} catch (e: Exception) {
    DLog.e("sha1", e)
    null
}

val String?.isIP: Boolean
    get() = this != null && matches(REGEX_IP.toRegex())

/**
 * 按字符串长度截取出时区偏移部分，其余部分解析为日期，时区单独设置。
 */
fun String.toCalendar(): Calendar {
    val formatStr: String
    val timeStamp: String
    var timeZone = ""

    // The case is picked by length alone, and each case expects a two-digit day so that the time
    // ends at index 19. "Tue Mar 15 10:15:30 +0800 2024" has length 30 and gives the offset
    // "+0800". "Tue Mar 15 10:15:30 GMT+08:00 2024" has length 34 and gives "+08:00". A "GMT+0800"
    // form has length 33. Every case keeps " 2024". Other lengths keep no offset, so the zone is
    // plain GMT.
    when (length) {
        30 -> {
            formatStr = "EEE MMM d HH:mm:ss yyyy"
            timeStamp = substring(0, 20) + substring(25)
            timeZone = substring(20, 25)
        }
        34 -> {
            formatStr = "EEE MMM d HH:mm:ss yyyy"
            timeStamp = substring(0, 20) + substring(29)
            timeZone = substring(23, 29)
        }
        33 -> {
            formatStr = "EEE MMM d HH:mm:ss yyyy"
            timeStamp = substring(0, 20) + substring(28)
            timeZone = substring(23, 28)
        }
        28 -> {
            formatStr = "EEE MMM d HH:mm:ss yyyy"
            timeStamp = substring(0, 20) + substring(23)
            timeZone = substring(20, 24)
        }
        else -> {
            formatStr = "EEE MMM d HH:mm:ss yyyy"
            timeStamp = this
        }
    }

    // Parsing uses the text's own offset as its zone and throws on text that does not match the
    // pattern.
    return SimpleDateFormat(formatStr, Locale.ENGLISH)
        .apply { this.timeZone = TimeZone.getTimeZone("GMT$timeZone") }
        .parse(timeStamp)
        .let { date ->
            Calendar.getInstance()
                .also { calendar ->
                    calendar.time = date
                    // Setting the zone after the time keeps the parsed instant, so field reads
                    // such as HOUR give the text's own values.
                    calendar.timeZone = TimeZone.getTimeZone("GMT$timeZone")
                }
        }
}
