/*
 * Pointer input for an episode entry with no index. A press goes to PressFocusHandler along with
 * the scope, the focus requester and the bring-into-view requester. A completed tap passes episode
 * to onTap through episodeTapAction. Unlike GridTapHandler, it passes no next requester and gives
 * 1 rather than 0 to episodeTapAction.
 */
package app.vod.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.cylalix.me.data.model.VodEpisode
import kotlinx.coroutines.CoroutineScope

class VodEpisodeTapHandler(
    private val coroutineScope: CoroutineScope,
    private val focusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val onTap: (VodEpisode) -> Unit,
    private val episode: VodEpisode
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = PressFocusHandler(
                coroutineScope = coroutineScope,
                focusRequester = focusRequester,
                bringIntoViewRequester = bringIntoViewRequester
            ),
            onTap = episodeTapAction(onTap, episode, 1)
        )
    }
}
