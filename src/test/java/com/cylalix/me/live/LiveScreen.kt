package com.cylalix.me.live

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.ActivationRepository
import com.cylalix.me.TestServer
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Starts PlayerActivity as the desktop tile or the start does, and reads what it shows. */
object LiveScreen {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    /** A stored activation (the server's api/activate refuses every code); the stand-in's update stays skipped. */
    fun seedActivation(userType: String, code: String = "LIVE-3001") = runBlocking {
        TestServer.server
        ActivationRepository(context).saveCoreAuth(code, System.currentTimeMillis() + 86_400_000L, userType, 0)
        context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE).edit()
            .putString("skipped_version", "2.0.0").commit()
    }

    fun start(channelId: Int, userType: String, fromDesktop: Boolean = true): ActivityController<PlayerActivity> {
        TestServer.server
        val intent = Intent(context, PlayerActivity::class.java)
            .putExtra("channel_id", channelId)
            .putExtra("user_type", userType)
            .putExtra("expire_time", System.currentTimeMillis() + 86_400_000L)
            .putExtra("from_desktop", fromDesktop)
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup()
    }

    /** Runs the main looper (50 ms of fake time a step) while background work goes on, until [done]. */
    fun waitFor(what: String, activity: PlayerActivity, timeoutMs: Long = 8_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what; on screen: ${texts(activity.rootLayout)}")
            Thread.sleep(20)
        }
    }

    fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** The texts of the visible TextViews under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The clickable view holding the text [label] (a dialog button, a panel row). */
    fun clickable(view: View, label: String): View? {
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) clickable(view.getChildAt(i), label)?.let { return it }
        }
        return if (view.isClickable && view.visibility == View.VISIBLE && label in texts(view).joinToString()) view else null
    }
}
