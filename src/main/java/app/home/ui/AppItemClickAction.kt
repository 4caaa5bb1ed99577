package app.home.ui

import android.graphics.drawable.Drawable
import app.compose.functions.Function1
import app.compose.functions.Function3
import app.compose.functions.Supplier0

class AppItemClickAction(
    val mode: ViewMode,
    val icon: Drawable?,
    val onAppSelected: Function3<String, String?, String, Unit>?,
    val packageName: String?,
    val label: String?,
    val onAppLaunch: Function1<String, Unit>?
) : Supplier0 {
    override fun invoke() {
        // Ordinal 0 needs icon and packageName, and ordinal 1 needs packageName; a null one
        // throws. A null callback is skipped.
        when (mode.ordinal) {
            0 -> {
                val iconBase64 = HomeDesktopScreen.drawableToDataUri(icon!!)
                onAppSelected?.invoke(packageName!!, label, iconBase64)
            }
            1 -> {
                onAppLaunch?.invoke(packageName!!)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
