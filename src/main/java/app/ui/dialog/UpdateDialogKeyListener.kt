/*
 * Handles remote keys for a two-button update dialog. The selected button is kept in the shared
 * indexRef, 0 for the first and 1 for the second. Enter or centre dismisses the dialog, passing
 * true only when the index is 1. Left moves to 0 and back dismisses with false, but only when not
 * locked. Right always moves to 1. Only key-down events are consumed; key-up and other keys pass
 * through.
 */
package app.ui.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import app.update.UpdatePrompt

import kotlin.jvm.internal.Ref

class UpdateDialogKeyListener(
    val locked: Boolean,
    val indexRef: Ref.IntRef,
    val firstButtonRef: Ref.ObjectRef<LinearLayout?>,
    val context: Context,
    val secondButton: LinearLayout,
    val rootLayout: FrameLayout,
    val onConfirm: UpdatePrompt,
    val onCancel: UpdatePrompt
) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val index = indexRef.element
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // The index is read before the switch, so the result follows the selection at
                    // the time of the press.
                    DialogHelper.dismissUpdateDialog(rootLayout, onConfirm, onCancel, index == 1)
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!locked) {
                        indexRef.element = 0
                        DialogHelper.updateUpdateDialogFocus(firstButtonRef, context, indexRef, secondButton)
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Right works even when locked, so a locked dialog can still reach index 1,
                    // the one Enter dismisses with true.
                    indexRef.element = 1
                    DialogHelper.updateUpdateDialogFocus(firstButtonRef, context, indexRef, secondButton)
                }

                KeyEvent.KEYCODE_BACK -> {
                    if (!locked) {
                        DialogHelper.dismissUpdateDialog(rootLayout, onConfirm, onCancel, false)
                    }
                }

                else -> return false
            }
            return true
        }
        return false
    }
}
