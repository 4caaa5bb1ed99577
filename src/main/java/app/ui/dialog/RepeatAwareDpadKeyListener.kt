/*
 * Drives a two-button confirm dialog from keys: left and right set the shared IntRef to 0 or 1 and
 * restyle the buttons, while center or Enter and Back dismiss it through
 * DialogHelper.dismissConfirmDialog. Only a first key-down acts.
 */
package app.ui.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import kotlin.jvm.internal.Ref

class RepeatAwareDpadKeyListener(
    val indexRef: Ref.IntRef,
    val cancelButton: LinearLayout,
    val context: Context,
    val confirmButton: LinearLayout,
    val rootLayout: FrameLayout,
    val onConfirm: () -> Unit,
    val onCancel: () -> Unit
) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Key-up events are left unconsumed; repeats are consumed without acting, so holding Enter
        // cannot call dismiss more than once.
        if (event.action == KeyEvent.ACTION_DOWN) {
            // Discard repeat events.
            if (event.repeatCount > 0) return true
            val index = indexRef.element
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // Example: after DPAD_RIGHT the index is 1, so the flag is true; index 0, or
                    // any other value, gives false, the same flag Back passes.
                    DialogHelper.dismissConfirmDialog(
                        rootLayout,
                        onConfirm,
                        onCancel,
                        index == 1
                    )
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    indexRef.element = 0
                    DialogHelper.updateButtonFocus(cancelButton, context, indexRef, confirmButton)
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    indexRef.element = 1
                    DialogHelper.updateButtonFocus(cancelButton, context, indexRef, confirmButton)
                }

                KeyEvent.KEYCODE_BACK -> {
                    DialogHelper.dismissConfirmDialog(rootLayout, onConfirm, onCancel, false)
                }

                else -> return false
            }
            // Reached only by the four handled keys; any other key returned false so the view can
            // still process it.
            return true
        }
        return false
    }
}
