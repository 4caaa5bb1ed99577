package app.home.ui

import android.graphics.drawable.Drawable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import app.compose.functions.Function1
import app.compose.functions.Function3

class AppItemPointerHandler(
    val mode: ViewMode,
    val icon: Drawable?,
    val onAppSelected: Function3<String, String?, String, Unit>?,
    val packageName: String?,
    val label: String?,
    val onAppLaunch: Function1<String, Unit>?
) : PointerInputEventHandler {
    /**
     * Each tap runs FocusKeyHandler kind 0. The six arguments must keep this order, because that
     * kind reads them by position: view mode, icon, callback, package name, label and launch
     * callback.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = FocusKeyHandler(mode, icon, onAppSelected, packageName, label, onAppLaunch, 0) as (Offset) -> Unit
        )
    }
}
