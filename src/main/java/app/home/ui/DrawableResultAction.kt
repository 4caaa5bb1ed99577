package app.home.ui

import android.graphics.drawable.Drawable
import app.compose.functions.Function1
import app.compose.functions.Function3
import app.compose.functions.Supplier0

class DrawableResultAction(
    val kind: ImageSource,
    val drawable: Drawable?,
    val onResult: Function3<String, String?, String, Unit>?,
    val packageName: String?,
    val name: String?,
    val onError: Function1<String, Unit>?
) : Supplier0 {
    override fun invoke() {
        // Ordinal 0 needs drawable and packageName, and ordinal 1 needs packageName; a null one
        // throws. A null callback is skipped.
        when (kind.ordinal) {
            0 -> {
                val iconBase64 = HomeDesktopScreen.drawableToDataUri(drawable!!)
                onResult?.invoke(packageName!!, name, iconBase64)
            }
            1 -> {
                onError?.invoke(packageName!!)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
