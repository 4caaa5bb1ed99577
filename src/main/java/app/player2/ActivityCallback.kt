/*
 * Routes one of several activity actions, chosen by kind, into a no-argument callback: kinds 0 and
 * 1 show the exit dialog unless exit is already requested, 2 clears the flag and closes the task's
 * activities, 3 clears the flag only, and any other kind drops the pending install and shows a
 * two-second info toast.
 */
package app.player2

import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import com.cylalix.me.ui.activity.MainActivity

class ActivityCallback(
    private val activity: MainActivity,
    private val kind: Int,
) : Function0<Unit> {

    override fun invoke() {
        when (kind) {
            0, 1 -> {
                if (!activity.exitRequested) {
                    activity.showExitDialog()
                }
            }
            2 -> {
                activity.exitRequested = false
                activity.finishAffinity()
            }
            3 -> activity.exitRequested = false
            else -> {
                activity.pendingInstallApp = null
                DialogHelper.showToast(activity.rootLayout, activity, "已取消安装", 2000L, ToastType.INFO)
            }
        }
    }
}
