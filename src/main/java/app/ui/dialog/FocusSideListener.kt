package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import kotlin.jvm.internal.Ref

/**
 * Direction 0 selects index 0 on focus; any other value selects index 1.
 */
class FocusSideListener(
    val indexRef: Ref.IntRef,
    val state: Ref.ObjectRef<LinearLayout?>,
    val context: Context,
    val container: LinearLayout,
    val direction: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (direction) {
            0 -> {
                // Losing focus leaves the index as it is; only gaining focus moves the selection.
                if (hasFocus) {
                    indexRef.element = 0
                    DialogHelper.updateUpdateDialogFocus(state, context, indexRef, container)
                }
            }

            else -> {
                if (hasFocus) {
                    indexRef.element = 1
                    DialogHelper.updateUpdateDialogFocus(state, context, indexRef, container)
                }
            }
        }
    }
}
