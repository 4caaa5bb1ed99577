/*
 * Runs one suspend job for the player screen, picked by caseIndex: timed panel hides, a delayed
 * channel switch, a stream start and a line fallback after waits, repository fetches, and a
 * sign-out that reopens the main screen in a fresh task. Each branch returns what its last call
 * returns, with Unit for the plain ones.
 */
package app.player2

import android.content.Intent
import android.view.View
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.delay

// Delayed and repository jobs started by PlayerActivity; caseIndex selects the job.
class PlayerActivityCoroutine(private val caseIndex: Int, private val activity: PlayerActivity) {

    suspend fun run(): Any = when (caseIndex) {
        0 -> {
            delay(1200L)
            // Typed digits that fail to parse, or no digits at all, give channel 0.
            val number = activity.numberInput.toString().toIntOrNull() ?: 0
            activity.switchToChannelNumber(number)
        }
        1 -> {
            delay(2000L)
            var url = activity.currentStreamUrl
            // With no current URL the first listed stream is tried; with no streams at all nothing
            // plays.
            if (url == null) {
                url = activity.streamUrls.firstOrNull()
            }
            if (url != null) {
                activity.playUrl(url, true)
            }
            Unit
        }
        2 -> {
            activity.repository.fetchCategories()
        }
        3 -> {
            activity.repository.fetchAllChannels()
        }
        4 -> {
            activity.repository.authStore.clearSession()
            activity.startActivity(Intent(activity, MainActivity::class.java).apply {
                // Clearing the task removes the player from the back stack before finish runs.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            activity.finish()
        }
        5 -> {
            delay(10000L)
            // After 10 s without playbackReady, streamIndex moves forward one; once past the last
            // stream the error is shown instead.
            if (!activity.playbackReady) {
                // Fall back to the next stream line
                val next = activity.streamUrls.getOrNull(++activity.streamIndex)
                if (next == null) {
                    activity.showError("所有线路均无法播放")
                } else {
                    activity.playUrl(next, false)
                }
            }
            Unit
        }
        6 -> {
            activity.repository.fetchPrograms()
        }
        7 -> {
            delay(15000L)
            activity.hideChannelPanel()
        }
        8 -> {
            delay(5000L)
            activity.channelInfoView.visibility = View.GONE
            Unit
        }
        9 -> {
            delay(15000L)
            activity.hideChannelPanel()
        }
        else -> {
            delay(5000L)
            activity.hideUserInfo()
        }
    }
}
