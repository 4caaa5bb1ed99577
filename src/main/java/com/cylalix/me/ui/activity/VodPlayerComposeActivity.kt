/*
 * Hosts full-screen on-demand playback, reading the video, play id and title from intent extras
 * into fields that the Compose content can reach through the activity. Across a stop and the
 * following start, the player is paused and then resumed only if it was set to play when it
 * stopped.
 */
package com.cylalix.me.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import app.player2.VodPlayerContentLambda
import app.ui2.BackPressedHandler
import androidx.activity.ComponentActivity
import systembars.SystemBarsHelper

/**
 * 点播播放 Activity（Compose 版）
 */
@UnstableApi
class VodPlayerComposeActivity : ComponentActivity() {

    /**
     * While this is null, onStart and onStop have no effect on playback.
     */
    var player: ExoPlayer? = null

    lateinit var rootLayout: FrameLayout

    var vodId: String = ""
    var playId: String = ""
    var playTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarsHelper.setup(window, false)
        // 系统栏控制器
        val controller = SystemBarsHelper(window)
        controller.hideSystemBars()
        controller.showTransientBarsBySwipe()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Missing extras become empty strings, so these fields are never null.
        playId = intent.getStringExtra("play_id") ?: ""
        playTitle = intent.getStringExtra("play_title") ?: ""
        vodId = intent.getStringExtra("vod_id") ?: ""

        rootLayout = FrameLayout(this)
        val composeView = ComposeView(this)
        rootLayout.addView(composeView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        composeView.setContent {
            VodPlayerContentLambda(this@VodPlayerComposeActivity, 0).Content()
        }

        setContentView(rootLayout)
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 6))
    }

    // The screen owns the player and releases it when it leaves composition; a stop only pauses
    // it, and the next start resumes it if it was meant to play.
    private var resumeOnStart = false

    override fun onStart() {
        super.onStart()
        if (resumeOnStart) player?.play()
        // Reset after each start so that a second start without a stop in between does not resume
        // playback.
        resumeOnStart = false
    }

    override fun onStop() {
        super.onStop()
        // If the user had paused before leaving, playWhenReady is false, so playback stays paused
        // after returning.
        resumeOnStart = player?.playWhenReady == true
        player?.pause()
    }
}
