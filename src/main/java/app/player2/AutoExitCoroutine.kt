/*
 * Decides on each run whether the main screen counts as resumable, then acts only when it is not
 * paused, is playable and the expiry is still in the future. In that case it schedules a one-time
 * delayed update check. For stage 1 or 2 it starts a desktop config load if one is needed; for
 * stage 0 it opens the player screen and closes this one. Any other stage value does nothing
 * further.
 */
package app.player2

import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.PlayerActivity
import app.player.DesktopConfigViewModel
import app.player.loadDesktopConfig
import app.update.AppUpdateChecker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** MainActivity 的 LaunchedEffect：会员有效时启动一次更新检查，并按阶段预加载推广或直接进入播放页。 */
internal class AutoExitCoroutine(
    private val activity: MainActivity, private val viewModel: DesktopConfigViewModel,

    private val stage: Int, private val isPlayable: Boolean,
    private val expireTime: Long,
    private val isPaused: Boolean, private val channelId: Int?,
    private val userType: String

) {
    suspend operator fun invoke() {
        val s = stage
        val v = isPlayable
        val e = expireTime
        // isPaused is not part of this flag, so a paused screen can still get true; a positive
        // stage is required, so stage 0 with a valid expiry gives false.
        activity.resumeChecked = v && e > System.currentTimeMillis() && s > 0
        if (!isPaused && isPlayable && expireTime > System.currentTimeMillis()) {
            // updateCheckStarted is set here and never cleared here, so the update check is scheduled
            // at most once while it stays true.
            if (!activity.updateCheckStarted) {
                activity.updateCheckStarted = true
                // The checker is created once and reused on later runs, tied to the activity's
                // root layout and coroutine scope.
                if (activity.updateChecker == null) {
                    val rl = activity.rootLayout
                    val sc = activity.coroutineScope
                    activity.updateChecker = AppUpdateChecker(activity, rl, sc)
                }
                activity.updateChecker?.let { c ->
                    c.scope.launch {
                        delay(3000L)
                        c.checkUpdate()
                    }
                }
            }
            val type = stage
            when {
                type == 1 || type == 2 -> {
                    val s2 = stage
                    // A load starts only when no load job is active and there is either no config
                    // yet or the last load left an error, so a config already loaded without error
                    // is not fetched again.
                    if (!(viewModel.loadJob?.isActive ?: false) && (viewModel.config.value == null || viewModel.error.value != null)) {
                        viewModel.loadJob = viewModel.viewModelScope.launch {
                            viewModel.loadDesktopConfig(s2)
                        }
                    }
                }

                type == 0 -> {
                    // 阶段 0：直接进入播放页并关闭当前页
                    val cid = channelId ?: 1
                    val ut = userType
                    val et = expireTime
                    val ctx = activity
                    val intent = Intent(ctx, PlayerActivity::class.java).apply {
                        putExtra("channel_id", cid); putExtra("user_type", ut)
                        putExtra("expire_time", et); putExtra("from_desktop", false)
                    }
                    // The activity finishes right after starting the player.
                    ctx.startActivity(intent); activity.finish()
                }
            }
        }
    }
}
