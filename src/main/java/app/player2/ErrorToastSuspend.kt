package app.player2

import androidx.compose.runtime.MutableState
import com.cylalix.me.ui.activity.VodPlayerComposeActivity
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType

suspend fun showPlaybackError(
    activity: VodPlayerComposeActivity,
    error: MutableState<String?>,
    fallback: MutableState<String>,
    fallbackSource: MutableState<String>,
    source: MutableState<String>,
    title: MutableState<String>
) {
    // With no error set, nothing is shown and no state changes.
    val message = error.value ?: return
    DialogHelper.showToast(activity.rootLayout, activity, message, 3000L, ToastType.ERROR)
    // Without a fallback the activity closes after the toast. Otherwise the source switches, and
    // clearing the error stops the same message from being shown again.
    if (fallback.value.isBlank()) {
        activity.finish()
        return
    }
    source.value = fallbackSource.value
    title.value = activity.playTitle
    error.value = null
}
