/*
 * Wraps left/right D-pad movement across rows of an episode grid. It reads each cell's recorded
 * position from offsets and treats cells whose y is within 6dp as one visual row. Only when the
 * current episode sits at the row's right or left edge does it pick the nearest lower or upper row
 * and target that row's leftmost or rightmost cell. It then requests focus and bring-into-view on
 * the target's requesters.
 */
package app.vod.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.cylalix.me.data.model.VodEpisode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class EpisodeKeyHandler(
    private val offsets: SnapshotStateMap<String, Offset>,
    private val episode: VodEpisode,
    private val density: Density,
    private val focusRequesters: SnapshotStateMap<String, FocusRequester>,
    private val bringRequesters: SnapshotStateMap<String, BringIntoViewRequester>,
    private val scope: CoroutineScope,
    private val kind: Int,
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Key-up and repeat actions other than ACTION_DOWN return false so they are not consumed.
        if (keyEvent.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false

        val keyCode = keyEvent.nativeKeyEvent.keyCode
        if (keyCode != android.view.KeyEvent.KEYCODE_DPAD_RIGHT &&
            keyCode != android.view.KeyEvent.KEYCODE_DPAD_LEFT
        ) return false

        val id = episode.id
        // An episode with no recorded position falls back to default key handling.
        val currentOffset = offsets[id] ?: return false
        // At density 2.0 this is 12px, so cells at y 100 and 110 count as one row.
        val toleranceY = with(density) { 6.dp.toPx() }
        val toleranceX = with(density) { 6.dp.toPx() }

        // same visual row (y 근접)
        val sameRow = offsets.filterValues { abs(it.y - currentOffset.y) <= toleranceY }
        val rowRight = sameRow.values.maxOfOrNull { it.x } ?: return false

        val atEdge = when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> abs(currentOffset.x - rowRight) <= toleranceX
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> abs(currentOffset.x - (sameRow.values.minOfOrNull { it.x }
                ?: return false)) <= toleranceX
            else -> false
        }
        // Away from the edge, returning false leaves movement within the row to default handling.
        if (!atEdge) return false

        // 다음 행 후보 (오른쪽이면 현재 행보다 아래, 왼쪽이면 위; y ± tolerance 밖)
        val nextRowCandidates = offsets.filterValues { offset ->
            when (keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> offset.y > currentOffset.y + toleranceY
                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> offset.y < currentOffset.y - toleranceY
                else -> false
            }
        }
        // At the edge with no row beyond it, the key is consumed but no focus change is requested.
        if (nextRowCandidates.isEmpty()) return true

        val nextY = when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> nextRowCandidates.values.minOf { it.y }
            else -> nextRowCandidates.values.maxOf { it.y }
        }
        // 가장 가까운 행만 남기고, 그 행의 첫 열(오른쪽) 또는 마지막 열(왼쪽)을 타겟으로
        val nextRow = nextRowCandidates.filterValues { abs(it.y - nextY) <= toleranceY }

        // Right wraps to the first column of the next row, and left wraps to the last column of
        // the previous row.
        val target = when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> nextRow.entries.minByOrNull { it.value.x }
            else -> nextRow.entries.maxByOrNull { it.value.x }
        } ?: return false
        val targetId = target.key

        val targetFocusRequester = focusRequesters[targetId] ?: return false
        val targetBring = bringRequesters[targetId]

        // Both calls run in the scope because bringIntoView suspends; any exception is discarded,
        // and the key is already reported as handled.
        scope.launch {
            try {
                targetFocusRequester.requestFocus()
                targetBring?.bringIntoView()
            } catch (_: Exception) {
            }
        }
        return true
    }
}
