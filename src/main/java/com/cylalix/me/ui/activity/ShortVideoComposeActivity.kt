package com.cylalix.me.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.d2_2
import androidx.core.view.e2_2
import androidx.core.view.f2_2
import androidx.core.view.x
import androidx.media3.common.util.UnstableApi
import app.ui2.BackPressedHandler
import app.ui2.OwnerStoreProvider
import systembars.SystemBarsHelper

/**
 * 短剧 Activity（Compose 版）
 */
@UnstableApi
class ShortVideoComposeActivity : OwnerStoreProvider() {

    lateinit var rootLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarsHelper.setup(window, false)
        // 系统栏控制器，按系统版本选择实现
        val decorViewWrapper = x(window.decorView)
        val sdkInt = Build.VERSION.SDK_INT
        // The checks run newest first: 35 and up, then 30–34, then 26–29, then below 26. The last
        // int argument is 1 only from API 30 upward.
        val controller: SystemBarsHelper = if (sdkInt >= 35) {
            f2_2(window, decorViewWrapper, 1)
        } else if (sdkInt >= 30) {
            d2_2(window, decorViewWrapper, 1)
        } else if (sdkInt >= 26) {
            e2_2(window, decorViewWrapper, 0)
        } else {
            d2_2(window, decorViewWrapper, 0)
        }
        controller.updateSystemBars()
        controller.updateBarsBehavior()
        // The screen stays on for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        rootLayout = FrameLayout(this)
        val composeView = ComposeView(this)
        rootLayout.addView(composeView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        composeView.setContent {
            ShortVideoContent(this@ShortVideoComposeActivity)
        }

        setContentView(rootLayout)

        // 处理返回键
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 3))
    }
}
