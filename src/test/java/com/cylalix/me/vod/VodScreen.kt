package com.cylalix.me.vod

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Drives a started activity: runs its main looper, reads the text on screen, presses keys. */
class VodScreen(private val activity: Activity) {

    companion object {
        /**
         * Each test runs on a new Application, but the view-model factory is process-wide and would hand
         * the first test's Application (and its preferences) to every later view model.
         */
        fun resetViewModelFactory() {
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .apply { isAccessible = true }.set(null, null)
        }

        /**
         * Ends the test's activities and lets compose's pending dispatches run: a test's end clears the main
         * looper, and a dispatch cleared while scheduled would stall compose for the next tests.
         */
        fun finish(controllers: List<ActivityController<*>>) {
            controllers.forEach { runCatching { it.pause().stop().destroy() } }
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        }
    }

    /** Runs the main looper (frames, coroutines, server answers) until [done] holds, or fails. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            frame()
            if (done()) return
            Thread.sleep(5)
        }
        fail("timed out waiting for $what; on screen: ${texts()}")
    }

    /** Runs the main looper for a while, e.g. past a debounce or an animation. */
    fun idle(ms: Long) = repeat((ms / 20).toInt()) { frame() }

    /**
     * 20 ms of the main looper, then the measure and layout pass a drawn frame would run (nothing draws here).
     * State written outside compose is announced first, as compose's own test rule does: the process-wide
     * announcer does not outlive a test's main looper reset.
     */
    private fun frame() {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        composeRoots().forEach { it.measureAndLayoutForTest() }
    }

    private fun composeRoots(view: View = activity.window.decorView): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(): List<SemanticsNode> {
        fun walk(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { walk(it) }
        return composeRoots().flatMap { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    /** Every text drawn by compose, and every shown TextView (dialogs, toasts). */
    fun texts(): List<String> {
        fun views(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
            else -> emptyList()
        }
        return nodes().mapNotNull { it.text() } + views(activity.window.decorView)
    }

    fun shows(text: String) = texts().any { it == text }

    /** The text of the focused compose element. */
    fun focusedText(): String? {
        fun subtree(node: SemanticsNode): List<String> = listOfNotNull(node.text()) + node.children.flatMap { subtree(it) }
        val focused = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.Focused) == true }
        return focused?.let { subtree(it).joinToString("") }
    }

    fun press(keyCode: Int, longPress: Boolean = false) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        if (longPress) activity.dispatchKeyEvent(KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, keyCode, 1))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        idle(100)
    }

    /** Clicks a button of a dialog (the view holding the text). */
    fun clickDialogButton(text: String) {
        fun find(view: View): TextView? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val label = find(activity.window.decorView) ?: error("no \"$text\" on screen: ${texts()}")
        (label.parent as View).performClick()
        idle(100)
    }
}
