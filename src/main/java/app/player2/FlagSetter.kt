/*
 * Sets the shared BooleanRef to true on every invocation.
 */
package app.player2

import kotlin.jvm.internal.Ref

class FlagSetter(
    private val flag: Ref.BooleanRef,
    private val kind: Int
) : Function0<Unit> {
    override fun invoke() {
        flag.element = true
    }
}
