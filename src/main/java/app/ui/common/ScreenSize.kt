/*
 * Wraps a SizeSpec as an ErrorAction whose equals and hashCode depend only on that size.
 */
package app.ui.common

import model.SizeSpec

class ScreenSize(size: SizeSpec) : ErrorAction() {
    val size: SizeSpec

    init {
        this.size = size
    }

    override fun equals(other: Any?): Boolean {
        return other is ScreenSize && other.size == this.size
    }

    override fun hashCode(): Int {
        return size.hashCode()
    }
}
