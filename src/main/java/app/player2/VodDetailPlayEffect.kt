/*
 * Turns a play error and a play request into one-shot UI actions. An error shows a three-second
 * error toast and resets vm.playError. A request starts VodPlayerComposeActivity and resets
 * vm.pendingPlayRequest so it is not handled twice.
 */
package app.player2

import android.content.Intent
import app.player.PlayRequest
import app.player.VodDetailViewModel
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import com.cylalix.me.ui.activity.VodDetailComposeActivity
import com.cylalix.me.ui.activity.VodPlayerComposeActivity

/**
 * 播放请求/错误 的副作用处理
 */
fun vodDetailPlayEffect(
    activity: VodDetailComposeActivity,
    vm: VodDetailViewModel,
    playRequest: PlayRequest?,
    playRequestError: String?,
) {
    // The two checks are independent, so one call can show an error and still launch a request.
    if (playRequestError != null) {
        DialogHelper.showToast(activity.rootLayout, activity, playRequestError, 
            durationMs = 3000L, type = ToastType.ERROR)
        vm.playError.value = null
    }
    
    if (playRequest != null) {
        // The request's play id, title and vod id go to the player as extras under these string
        // keys.
        val intent = Intent(activity, VodPlayerComposeActivity::class.java).apply {
            putExtra("play_id", playRequest.playId)
            putExtra("play_title", playRequest.title)
            putExtra("vod_id", playRequest.vodId)
        }
        activity.startActivity(intent)
        // 清除已处理的播放请求
        vm.pendingPlayRequest.value = null
    }
}
