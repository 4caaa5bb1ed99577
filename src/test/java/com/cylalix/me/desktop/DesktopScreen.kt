package com.cylalix.me.desktop

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import app.desktop.remote.ActivationRepository
import com.cylalix.me.TestServer
import com.cylalix.me.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock

/** Drives MainActivity the way a user does (keys, taps) and reads what the windows show. */
object DesktopScreen {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** A stored activation, as a verified code leaves it (the server's api/activate refuses every code). */
    fun seedActivation(code: String, codeType: Int) = runBlocking {
        TestServer.server
        val store = ActivationRepository(context)
        store.saveCoreAuth(code, System.currentTimeMillis() + 86_400_000L, "vip", codeType)
        // DataStore outlives a test in this JVM: start each one without a cached desktop config.
        for (type in 1..2) {
            store.persistConfigJson(type, "")
            store.persistConfigHash(type, "")
        }
    }

    /** The stand-in always offers 2.0.0; skipping it keeps the update dialog off the desktop tests. */
    fun skipServerUpdate() {
        context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).edit()
            .putString("skipped_version", "2.0.0").commit()
    }

    fun setOnline(online: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(online)
        if (online) {
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }
    }

    private var started: ActivityController<MainActivity>? = null
    private val lastStarted get() = started?.get()

    fun start(): ActivityController<MainActivity> {
        TestServer.server
        // The desktops animate without end (the drawer arrow, the marquee): fewer frames keep the tests quick.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100))
        // No frames while the controller idles the looper without bound: a desktop composed then never settles.
        ShadowChoreographer.setPaused(true)
        try {
            return Robolectric.buildActivity(MainActivity::class.java).setup().also { started = it }
        } finally {
            ShadowChoreographer.setPaused(false)
        }
    }

    /**
     * Ends the activity and runs what it left on the main looper: Compose's UI dispatcher, which
     * outlives a test, must not lose a scheduled run when Robolectric clears the looper.
     */
    fun finish() {
        started?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        started = null
        val looper = shadowOf(Looper.getMainLooper())
        var n = 0
        while (n < 2_000 && looper.nextScheduledTaskTime != Duration.ZERO) {
            looper.runOneTask()
            n++
        }
    }

    /** Runs the main looper (frames, delays) and lets background work go on until [done] or the timeout. */
    fun waitFor(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle(100)
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; on screen: ${texts()} (vm: ${lastStarted?.let { a -> androidx.lifecycle.ViewModelProvider(a)[app.player.ShortVideoViewModel::class.java].let { "loading=${it.loading.value} loggedIn=${it.loggedIn.value} points=${it.points.value} exp=${it.expireTime.value}" } + " desktop config " + androidx.lifecycle.ViewModelProvider(a)[app.player.DesktopConfigViewModel::class.java].let { "loading=${it.isLoading.value} config=${it.config.value != null} error=${it.error.value} job=${it.loadJob?.isActive}" } }}, windows: ${windows().size}, compose roots: ${composeRoots().size}, clock ${SystemClock.uptimeMillis()})")
            Thread.sleep(20)
        }
    }

    /** A finger on the text's node: a tap, or a long press when [holdMs] is long. */
    fun tap(text: String, holdMs: Long = 50) {
        val (root, node) = composeRoots().flatMap { r ->
            nodes(r.semanticsOwner.unmergedRootSemanticsNode).map { r to it }
        }.lastOrNull { nodeText(it.second)?.contains(text) == true } ?: run { fail("no \"$text\" on screen: ${texts()}"); return }
        val c = node.boundsInRoot.center
        val down = SystemClock.uptimeMillis()
        root.view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, c.x, c.y, 0))
        idle(holdMs)
        val up = SystemClock.uptimeMillis()
        root.view.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, c.x, c.y, 0))
        idle(100)
    }

    /** Runs the main looper's tasks one by one over [ms] of its clock (at most 300 of them at one time). */
    fun idle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val target = SystemClock.uptimeMillis() + ms
        var n = 0
        while (n < 300 && looper.nextScheduledTaskTime.toMillis() <= target) {
            looper.runOneTask()
            n++
        }
        if (SystemClock.uptimeMillis() < target) ShadowSystemClock.advanceBy(Duration.ofMillis(target - SystemClock.uptimeMillis()))
    }

    /** Runs the main looper's tasks one by one only until the focused view is laid out: keys reach no view before. */
    fun layOutFocus() {
        val looper = shadowOf(Looper.getMainLooper())
        var n = 0
        while (n < 300 && (windows().last().findFocus()?.width ?: 0) == 0) {
            looper.runOneTask()
            n++
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return ArrayList(field.get(instance) as List<View>)
    }

    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    fun composeRoots(): List<ViewRootForTest> =
        windows().flatMap { allViews(it) }.filterIsInstance<ViewRootForTest>()

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap { nodes(it) }

    private fun nodeText(n: SemanticsNode): String? =
        n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    /** Every text on screen: Compose texts of all windows and the views' TextViews (dialogs, toasts). */
    fun texts(): List<String> {
        val compose = composeRoots().flatMap { root ->
            nodes(root.semanticsOwner.unmergedRootSemanticsNode).mapNotNull { nodeText(it) }
        }
        val views = windows().flatMap { allViews(it) }.filterIsInstance<TextView>()
            .filter { it.isShown }.map { it.text.toString() }
        return compose + views
    }

    fun shows(text: String) = texts().any { it.contains(text) }

    /**
     * Moves focus to the innermost focusable element showing [text], as D-pad moves do (no layout in these
     * tests), once the screen has placed its first focus (which would otherwise take the focus back).
     */
    fun focus(text: String) {
        fun all() = composeRoots().flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }
        fun shown(n: SemanticsNode): Boolean = nodeText(n)?.contains(text) == true || n.children.any { shown(it) }
        waitFor("a focused element") { all().any { it.config.getOrNull(SemanticsProperties.Focused) == true } }
        val node = all().lastOrNull { it.config.getOrNull(SemanticsActions.RequestFocus) != null && shown(it) }
            ?: run { fail("nothing focusable shows \"$text\": ${texts()}"); return }
        node.config[SemanticsActions.RequestFocus].action!!.invoke()
        waitFor("the focus on \"$text\"") { all().any { it.id == node.id && it.config.getOrNull(SemanticsProperties.Focused) == true } }
    }

    /** A key press on the focused window (the topmost one). */
    fun press(keyCode: Int, settle: Boolean = true, longPress: Boolean = false) {
        val target = windows().last()
        val now = SystemClock.uptimeMillis()
        target.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0))
        if (longPress) target.dispatchKeyEvent(KeyEvent(now, now + 600, KeyEvent.ACTION_DOWN, keyCode, 1))
        target.dispatchKeyEvent(KeyEvent(now, now + 700, KeyEvent.ACTION_UP, keyCode, 0))
        if (settle) idle(100)
    }

}
