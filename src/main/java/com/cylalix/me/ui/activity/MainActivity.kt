/*
 * Hosts the home screen as Compose content inside a FrameLayout, which is also the container for
 * every dialog and toast, so onCreate must set rootLayout before any of them can appear. A tapped
 * desktop entry is routed by its appType to the channel player, the on-demand screen, the
 * short-drama screen, or an external package. An external package that is not installed is
 * downloaded from the entry's URL. On Android 8.0 and later, the unknown-sources install
 * permission is asked for first. The waiting entry is kept in pendingInstallApp, and onResume
 * starts its download once the permission has been granted.
 */
package com.cylalix.me.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.platform.ComposeView
import androidx.media3.common.util.UnstableApi
import app.ui2.BackPressedHandler
import androidx.activity.ComponentActivity
import com.cylalix.me.data.model.DesktopApp
import app.player2.ActivityCallback
import app.player2.InstallPermissionAction
import app.player2.MainContent
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import app.update.ApkDownloader
import app.update.AppUpdateChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * 桌面 Activity
 *
 * 点击桌面应用后根据应用类型执行对应动作：
 * - 1: 启动 PlayerActivity 播放对应频道
 * - 2: 启动 VodComposeActivity 点播
 * - 3: 启动 ShortVideoComposeActivity 短剧
 * - 其他: 尝试打开已安装的 APP，未安装则下载安装
 */
@UnstableApi
class MainActivity : ComponentActivity() {

    /**
     * Set to true by showExitDialog just before the exit dialog is shown.
     */
    var exitRequested = false
    var resumeChecked = false
    var updateCheckStarted = false

    /** 待安装应用（安装权限获取后恢复下载） */
    var pendingInstallApp: DesktopApp? = null

    /** 协程作用域（用于下载） */
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /** 恢复时用于继续待安装更新的检查器 */
    var updateChecker: AppUpdateChecker? = null

    /**
     * 启动桌面应用
     * @param channelId 类型 1 使用的频道 ID，缺省为 1
     */
    fun launchDesktopApp(
        app: DesktopApp, userType: String, expireTime: Long,
        channelId: Int?
    ) {
        // For example, appType 1 with a null channelId opens PlayerActivity on channel 1, while
        // appType 7 is treated as an external package.
        when (app.appType) {
            1 -> { // 直接打开播放器
                val targetChannelId = channelId ?: 1
                val intent = Intent(this@MainActivity, PlayerActivity::class.java).apply {
                    putExtra("channel_id", targetChannelId)
                    putExtra("user_type", userType)
                    putExtra("expire_time", expireTime)
                    // Marks the player launch as coming from this desktop, next to the user type
                    // and expiry passed through unchanged.
                    putExtra("from_desktop", true)
                }
                startActivity(intent)
            }
            2 -> { // 点播
                startActivity(Intent(this@MainActivity, VodComposeActivity::class.java))
            }
            3 -> { // 短剧
                startActivity(Intent(this@MainActivity, ShortVideoComposeActivity::class.java))
            }
            else -> { // 启动已安装APP 或 下载安装
                // An entry with an empty packageName does nothing at all: no launch, no toast and
                // no download.
                if (app.packageName.isNotEmpty()) {
                    // Returns null when the package is not installed or has no launcher activity;
                    // both cases fall through to the download path.
                    val launchIntent = packageManager.getLaunchIntentForPackage(app.packageName)
                    if (launchIntent != null) {
                        startActivity(launchIntent)
                        return
                    }
                    // 未安装 → 检查下载链接
                    val url = app.downloadUrl
                    // The installed check comes first, so the download URL only matters for
                    // packages that cannot be launched.
                    if (url.isNullOrBlank()) {
                        DialogHelper.showToast(rootLayout, this@MainActivity, "应用未安装: ${app.name}", 2000L, ToastType.WARNING)
                        return
                    }
                    // Android 8.0+ 需要未知来源安装权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
                        // This is saved before the dialog so that onResume can start the download
                        // when the user comes back from settings. Cancel clears it.
                        pendingInstallApp = app
                        DialogHelper.showConfirmDialog(
                            rootLayout = rootLayout, context = this@MainActivity,
                            title = "需要安装权限",
                            message = "请允许安装未知来源应用，才能下载安装 ${app.name}",
                            confirmText = "去设置", cancelText = "取消",
                            onConfirm = InstallPermissionAction(0, app, this@MainActivity),
                            onCancel = ActivityCallback(this@MainActivity, 4)
                        )
                    } else {
                        // Reached below Android 8.0, or when the install permission is already
                        // held.
                        startDownload(app)
                    }
                }
            }
        }
    }

    /**
     * 显示退出确认弹窗
     */
    fun showExitDialog() {
        // Both dialog buttons reset the flag to false; 退出 also leaves the app.
        exitRequested = true
        DialogHelper.showConfirmDialog(
            rootLayout = rootLayout,
            context = this@MainActivity,
            title = "退出应用",
            message = "确定要退出应用吗？",
            confirmText = "退出",
            cancelText = "取消",
            onConfirm = ActivityCallback(this@MainActivity, 2),
            onCancel = ActivityCallback(this@MainActivity, 3)
        )
    }

    /**
     * 启动下载
     */
    fun startDownload(app: DesktopApp) {
        // Checked again here because onResume also calls this method with the saved pending entry.
        val url = app.downloadUrl
        if (url.isNullOrBlank()) {
            DialogHelper.showToast(rootLayout, this@MainActivity, "下载链接无效", 2000L, ToastType.ERROR)
            return
        }
        // The dialog is created before the download starts so that the progress, status and error
        // callbacks have a view to update.
        val dialog = DialogHelper.showDownloadDialog(
            rootLayout = rootLayout,
            context = this@MainActivity,
            versionName = app.name,
            onCancel = InstallPermissionAction(1, app, this@MainActivity)
        )
        // Completion only shows a toast; starting the actual install is left to ApkDownloader.
        ApkDownloader.download(
            context = this@MainActivity,
            scope = coroutineScope,
            packageName = app.packageName,
            downloadUrl = url,
            container = rootLayout,
            onProgress = { percent ->
                dialog.setProgress(percent)
            },
            onStatus = { status ->
                dialog.statusText.text = status
            },
            onComplete = {
                DialogHelper.showToast(rootLayout, this@MainActivity, "下载完成，开始安装...", 2000L, ToastType.SUCCESS)
            },
            onError = { msg ->
                dialog.statusText.text = msg
                dialog.setError()
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ---- 创建主 FrameLayout ----
        rootLayout = FrameLayout(this)
        val composeView = ComposeView(this)
        rootLayout.addView(composeView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // ---- setContent ----
        composeView.setContent {
            MainContent(this@MainActivity)
        }

        setContentView(rootLayout)

        // ---- 处理返回键 ----
        onBackPressedDispatcher.addCallback(this, BackPressedHandler(this, 1))
    }

    /**
     * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var rootLayout: FrameLayout

    /**
     * 恢复时：
     * 1. 若有 pendingInstallApp 且安装权限已授予 → 开始下载安装
     * 2. 通知 AppUpdateChecker 恢复待安装的更新
     */
    override fun onResume() {
        super.onResume()
        // 待安装应用权限检查
        val pending = pendingInstallApp
        // Below Android 8.0 a pending entry is left untouched, since launchDesktopApp never saves
        // one there.
        if (pending != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the user returns without granting the permission, the entry stays pending and the
            // check repeats on the next resume.
            if (packageManager.canRequestPackageInstalls()) {
                // Cleared before the download starts so that a later resume cannot start the same
                // download a second time.
                pendingInstallApp = null
                DialogHelper.showToast(rootLayout, this@MainActivity, "权限已获取，开始下载", 2000L, ToastType.SUCCESS)
                startDownload(pending)
            }
        }
        // Runs on every resume, and is skipped while no update checker has been set.
        updateChecker?.resumePendingInstall()
    }
}
