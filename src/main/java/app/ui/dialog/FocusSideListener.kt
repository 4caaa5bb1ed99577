package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import kotlin.jvm.internal.c0_2
import kotlin.jvm.internal.e0

/**
 * Direction 0 selects index 0 on focus; any other value selects index 1.
 */
class FocusSideListener(
    val indexRef: c0_2,
    val state: e0,
    val context: Context,
    val container: LinearLayout,
    val direction: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (direction) {
            0 -> {
                // Losing focus leaves the index as it is; only gaining focus moves the selection.
                if (hasFocus) {
                    indexRef.b = 0
                    DialogHelper.refreshFocusState(state, context, indexRef, container)
                }
            }

            else -> {
                if (hasFocus) {
                    indexRef.b = 1
                    DialogHelper.refreshFocusState(state, context, indexRef, container)
                }
            }
        }
    }
}
