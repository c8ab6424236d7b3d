/*
 * Robolectric tests of the network traffic counter, of request listeners tied to a host's
 * lifetime, and of Gson reading a paged id list.
 */
package com.sollenex.android.client

import com.sollenex.android.client.parser.PagedIdList
import com.sollenex.android.client.util.NetCounter
import com.sollenex.android.common.utils.Gsons
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.foundation.log.LogUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun netCounterAppendsInBatchesOfTenAndOnFlush() {
        val file = folder.newFile(NetCounter.DEFAULT_FILE)
        val counter = NetCounter(file)
        repeat(9) { counter.log("api", "key$it", 512) }
        // Nine entries stay buffered; the tenth writes all ten lines at once.
        assertEquals(0L, file.length())
        counter.log("api", "key9", 512)
        assertEquals(10, file.readLines().size)
        // The fourth argument sets the time to 0, so the line's date falls in 1969 or 1970
        // whatever the time zone, hence the 19 prefix below.
        counter.log("mm", "img", 64, 0L)
        // flush writes the buffered remainder even below ten, leaving dataList empty.
        counter.flush()
        val lines = file.readLines()
        assertEquals(11, lines.size)
        assertTrue(lines[0].matches(Regex("api key0 512 \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")))
        assertTrue(lines[10].startsWith("mm img 64 19"))
        assertTrue(counter.dataList.isEmpty())
    }

    @Test
    fun aListenerIsAliveWhileItsHostIs() {
        var hostAlive = true
        // The host reports liveness through the lambda, so flipping hostAlive changes
        // listener.isAlive with nothing rebuilt.
        val host = SNBClientHost { hostAlive }
        val listener = object : RefHostSNBFRequestListener<String>(host) {
            override fun onResponse(response: String?) {}
            override fun onErrorResponse(error: SNBFClientException?) {}
        }
        assertTrue(listener.isAlive)
        hostAlive = false
        assertFalse(listener.isAlive)

        // With debugging on, a null host throws; the flag is reset in finally so later tests run
        // with it off.
        LogUtil.isDebugging = true
        try {
            val e = assertThrows(RuntimeException::class.java) {
                object : RefHostSNBFRequestListener<String>(null) {
                    override fun onResponse(response: String?) {}
                    override fun onErrorResponse(error: SNBFClientException?) {}
                }
            }
            assertEquals("host must not be null", e.message)
        } finally {
            LogUtil.isDebugging = false
        }
    }

    @Test
    fun pagedListsReadTheirAlternateFieldNames() {
        // The JSON uses items and count, which the parser maps onto list and size.
        val page = Gsons.defaultGson().fromJson("{\"items\":[1,2],\"count\":2,\"nextMaxId\":9}", PagedIdList::class.java)
        assertEquals(2, page.list.size)
        assertEquals(2, page.size)
        assertEquals(9, page.nextMaxId)
    }
}
