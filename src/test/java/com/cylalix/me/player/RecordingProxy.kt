package com.cylalix.me.player

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import com.cylalix.me.desktop.DesktopScreen
import org.junit.Assert.fail
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * An HTTP proxy in front of the server stand-in for the player tests: every request the app makes
 * (media3's OkHttp data sources included) passes through it and is recorded with its headers, then
 * forwarded; with failMedia set, media files answer 404, and requests under stallPath get no answer.
 */
class RecordingProxy : AutoCloseable {
    class Seen(val url: String, val headers: Map<String, String>)

    val seen = CopyOnWriteArrayList<Seen>()
    @Volatile var failMedia = false
    @Volatile var stallPath: String? = null
    private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())

    init {
        thread(isDaemon = true) {
            while (true) {
                val client = try { socket.accept() } catch (e: IOException) { break }
                thread(isDaemon = true) { runCatching { serve(client) } }
            }
        }
        // OkHttp clients keep the selector they were built with, so one selector stays installed and
        // routes through whichever proxy is current.
        if (ProxySelector.getDefault() !== selector) ProxySelector.setDefault(selector)
        current = this
    }

    fun media(): List<Seen> = seen.filter { URI(it.url).path.startsWith("/media/") }

    override fun close() {
        current = null
        socket.close()
    }

    private fun serve(client: Socket) = client.use {
        val input = BufferedInputStream(client.getInputStream())
        val (method, url) = readLine(input).split(" ")
        val headers = LinkedHashMap<String, String>()
        while (true) {
            val line = readLine(input)
            if (line.isEmpty()) break
            headers[line.substringBefore(':').trim()] = line.substringAfter(':').trim()
        }
        seen += Seen(url, headers)
        val out = client.getOutputStream()
        if (failMedia && URI(url).path.startsWith("/media/")) {
            out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".toByteArray())
            return
        }
        if (stallPath?.let { URI(url).path.startsWith(it) } == true) {
            Thread.sleep(60_000)
            return
        }
        val body = headers.entries.firstOrNull { it.key.equals("Content-Length", true) }?.value?.toInt()
            ?.let { input.readNBytes(it) }
        val conn = URL(url).openConnection(Proxy.NO_PROXY) as HttpURLConnection
        conn.requestMethod = method
        headers.forEach { (k, v) ->
            if (!k.equals("Host", true) && !k.startsWith("Proxy", true) && !k.equals("Connection", true)) {
                conn.setRequestProperty(k, v)
            }
        }
        if (body != null && method != "GET") {
            conn.doOutput = true
            conn.outputStream.use { it.write(body) }
        }
        val code = conn.responseCode
        val bytes = (if (code >= 400) conn.errorStream else conn.inputStream)?.use { it.readBytes() } ?: ByteArray(0)
        val head = StringBuilder("HTTP/1.1 $code R\r\n")
        conn.headerFields.forEach { (k, values) ->
            if (k != null && !k.equals("Transfer-Encoding", true) && !k.equals("Content-Length", true) &&
                !k.equals("Connection", true)
            ) values.forEach { head.append("$k: $it\r\n") }
        }
        head.append("Content-Length: ${bytes.size}\r\nConnection: close\r\n\r\n")
        out.write(head.toString().toByteArray())
        out.write(bytes)
        out.flush()
    }

    private fun readLine(input: InputStream): String {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) break
            if (c != '\r'.code) sb.append(c.toChar())
        }
        return sb.toString()
    }

    companion object {
        @Volatile private var current: RecordingProxy? = null
        private val selector = object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                listOf(current?.let { Proxy(Proxy.Type.HTTP, it.socket.localSocketAddress) } ?: Proxy.NO_PROXY)
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        }

        /**
         * Ends the activity and runs what it left on the main looper: Compose's UI dispatcher outlives
         * a test and must not lose a scheduled run when Robolectric clears the looper.
         */
        fun finish(controller: ActivityController<*>?) {
            controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
            val looper = shadowOf(Looper.getMainLooper())
            var n = 0
            while (n < 2_000 && looper.nextScheduledTaskTime != java.time.Duration.ZERO) {
                looper.runOneTask()
                n++
            }
        }

        /**
         * 50 ms of the main looper, then the measure and layout pass a drawn frame would run (lazy lists
         * compose their items there); state written outside compose is announced first.
         */
        fun frame() {
            Snapshot.sendApplyNotifications()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            DesktopScreen.composeRoots().forEach { it.measureAndLayoutForTest() }
        }

        /** Runs frames until [done] holds, or fails with what is on screen. */
        fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (System.currentTimeMillis() < end) {
                frame()
                if (done()) return
                Thread.sleep(10)
            }
            fail("timed out waiting for $what; on screen: ${DesktopScreen.texts()}")
        }

        fun idle(ms: Long) = repeat((ms / 50).toInt()) { frame() }
    }
}
