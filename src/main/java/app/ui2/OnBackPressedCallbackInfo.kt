/*
 * Pairs an optional lifecycle owner with a callback as a value object, equal when both callback
 * and owner are equal.
 */
package app.ui2

import androidx.lifecycle.LifecycleOwner

internal class OnBackPressedCallbackInfo(
    val owner: LifecycleOwner?,
    val callback: CardContentLambda
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnBackPressedCallbackInfo) return false
        if (callback != other.callback) return false
        if (owner != other.owner) return false
        return true
    }

    override fun hashCode(): Int {
        // A null owner adds 0, which keeps hashCode consistent with equals for two entries without
        // an owner.
        return callback.hashCode() * 31 + (owner?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "OnBackPressedCallbackInfo(callback=$callback, owner=$owner)"
    }
}
