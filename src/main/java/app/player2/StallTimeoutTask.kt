/*
 * Clears restarting only when positionState is unchanged after a 900 ms delay; any movement in
 * that window leaves restarting as it was. Both kind values lead to the same write, and cancelling
 * the coroutine during the delay skips the check.
 */
package app.player2

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * 停滞检测协程体。
 *
 * 记下当前位置后等待 900ms;若位置仍未变化,视为停滞,
 * 将 restarting 置为 false。
 */
class StallTimeoutTask(
    private val kind: Int,
    private val positionState: MutableLongState,
    private val restarting: MutableState<Boolean>,
) {
    suspend fun run(): Unit {
        val positionAtStall = positionState.longValue
        delay(900L)
        if (positionState.longValue == positionAtStall) {
            if (kind == 0) {
                restarting.value = false
            } else {
                restarting.value = false
            }
        }
        return Unit
    }
}
