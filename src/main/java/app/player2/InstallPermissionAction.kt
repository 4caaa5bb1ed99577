package app.player2

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import app.update.MainThreadRunner
import com.cylalix.me.data.model.DesktopApp
import com.cylalix.me.ui.activity.MainActivity

/** Download-dialog action: mode 0 asks for the install permission, other modes cancel the download. */
class InstallPermissionAction(
    private val mode: Int,
    private val deviceApp: DesktopApp,
    private val activity: MainActivity,
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                try {
                    // Opens the unknown-sources settings screen for this package.
                    val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                        data = Uri.parse("package:${activity.packageName}")
                    }
                    activity.startActivity(intent)
                    // pendingInstallApp is set only after startActivity succeeds, so it is set only when
                    // a settings screen actually opened.
                    activity.pendingInstallApp = deviceApp
                    DialogHelper.showToast(activity.rootLayout, activity, "请允许安装权限后返回", 3000L, ToastType.INFO)
                } catch (e: Exception) {
                    try {
                        // Falls back to general settings when the per-app screen can't be
                        // launched.
                        activity.startActivity(Intent(Settings.ACTION_SETTINGS))
                        activity.pendingInstallApp = deviceApp
                        DialogHelper.showToast(activity.rootLayout, activity, "请在安全设置中允许安装未知应用", 3000L, ToastType.WARNING)
                    } catch (e2: Exception) {
                        // Neither screen opened, so pendingInstallApp is cleared.
                        activity.pendingInstallApp = null
                        DialogHelper.showToast(activity.rootLayout, activity, "无法打开设置，请手动在设置中允许安装权限", 4000L, ToastType.ERROR)
                    }
                }
            }
            else -> {
            // Cancel button cancels the download job
            val job = MainThreadRunner.pendingJobs[deviceApp.packageName]
            if (job != null) {
                job.cancel()
            }
            // The map entry is removed even when no job was found.
            MainThreadRunner.pendingJobs.remove(deviceApp.packageName)
            DialogHelper.showToast(activity.rootLayout, activity, "下载已取消", 2000L, ToastType.INFO)
            }
        }
    }
}
