package app.player2

import kotlin.jvm.internal.Ref

class ResetStateFunction(
    private val state1: Ref.FloatRef,
    private val state2: Ref.FloatRef,
    private val state3: Ref.BooleanRef,
    private val state4: Ref.BooleanRef,
    private val id: Int
) : () -> Unit {

    /**
     * Every id resets all four refs to zero and false.
     */
    override fun invoke() {
        when (id) {
            0 -> {
                state1.element = 0.0f
                state2.element = 0.0f
                state3.element = false
                state4.element = false
            }
            else -> {
                state1.element = 0.0f
                state2.element = 0.0f
                state3.element = false
                state4.element = false
            }
        }
    }
}
