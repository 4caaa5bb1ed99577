/*
 * Hosts the full-screen on-demand home screen and opens the detail screen for a chosen item by its
 * id. Its exit dialog is built on rootLayout, with VodActivityAction handling both buttons. On
 * each resume the view model state is given the focus index to restore for the current tab, plus a
 * new restoreFocusToken, so that the UI can move focus back to where the user was.
 */
package com.cylalix.me.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.media3.common.util.UnstableApi
import androidx.activity.ComponentActivity
import app.player2.VodActivityAction
import app.player2.VodComposeContent
import app.ui2.BackPressedHandler
import app.ui.dialog.DialogHelper
import systembars.SystemBarsHelper
import android.content.Intent
import app.player.VodHomeViewModel
import app.player.VodTab

/**
 * 点播 Activity（Compose 版）
 */
@UnstableApi
class VodComposeActivity : ComponentActivity() {

    /**
     * Exposed as a plain Java field rather than through a getter and setter.
     */
    @JvmField
    var exitRequested = false

    lateinit var rootLayout: FrameLayout

    /**
     * While this is null, onResume skips focus restoring entirely.
     */
    var viewModel: VodHomeViewModel? = null

    /**
     * 显示退出确认弹窗
     */
    fun showExitDialog() {
        // Both dialog buttons reset the flag to false; 退出 also finishes.
        exitRequested = true
        DialogHelper.showConfirmDialog(
            rootLayout = rootLayout,
            context = this@VodComposeActivity,
            title = "退出应用",
            message = "确定要退出应用吗？",
            confirmText = "退出",
            cancelText = "取消",
            onConfirm = VodActivityAction(this, 1),
            onCancel = VodActivityAction(this, 2)
        )
    }

    /**
     * 打开点播详情
     */
    fun onItemSelected(id: String) {
        // The id travels under the "vod_id" extra, which the detail screen reads back.
        startActivity(Intent(this, VodDetailComposeActivity::class.java).putExtra("vod_id", id))
    }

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
            VodComposeContent(this@VodComposeActivity, 0).Content()
        }

        setContentView(rootLayout)

        // 处理返回键
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 4))
    }

    override fun onResume() {
        super.onResume()
        // From here on, every change is written back through stateFlow.value, so collectors of the
        // flow see the new state.
        val vm = viewModel ?: return
        val stateFlow = vm.stateFlow
        val selectedTab = stateFlow.value.selectedNav
        // restoreFocusToken goes up by one on each resume that matches a branch, for example 4 becomes
        // 5. A tab that matches no branch leaves the state unchanged.
        val nextFocusToken = stateFlow.value.restoreFocusToken + 1L

        // 按当前分类更新恢复状态
        when (selectedTab) {
            is VodTab.Category -> {
                // A category id that is missing from focusIndexByCategory gives 0.
                val focusIndex = vm.focusIndexByCategory[selectedTab.id] ?: 0
                // For example, focusIndexByCategory {3 to 12} with category 3 selected puts the
                // grid focus back on index 12.
                stateFlow.value = stateFlow.value.copy(gridPendingFocusIndex = focusIndex, restoreFocusToken = nextFocusToken)
            }
            VodTab.Search -> {
                // A query made only of spaces counts as empty, so focus returns to the hot
                // recommendations instead of the search results.
                if (stateFlow.value.searchQuery.trim().isBlank()) {
                    stateFlow.value = stateFlow.value.copy(searchRecommendPendingFocusIndex = vm.hotFocusIndex, restoreFocusToken = nextFocusToken)
                } else {
                    stateFlow.value = stateFlow.value.copy(searchResultsPendingFocusIndex = vm.searchFocusIndex, restoreFocusToken = nextFocusToken)
                }
            }
            // History has no separate index in the view model; it reuses the last focus index that
            // is already stored in the state.
            VodTab.History -> stateFlow.value = stateFlow.value.copy(historyPendingFocusIndex = stateFlow.value.historyLastFocusIndex, restoreFocusToken = nextFocusToken)
        }
    }
}
