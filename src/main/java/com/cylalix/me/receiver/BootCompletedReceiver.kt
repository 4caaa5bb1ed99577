/*
 * Starts MainActivity when the device finishes booting. Any other action, or a null intent, is
 * ignored. A receiver context has no task of its own, so the activity is launched into a new task.
 */
package com.cylalix.me.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cylalix.me.ui.activity.MainActivity

/**
 * 开机自启接收器
 *
 * 系统发出 android.intent.action.BOOT_COMPLETED 时由框架唤起，立刻拉起 MainActivity。
 */
class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        val start = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        }
        context.startActivity(start)
    }
}
