package app.player2

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * 停滞检测协程体。
 *
 * 记下当前位置后等待 900ms;若位置仍未变化,视为停滞,
 * 将状态置为 false(kind 0 经 ShortVideoComposables.setFlagStateC,其他直接赋值)。
 */
class StallTimeoutTask(
    private val kind: Int,
    private val positionState: MutableLongState,
    private val playingState: MutableState<Boolean>,
) {
    suspend fun run(): Unit {
        val positionAtStall = positionState.longValue
        delay(900L)
        // A position unchanged after 900 ms counts as a stall. Any movement during the wait, even
        // backwards, leaves the state untouched.
        if (positionState.longValue == positionAtStall) {
            if (kind == 0) {
                playingState.value = false
            } else {
                playingState.value = false
            }
        }
        return Unit
    }
}
