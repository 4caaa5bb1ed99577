package com.cylalix.me.run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.cylalix.me.TestServer
import com.cylalix.me.ui.activity.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command, not a test (skipped unless `app.start` is set): starts the server stand-in, then
 * MainActivity, as a launcher does, replays the keys of `app.start` and after each step prints the text on screen
 * (`*` marks the focused element) and writes a PNG of the window to `app.out`; an activity that the app starts is
 * followed. Keys: up down left right ok/enter back menu, digits, `wait<ms>`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class AppStart {

    @Test
    fun start() {
        val keys = System.getProperty("app.start")
        assumeTrue(keys != null)
        TestServer.server
        // A TV box has no touch screen: out of touch mode, clickable elements take focus as on the device.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        val out = File(System.getProperty("app.out").orEmpty().ifBlank { "target/start" }).apply { mkdirs() }
        var activity = launch(intent)
        show(activity, out, 0, "start")
        keys!!.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }.forEachIndexed { i, key ->
            when {
                key.startsWith("wait") -> settle(key.drop(4).toLongOrNull() ?: 1000L)
                key.all { it.isDigit() } -> key.forEach { press(activity, KeyEvent.KEYCODE_0 + (it - '0')) }
                else -> press(activity, KEYS[key.lowercase()] ?: error("unknown key: $key"))
            }
            settle(500)
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                println("started: ${next.component?.className ?: next.action}")
                if (next.component?.packageName == activity.packageName) activity = launch(next)
            }
            if (activity.isFinishing) println("finished: ${activity.javaClass.simpleName}")
            show(activity, out, i + 1, key)
        }
    }

    private fun launch(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(activityClass(intent.component!!.className), intent).setup().get()
        settle(2000)
        return activity
    }

    private fun show(activity: Activity, out: File, step: Int, key: String) {
        println("--- step $step: $key (${activity.javaClass.simpleName})")
        screenTexts(activity).forEach { println("  $it") }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "%02d-%s.png".format(step, key.replace(Regex("\\W"), "_")))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    companion object {
        private val KEYS = mapOf(
            "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN,
            "left" to KeyEvent.KEYCODE_DPAD_LEFT, "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
            "ok" to KeyEvent.KEYCODE_DPAD_CENTER, "enter" to KeyEvent.KEYCODE_ENTER,
            "back" to KeyEvent.KEYCODE_BACK, "menu" to KeyEvent.KEYCODE_MENU
        )

        @Suppress("UNCHECKED_CAST")
        private fun activityClass(name: String) = Class.forName(name) as Class<Activity>

        /** Runs the main looper (and its frames) for about [ms] while the background threads work. */
        fun settle(ms: Long) {
            val end = System.currentTimeMillis() + ms
            do {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                Thread.sleep(8)
            } while (System.currentTimeMillis() < end)
        }

        fun press(activity: Activity, keyCode: Int) {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            settle(50)
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        }

        /** The text on screen: TextViews of the view tree and Text of the Compose semantics, `*` when focused. */
        fun screenTexts(activity: Activity): List<String> =
            mutableListOf<String>().also { collect(activity.window.decorView, it) }

        private fun collect(view: View, out: MutableList<String>) {
            if (view.visibility != View.VISIBLE) return
            when (view) {
                is ViewRootForTest -> collect(view.semanticsOwner.unmergedRootSemanticsNode, false, out)
                is TextView -> if (view.text.isNotEmpty()) out += (if (view.parent.let { it is View && it.isFocused }) "* " else "") + view.text
                is ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
            }
        }

        private fun collect(node: SemanticsNode, focused: Boolean, out: MutableList<String>) {
            val inFocus = focused || node.config.getOrNull(SemanticsProperties.Focused) == true
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += (if (inFocus) "* " else "") + it.text }
            node.children.forEach { collect(it, inFocus, out) }
        }
    }
}
