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
import app.ui.dialog.DialogHelper
import systembars.SystemBarsHelper
import app.player.Category2
import app.player.FocusStateActive
import app.player.FocusStateInactive
import app.player.PlayerViewModel

/**
 * 点播 Activity（Compose 版）
 */
@UnstableApi
class VodComposeActivity : OwnerStoreProvider() {

    var exitRequested = false

    lateinit var rootLayout: FrameLayout

    var viewModel: PlayerViewModel? = null

    /**
     * 显示退出确认弹窗
     */
    fun showExitDialog() {
        // Both dialog buttons reset the flag to false.
        exitRequested = true
        DialogHelper.showConfirmDialog(
            container = rootLayout,
            activity = this@VodComposeActivity,
            title = "退出应用",
            message = "确定要退出应用吗？",
            confirmText = "退出",
            cancelText = "取消",
            onConfirm = { exitRequested = false },
            onCancel = { exitRequested = false }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SystemBarsHelper.setup(window, false)
        // 系统栏控制器，按系统版本选择实现
        val decorViewWrapper = x(window.decorView)
        val sdkInt = Build.VERSION.SDK_INT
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
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        rootLayout = FrameLayout(this)
        val composeView = ComposeView(this)
        rootLayout.addView(composeView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))
        composeView.setContent {
            VodComposeContent(this@VodComposeActivity)
        }

        setContentView(rootLayout)

        // 处理返回键
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 4))
    }

    override fun onResume() {
        super.onResume()
        // With no view model yet, resume leaves all state untouched.
        val vm = viewModel ?: return
        val stateFlow = vm.stateFlow
        val category = stateFlow.value.selectedCategory
        // resumeVersion goes up by one on each resume that matches a branch, for example 4 becomes
        // 5. A category that matches no branch leaves the state unchanged.
        val nextVersion = stateFlow.value.resumeVersion + 1L

        // 按当前分类更新恢复状态
        when (category) {
            is Category2 -> {
                // A categoryId that is missing from itemMap gives 0.
                val size = vm.itemMap[category.categoryId] ?: 0
                stateFlow.value = stateFlow.value.copy(recommendList = size, resumeVersion = nextVersion)
            }
            FocusStateActive -> {
                // A keyword made only of whitespace counts as empty and takes the hotList branch.
                if (stateFlow.value.keyword.trim().isBlank()) {
                    stateFlow.value = stateFlow.value.copy(hotList = vm.pendingCount, resumeVersion = nextVersion)
                } else {
                    stateFlow.value = stateFlow.value.copy(radioChannels = vm.retryCount, resumeVersion = nextVersion)
                }
            }
            FocusStateInactive -> stateFlow.value = stateFlow.value.copy(historyList = stateFlow.value.historyIndex, resumeVersion = nextVersion)
        }
    }
}
