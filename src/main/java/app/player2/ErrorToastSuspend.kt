package app.player2

import androidx.compose.runtime.MutableState
import com.cylalix.me.ui.activity.VodPlayerComposeActivity
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType

suspend fun showPlaybackError(
    activity: VodPlayerComposeActivity,
    error: MutableState<String?>,
    playbackUrl: MutableState<String>,
    lastPlayedEpisodeId: MutableState<String>,
    episodeId: MutableState<String>,
    episodeTitle: MutableState<String>
) {
    // With no error set, nothing is shown and no state changes.
    val message = error.value ?: return
    DialogHelper.showToast(activity.rootLayout, activity, message, 3000L, ToastType.ERROR)
    // Without a playbackUrl the activity closes after the toast. Otherwise the episode switches, and
    // clearing the error stops the same message from being shown again.
    if (playbackUrl.value.isBlank()) {
        activity.finish()
        return
    }
    episodeId.value = lastPlayedEpisodeId.value
    episodeTitle.value = activity.playTitle
    error.value = null
}
