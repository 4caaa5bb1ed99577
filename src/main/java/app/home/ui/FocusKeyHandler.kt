/*
 * Handles either an app-entry tap or a key event, chosen by kind, reading the same seven
 * constructor slots as different values for each kind. Kind 0 casts them to the view mode, icon,
 * callbacks and app strings and returns Unit. Other kinds read a KeyEvent, act only on key-down
 * and return true when they consume it: kind 1 handles back, the rest map D-pad and enter keys to
 * focus moves or a confirm action.
 */
package app.home.ui

import android.graphics.drawable.Drawable
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import app.compose.functions.Function1
import app.compose.functions.Function3
import app.compose.functions.Supplier0
import app.player2.FocusRequestCoroutine
import app.vod.ui.ScrollToTopFocusCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FocusKeyHandler(
    val backgroundVideoUrlState: Any?,
    val coroutineScope: Any?,
    val logoFocusRequester: Any?,
    val imageFocusRequester: Any?,
    val searchFocusRequester: Any?,
    val appList: Any?,
    val kind: Int
) : Function1<Any, Any> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(input: Any): Any {
        if (kind == 0) {
            // Tap on an app entry: the fields hold the view mode, the icon, the two callbacks and the app's strings
            val packageName = imageFocusRequester as String?
            when ((backgroundVideoUrlState as ViewMode).ordinal) {
                0 -> {
                    // Mode 0 hands the package name, the label and the icon as a string from
                    // drawableToDataUri to the selection callback; a null callback skips the call
                    // and its arguments.
                    val iconBase64 = drawableToDataUri(coroutineScope as Drawable)
                    (logoFocusRequester as Function3<String, String?, String, Unit>?)
                        ?.invoke(packageName!!, searchFocusRequester as String?, iconBase64)
                }
                // packageName!! is evaluated only when the launch callback is non-null, and throws
                // then if the name slot was null.
                1 -> (appList as Function1<String, Unit>?)?.invoke(packageName!!)
                else -> throw NoWhenBranchMatchedException()
            }
            return Unit
        }
        val nativeEvent = (input as KeyEvent).nativeKeyEvent
        // Only action 0, key-down, is handled; any other action returns false and leaves the event
        // unconsumed.
        if (nativeEvent.action != 0) return false
        val keyCode = nativeEvent.keyCode
        if (kind == 1) {
            // 4 = KEYCODE_BACK
            if (keyCode != 4) return false
            // With an empty list or the int state at 0, focus moves at once; otherwise a
            // ScrollToTopFocusCoroutine is launched on the grid state in the given scope.
            if ((backgroundVideoUrlState as List<*>).isEmpty() || (searchFocusRequester as MutableIntState).intValue == 0) {
                // The logo requester wins when present; a null one falls back to the image
                // requester.
                val target = (logoFocusRequester as FocusRequester?) ?: (imageFocusRequester as FocusRequester)
                target.requestFocus()
            } else {
                (coroutineScope as CoroutineScope).launch(
                    block = ScrollToTopFocusCoroutine(appList as LazyGridState, imageFocusRequester as FocusRequester, null, 0)
                )
            }
            // Back is consumed in kind 1 whichever branch ran.
            return true
        }
        // D-pad: 19 up, 20 down, 21 left, 22 right, 23 center; 66 = enter
        when (keyCode) {
            19 -> {
                val target = (logoFocusRequester as FocusRequester?) ?: (imageFocusRequester as FocusRequester)
                target.requestFocus()
            }
            20 -> (imageFocusRequester as FocusRequester).requestFocus()
            // Enter and D-pad center run the confirm supplier synchronously first, then launch
            // FocusRequestCoroutine on the requester held in the last slot.
            66, 23 -> {
                (backgroundVideoUrlState as Supplier0).invoke()
                (coroutineScope as CoroutineScope).launch(
                    block = FocusRequestCoroutine(appList as FocusRequester, null, 7)
                )
            }
            // left is consumed without moving focus
            21 -> {}
            22 -> (searchFocusRequester as FocusRequester).requestFocus()
            else -> return false
        }
        // Every listed key, left included, is reported as consumed.
        return true
    }
}
