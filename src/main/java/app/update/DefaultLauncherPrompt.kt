/*
 * Prompts the user once to make this app the system home screen. It resolves the current home
 * activity and stops if it is this package or if the stored prompted flag is set. Otherwise it
 * sets the flag, shows a toast, and opens the first settings screen that starts.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.widget.FrameLayout
import androidx.core.content.edit
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType

object DefaultLauncherPrompt {

    fun promptSetDefaultLauncher(context: Context, rootLayout: FrameLayout) {
        val homeIntent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) }
        val resolve = context.packageManager.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY)
        // If no activity resolves, the package is null and never matches, so the prompt continues.
        val currentHomePkg = resolve?.activityInfo?.packageName
        if (currentHomePkg == context.packageName) return
        val prefs = context.getSharedPreferences("desktop_setup", Context.MODE_PRIVATE)
        if (prefs.getBoolean("prompted_default_launcher", false)) return
        // The flag is saved before any UI, so the prompt happens at most once, even if no settings
        // screen opens.
        prefs.edit { putBoolean("prompted_default_launcher", true) }
        DialogHelper.showToast(
            rootLayout = rootLayout,
            context = context,
            message = "请将本应用设置为系统桌面（默认主页）",
            durationMs = 3500L,
            type = ToastType.INFO
        )

        // The intents run from most specific to the general settings screen; the default-apps page
        // needs API 24 or later.
        val intents = buildList {
            add(Intent(Settings.ACTION_HOME_SETTINGS))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                add(Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS))
            }
            add(Intent(Settings.ACTION_SETTINGS))
        }
        // 依次尝试打开设置页面，成功打开一个即返回
        val iterator = intents.iterator()
        while (iterator.hasNext()) {
            val intent = iterator.next()
            // NEW_TASK is needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // A failed start moves to the next intent; if all of them fail, the method ends
                // silently.
                context.startActivity(intent)
                return
            } catch (_: Exception) {
            }
        }
    }
}
