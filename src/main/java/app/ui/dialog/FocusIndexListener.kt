package app.ui.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import kotlin.jvm.internal.Ref

/**
 * Direction 0 selects index 0 when focused; any other value selects 1. Losing focus changes
 * nothing.
 */
class FocusIndexListener(
    val indexRef: Ref.IntRef,
    val leftContainer: LinearLayout,
    val context: Context,
    val rightContainer: LinearLayout,
    val direction: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (direction) {
            0 -> {
                if (hasFocus) {
                    indexRef.element = 0
                    DialogHelper.updateButtonFocus(leftContainer, context, indexRef, rightContainer)
                }
            }

            else -> {
                if (hasFocus) {
                    indexRef.element = 1
                    DialogHelper.updateButtonFocus(leftContainer, context, indexRef, rightContainer)
                }
            }
        }
    }
}
