/*
 * Detects taps on a pointer input region: each press requests focus and waits for release, and a
 * completed tap runs the optional callback.
 */
package app.home.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TapFocusHandler(
    private val disabled:Boolean,
    private val focusRequester:FocusRequester,
    private val onTap: (() -> Unit)?
):PointerInputEventHandler{
    override suspend fun PointerInputScope.invoke(){
        // When disabled, no gesture detection starts, so neither focus requests nor onTap fire.
        if(!disabled)detectTapGestures(onPress={focusRequester.requestFocus();tryAwaitRelease()},onTap={onTap?.invoke()})
    }
}
