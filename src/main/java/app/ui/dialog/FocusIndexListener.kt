/*
 * Keeps a two-button selection index in step with focus: on gaining focus the listener writes its
 * fixed position into the IntRef, which any holder of the same box then sees, and has
 * DialogHelper.updateButtonFocus restyle both buttons.
 */
package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import kotlin.jvm.internal.Ref

/**
 * buttonIndex 0 selects index 0 when focused; any other value selects 1. Losing focus changes
 * nothing.
 */
class FocusIndexListener(
    val indexRef: Ref.IntRef,
    val cancelButton: LinearLayout,
    val context: Context,
    val confirmButton: LinearLayout,
    val buttonIndex: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (buttonIndex) {
            0 -> {
                if (hasFocus) {
                    indexRef.element = 0
                    // Runs after the write, since the helper is handed indexRef and reads the new
                    // value from it.
                    DialogHelper.updateButtonFocus(cancelButton, context, indexRef, confirmButton)
                }
            }

            else -> {
                if (hasFocus) {
                    indexRef.element = 1
                    DialogHelper.updateButtonFocus(cancelButton, context, indexRef, confirmButton)
                }
            }
        }
    }
}
