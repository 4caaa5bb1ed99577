/*
 * A no-argument function object whose kind picks the action. Kind 0 checks install permission
 * before showing the update dialog, kind 1 records the version as skipped, and any other value
 * opens the install-permission settings. Kind 0 passes a kind 2 prompt as the dialog's confirm
 * action. Kinds 0 and 2 store the update in owner.pendingUpdate while the user is sent elsewhere.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.edit
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import com.cylalix.me.data.model.AppUpdate

class UpdatePrompt(
  private val owner: AppUpdateChecker,
  private val update: AppUpdate,
  private val kind: Int,
) : () -> Unit {
  override fun invoke() {
    when (kind) {
      0 -> {
        val context = owner.context

        // canRequestPackageInstalls exists from API 26; below that no check is made and the update
        // dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          if (!context.packageManager.canRequestPackageInstalls()) {
            owner.pendingUpdate = update
            DialogHelper.showConfirmDialog(
              owner.rootLayout,
              owner.context,
              "需要安装权限",
              "请允许安装未知来源应用，才能进行应用内更新",
              confirmText = "去设置",
              cancelText = "取消更新",
              onConfirm = UpdatePrompt(owner, update, 2),
              onCancel = CancelDownloadAction(owner, 1)
            )
            return
          }
        }

        owner.showUpdateDialog(update)
      }

      1 -> {
        val versionName = update.versionName
        val prefs = owner.context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
        // This overwrites any earlier skipped version, so only the latest choice is kept.
        prefs.edit { putString("skipped_version", versionName) }
      }

      else -> {
        val context = owner.context

        try {
          val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            data = Uri.parse("package:${context.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          }
          context.startActivity(intent)

          owner.pendingUpdate = update
          DialogHelper.showToast(owner.rootLayout, context, "请允许安装权限后返回", 3000L, ToastType.INFO)

        } catch (e: Exception) {
          // When the per-app settings screen cannot be started, the general settings screen is
          // tried instead. If that also fails, pendingUpdate is set to null and an error toast is
          // shown.
          try {
            val intent = Intent(Settings.ACTION_SETTINGS).apply {
              addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

            owner.pendingUpdate = update
            DialogHelper.showToast(owner.rootLayout, context, "请在安全设置中允许安装未知应用", 3000L, ToastType.WARNING)

          } catch (e2: Exception) {
            owner.pendingUpdate = null
            DialogHelper.showToast(owner.rootLayout, context, "无法打开设置，请手动在设置中允许安装权限", 4000L, ToastType.ERROR)
          }
        }
      }
    }
  }
}
