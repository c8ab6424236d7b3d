package com.zalrino.android.token.util

import java.nio.ByteBuffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object TokenUtil {

    /**
     * The time-based one-time code of the Base32 key for the 30-second period timeIndex:
     * HMAC-SHA1 over the index as eight big-endian bytes, dynamic truncation, the last six digits.
     */
    fun getTokenCode(key: String, timeIndex: Long): Int {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(Util.getDecodeKey(key), "HmacSHA1"))
        val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeIndex).array())
        val offset = hash[hash.size - 1].toInt() and 0xf
        val binary = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        return binary % 1_000_000
    }
}
