/*
 * Shows the short-drama screen full screen with the screen kept on. The system bars are hidden but
 * can be revealed briefly with a swipe. The Compose content sits in a FrameLayout that is kept as
 * rootLayout, and back presses go to BackPressedHandler.
 */
package com.cylalix.me.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.media3.common.util.UnstableApi
import app.player2.ComposeContentLambda
import app.ui2.BackPressedHandler
import androidx.activity.ComponentActivity
import systembars.SystemBarsHelper

/**
 * 短剧 Activity（Compose 版）
 */
@UnstableApi
class ShortVideoComposeActivity : ComponentActivity() {

    lateinit var rootLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarsHelper.setup(window, false)
        // 系统栏控制器
        val controller = SystemBarsHelper(window)
        controller.hideSystemBars()
        controller.showTransientBarsBySwipe()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        rootLayout = FrameLayout(this)
        val composeView = ComposeView(this)
        rootLayout.addView(composeView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        composeView.setContent {
            // ComposeContentLambda is an invocable object, and it is called right away inside the
            // content block to emit the screen.
            ComposeContentLambda(this@ShortVideoComposeActivity, 0)()
        }

        setContentView(rootLayout)

        // 处理返回键
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 3))
    }
}
