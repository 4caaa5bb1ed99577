/*
 * Resets captured drag state by zeroing both drag offsets and clearing the handled and locked
 * flags. It writes through Ref holders, so a lambda sharing those refs sees the reset. Both id
 * branches do the same thing.
 */
package app.player2

import kotlin.jvm.internal.Ref

class ResetStateFunction(
    private val dragX: Ref.FloatRef,
    private val dragY: Ref.FloatRef,
    private val handled: Ref.BooleanRef,
    private val locked: Ref.BooleanRef,
    private val id: Int
) : () -> Unit {

    override fun invoke() {
        when (id) {
            0 -> {
                dragX.element = 0.0f
                dragY.element = 0.0f
                handled.element = false
                locked.element = false
            }
            else -> {
                dragX.element = 0.0f
                dragY.element = 0.0f
                handled.element = false
                locked.element = false
            }
        }
    }
}
