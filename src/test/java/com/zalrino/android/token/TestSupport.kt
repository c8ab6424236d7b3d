package com.zalrino.android.token

import com.sollenex.android.foundation.FoundationManager
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.concurrent.thread

/**
 * Test helpers. The app's singletons outlive one test in Robolectric's sandbox, so each test
 * starts the app's storage afresh; the clock check's https request goes to a local server.
 */
object TestSupport {

    fun resetFoundation() {
        FoundationManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        FoundationManager.getInstance().init(RuntimeEnvironment.getApplication(), null)
    }

    /** What the local server answers in its Date header: an offset from now, or no answer at all. */
    @Volatile var serverClockOffsetMillis = 0L
    @Volatile var serverDown = false
    @Volatile var requests = 0

    /** A local HTTP server that answers each request with only a Date header. */
    private val server: ServerSocket by lazy {
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { socket ->
            thread(isDaemon = true, name = "clock-server") {
                while (true) socket.accept().use { client ->
                    val reader = client.getInputStream().bufferedReader()
                    while (!reader.readLine().isNullOrEmpty()) Unit
                    requests++
                    val date = Instant.ofEpochMilli(System.currentTimeMillis() + serverClockOffsetMillis).atZone(ZoneOffset.UTC)
                    client.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: ${DateTimeFormatter.RFC_1123_DATE_TIME.format(date)}\r\n" +
                        "Content-Length: 0\r\nConnection: close\r\n\r\n").toByteArray())
                }
            }
        }
    }

    /** Routes every https URL of the JVM to the local server (or to a closed port when down). */
    fun routeHttpsToLocalServer() = routed

    private val routed: Unit by lazy {
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(u: URL): URLConnection {
                    val port = if (serverDown) 1 else server.localPort
                    return URL("http://127.0.0.1:$port/").openConnection()
                }
            }
        }
    }
}
