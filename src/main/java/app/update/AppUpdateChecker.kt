/*
 * Checks a server for a newer app version and drives the self-update download. checkUpdate reads
 * the installed version, asks the API, and drops updates that are not newer or that the user
 * skipped when not forced. Surviving updates go on the main thread to TaskDispatcher together with
 * this checker. showUpdateDialog opens a progress dialog and runs ApkDownloadCoroutine on IO,
 * keeping the job in updateJob. resumePendingInstall restarts that path for pendingUpdate once
 * install permission exists.
 */
package app.update

import android.content.Context
import android.util.Log
import android.widget.FrameLayout
import app.player.TaskDispatcher
import app.ui.common.ProgressHolder
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import com.cylalix.me.data.model.AppUpdate
import com.cylalix.me.data.remote.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * App 更新检测与下载器（自更新）：
 * - checkUpdate() 请求接口，非强制更新且已跳过该 versionName 时直接 return，否则弹出“发现新版本”对话框
 * - showUpdateDialog() 展示进度弹窗，并在 IO 协程中开始下载
 * - resumePendingInstall() 获得安装权限后继续之前挂起的更新
 */
class AppUpdateChecker(
    val context: Context,
    val rootLayout: FrameLayout,
    val scope: CoroutineScope
) {
    private val apiService = ApiClient.apiService
    var updateJob: Job? = null
    var pendingUpdate: AppUpdate? = null

    /**
     * 检测应用更新
     */
    suspend fun checkUpdate() {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode holds the major version in its upper 32 bits; toInt() keeps only the
            // low 32 bits, which is the plain versionCode.
            val currentVersionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) packageInfo.longVersionCode.toInt() else @Suppress("DEPRECATION") packageInfo.versionCode
            val currentVersionName = packageInfo.versionName ?: ""

            val response = apiService.checkUpdate(currentVersionCode)
            // A non-zero code or missing data means there is no update, and the method returns
            // without logging.
            if (response.code != 0 || response.data == null) return

            // An update passes the check below only if its versionName differs and its versionCode
            // is not lower. For example, with installed 12/"1.2", a server 12/"1.3" passes, while
            // 11/"1.3" stops.
            val update = response.data
            // 若版本号相同或更低，则不提示更新
            if (update.versionName == currentVersionName || update.versionCode < currentVersionCode) {
                Log.d("AppUpdateChecker", "当前已是最新版本 $currentVersionName")
                return
            }

            // Forced updates ignore the skipped_version preference, so they are shown even after a
            // skip.
            if (!update.forceUpdate) {
                val prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
                val skipped = prefs.getString("skipped_version", null)
                if (skipped == update.versionName) {
                    Log.d("AppUpdateChecker", "用户已跳过版本 ${update.versionName}")
                    return
                }
            }

            // The UI call moves to Main, since checkUpdate may be called from any dispatcher.
            withContext(Dispatchers.Main) {
                TaskDispatcher(1, this@AppUpdateChecker, update).execute()
            }
        } catch (e: Exception) {
            // Any exception, whether from the network or from the package lookup, is only logged,
            // and the caller sees a normal return.
            Log.e("AppUpdateChecker", "检测更新失败", e)
        }
    }

    /**
     * 若此前因缺少安装权限而挂起了更新，且现已获得权限，则继续弹窗并开始下载
     */
    fun resumePendingInstall() {
        val pending = pendingUpdate ?: return
        // 再次校验权限是否已获取
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (context.packageManager.canRequestPackageInstalls()) {
                // Clearing pendingUpdate before showing the dialog means a repeated call cannot
                // start a second download.
                pendingUpdate = null
                DialogHelper.showToast(
                    rootLayout = rootLayout,
                    context = context,
                    message = "权限已获取，开始下载",
                    durationMs = 2000L,
                    type = ToastType.SUCCESS
                )
                showUpdateDialog(pending)
            }
        }
    }

    /**
     * 展示下载弹窗并开始下载
     */
    fun showUpdateDialog(update: AppUpdate) {
        // Cancel stops whatever job updateJob holds when it is pressed; the dialog removes itself.
        val dialogHolder = DialogHelper.showDownloadDialog(rootLayout, context, update.versionName, CancelDownloadAction(this, 0))

        // Each call replaces updateJob without cancelling the previous job.
        updateJob = scope.launch(Dispatchers.IO) {
            apkDownload(update, dialogHolder)
        }
    }

    private suspend fun apkDownload(update: AppUpdate, dialogHolder: ProgressHolder) {
        ApkDownloadCoroutine(this, update, dialogHolder).run()
    }
}
