/*
 * Shows the on-demand detail screen full screen. The system bars are hidden but can be revealed
 * with a swipe, and the screen is kept on. The video id comes from the "vod_id" extra and is
 * passed straight to the Compose content.
 */
package com.cylalix.me.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.media3.common.util.UnstableApi
import androidx.activity.ComponentActivity
import app.player2.VodDetailContent
import app.ui2.BackPressedHandler
import systembars.SystemBarsHelper

/**
 * 点播详情页 Activity（Compose 版）
 */
@UnstableApi
class VodDetailComposeActivity : ComponentActivity() {

    lateinit var rootLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarsHelper.setup(window, false)
        // 系统栏控制器
        val controller = SystemBarsHelper(window)
        controller.hideSystemBars()
        controller.showTransientBarsBySwipe()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // When the extra is missing, an empty id is passed on rather than closing the screen.
        val videoId = intent.getStringExtra("vod_id") ?: ""

        rootLayout = FrameLayout(this)
        val composeView = ComposeView(this)
        rootLayout.addView(composeView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        composeView.setContent {
            VodDetailContent(this@VodDetailComposeActivity, videoId)
        }

        setContentView(rootLayout)
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 5))
    }
}
