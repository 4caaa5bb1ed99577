/*
 * Mirrors focus into a two-position selection for a dialog whose first button lives in an
 * ObjectRef: gaining focus stores 0 or 1 in the shared IntRef, then
 * DialogHelper.updateUpdateDialogFocus restyles from that index.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import kotlin.jvm.internal.Ref

/**
 * buttonIndex 0 selects index 0 on focus; any other value selects index 1.
 */
class FocusSideListener(
    val indexRef: Ref.IntRef,
    val firstButtonRef: Ref.ObjectRef<LinearLayout?>,
    val context: Context,
    val secondButton: LinearLayout,
    val buttonIndex: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (buttonIndex) {
            0 -> {
                if (hasFocus) {
                    indexRef.element = 0
                    // The ref itself is passed, so the helper sees whichever button, possibly
                    // null, the ref holds at focus time, not at construction.
                    DialogHelper.updateUpdateDialogFocus(firstButtonRef, context, indexRef, secondButton)
                }
            }

            else -> {
                if (hasFocus) {
                    indexRef.element = 1
                    DialogHelper.updateUpdateDialogFocus(firstButtonRef, context, indexRef, secondButton)
                }
            }
        }
    }
}
