package com.zalrino.android.token

import com.zalrino.android.token.util.TokenUtil
import org.junit.Assert.assertEquals
import org.junit.Test

/** The published test vectors of HOTP (RFC 4226) and TOTP with SHA-1 (RFC 6238), last six digits. */
class TokenUtilTest {
    // Base32 of the ASCII secret "12345678901234567890"
    private val secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"

    @Test
    fun countersGiveTheHotpVectors() {
        val expected = listOf(755224, 287082, 359152, 969429, 338314, 254676, 287922, 162583, 399871, 520489)
        assertEquals(expected, (0L..9L).map { TokenUtil.getTokenCode(secret, it) })
    }

    @Test
    fun thirtySecondPeriodsGiveTheTotpVectors() {
        val times = listOf(59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L)
        val expected = listOf(287082, 81804, 50471, 5924, 279037, 353130)
        assertEquals(expected, times.map { TokenUtil.getTokenCode(secret, it / 30) })
    }
}
