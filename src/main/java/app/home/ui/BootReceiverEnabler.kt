/*
 * Switches the boot-completed receiver component on at runtime, then passes the context and layout
 * to the default-launcher prompt.
 */
package app.home.ui

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.widget.FrameLayout
import app.update.DefaultLauncherPrompt
import com.cylalix.me.receiver.BootCompletedReceiver

internal class BootReceiverEnabler(
    private val context: Context,
    private val layout: FrameLayout,
    private val variant: Int) {

    fun enable() {
        // DONT_KILL_APP keeps the running process alive while the component state changes, and the
        // new state stays in force after restarts.
        context.packageManager.setComponentEnabledSetting(
            ComponentName(context, BootCompletedReceiver::class.java),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP,
        )
        DefaultLauncherPrompt.promptSetDefaultLauncher(context, layout)
    }
}
