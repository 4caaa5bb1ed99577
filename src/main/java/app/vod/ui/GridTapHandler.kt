/*
 * Pointer input for an episode cell. A press starts focus and scroll handling for this index
 * through PressGestureCoroutine, and a completed tap passes episode to onSelect via
 * episodeTapAction. detectTapGestures keeps handling one gesture after another until the pointer
 * scope is cancelled.
 */
package app.vod.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.cylalix.me.data.model.VodEpisode
import kotlinx.coroutines.CoroutineScope

class GridTapHandler(
    private val scope: CoroutineScope,
    private val index: Int,
    private val focusRequester: FocusRequester,
    private val nextFocusRequester: FocusRequester,
    private val bringIntoViewRequester: BringIntoViewRequester,
    private val onSelect: (VodEpisode) -> Unit,
    private val episode: VodEpisode
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onPress = PressGestureCoroutine(
                scope = scope,
                index = index,
                focusRequester = focusRequester,
                nextFocusRequester = nextFocusRequester,
                bringIntoViewRequester = bringIntoViewRequester
            ),
            onTap = episodeTapAction(onSelect, episode, 0)
        )
    }
}
