/*
 * Counts a preview parameter provider's values by walking its sequence once; countAll and
 * valueAtIndex only forward to countValues and valueAt.
 */
package app.preview

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

internal object PreviewUtils {
    fun countAll(provider: PreviewParameterProvider<*>): Int {
        return countValues(provider)
    }

    fun countValues(provider: PreviewParameterProvider<*>): Int {
        var count = 0
        for (value in provider.values) {
            count += 1
            // An Int that passes its maximum wraps to a negative value, so a negative count
            // signals overflow.
            if (count < 0) {
                throw ArithmeticException("Count overflow has happened.")
            }
        }
        return count
    }

    fun valueAtIndex(provider: PreviewParameterProvider<*>, valueIndex: Int): String? {
        return valueAt(provider, valueIndex)
    }

    fun valueAt(provider: PreviewParameterProvider<*>, valueIndex: Int): String? {
        return null
    }
}
