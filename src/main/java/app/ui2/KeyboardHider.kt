/*
 * When its lifecycle owner is destroyed, detaches the input method manager from a served view that
 * is no longer attached to a window. It reaches the manager's lock and served view through a
 * lazily created UpdateContext helper.
 */
package app.ui2

import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.compose.thunks.ProviderThunk

class KeyboardHider(
    val context: ViewMode
) : LifecycleEventObserver {
    companion object {
        @JvmField
        val helperLazy = lazy(ProviderThunk<Any>(16))
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            val imm = context.getSystemService("input_method") as InputMethodManager
            val updateContext = helperLazy.value as UpdateContext
            val monitor = updateContext.lockOf(imm)
            if (monitor != null) {
                // The check and clear run under the manager's own lock; if no lock is found,
                // nothing is done.
                val cleared = synchronized(monitor) {
                    // Nothing to do when no view is served or it is still attached
                    val servedView = updateContext.servedViewOf(imm) ?: return
                    if (servedView.isAttachedToWindow()) return
                    updateContext.clearServedView(imm)
                }
                if (cleared) {
                    imm.isActive()
                }
            }
        }
    }
}
