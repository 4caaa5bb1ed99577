/*
 * Routes system back presses to per-screen behaviour by an integer kind, casting the target to the
 * type that kind expects. The callback is created enabled, so while registered it consumes every
 * back press, even in branches that end up doing nothing.
 */
package app.ui2

import android.view.View
import androidx.activity.OnBackPressedCallback
import app.player2.PlayerActivityAction
import app.ui.dialog.DialogHelper
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.PlayerActivity
import com.cylalix.me.ui.activity.ShortVideoComposeActivity
import com.cylalix.me.ui.activity.VodComposeActivity
import com.cylalix.me.ui.activity.VodDetailComposeActivity
import com.cylalix.me.ui.activity.VodPlayerComposeActivity

/**
 * 按 kind 分发返回键处理。
 * - 0: 以自身为参数调用传入的函数。
 * - 1: MainActivity 调用 showExitDialog。
 * - 2: PlayerActivity 先关闭可见的面板，否则弹出退出确认框。
 * - 3: ShortVideoComposeActivity finish。
 * - 4: VodComposeActivity 调用 showExitDialog。
 * - 5: VodDetailComposeActivity finish。
 * - 其他: VodPlayerComposeActivity finish。
 */
internal class BackPressedHandler(
    val target: Any,
    val kind: Int
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when (kind) {
            // The callback itself is passed in, so the function can act on it, such as disabling
            // or removing it.
            0 -> (target as (OnBackPressedCallback) -> Unit).invoke(this)
            1 -> {
                val activity = target as MainActivity
                // While either flag is set, the press is consumed but no dialog is shown.
                if (!activity.resumeChecked && !activity.exitRequested) {
                    activity.showExitDialog()
                }
            }
            2 -> {
                val activity = target as PlayerActivity
                // Each press closes one visible panel, the channel panel first and then user info;
                // only when both are hidden does the exit prompt appear.
                when {
                    activity.channelPanelView.visibility == View.VISIBLE -> activity.hideChannelPanel()
                    activity.userInfoView.visibility == View.VISIBLE -> activity.hideUserInfo()
                    else -> DialogHelper.showExitDialog(
                        activity.rootLayout,
                        activity,
                        "退出应用",
                        "确定要退出应用吗？",
                        PlayerActivityAction(activity, 0)
                    )
                }
            }
            3 -> (target as ShortVideoComposeActivity).finish()
            4 -> {
                val activity = target as VodComposeActivity
                // A pending exit request stops a second dialog from being shown.
                if (!activity.exitRequested) {
                    activity.showExitDialog()
                }
            }
            5 -> (target as VodDetailComposeActivity).finish()
            else -> (target as VodPlayerComposeActivity).finish()
        }
    }
}
