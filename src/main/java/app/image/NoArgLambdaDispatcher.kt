/*
 * Runs receiver by kind: 0 calls it for its result, 1 and 2 report whether a non-null receiver was
 * called, other kinds pass it to d3.b_2.
 */
package app.image

class NoArgLambdaDispatcher(
    val receiver: Any?,
    val kind: Int,
) : () -> Any? {
    override operator fun invoke(): Any? {
        return when (kind) {
            0 -> (receiver as () -> Any?).invoke()
            1 -> (receiver as (() -> Any?)?)?.let { it(); true } ?: false
            2 -> (receiver as (() -> Any?)?)?.let { it(); true } ?: false
            else -> {
                val owner = receiver as d3.c_2
                d3.b_2(owner, 0)
            }
        }
    }
}
