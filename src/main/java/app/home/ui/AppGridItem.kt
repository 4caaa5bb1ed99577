/*
 * Adds one TV Card per resolved activity to a lazy grid, loading each entry's label, icon and
 * package name from the PackageManager on every composition of that item. Clicks go to an
 * AppItemClickAction and pointer input to an AppItemPointerHandler, both built from the same mode,
 * icon, callbacks, package name and label. Both are remembered, so they are rebuilt only when one
 * of those inputs changes. Card styling is fixed: translucent white that grows more opaque from
 * rest to focus to press, a 1.1 focus scale and a focused border. dimens and borderWidth supply
 * the sizes.
 */
package app.home.ui

import app.compose.thunks.TvDimensions
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults

internal fun LazyGridScope.appGridItems(
    apps: List<ResolveInfo>,
    packageManager: PackageManager,
    mode: ViewMode,
    onAppSelected: (ViewMode, String, String) -> Unit,
    onAppLaunch: (String) -> Unit,
    dimens: TvDimensions,
    borderWidth: Dp,
    fontSize: Float,
) {
    items(apps) { appInfo ->
        val label = appInfo.loadLabel(packageManager).toString()
        val icon = appInfo.loadIcon(packageManager)
        val packageName = appInfo.activityInfo.packageName
        // Keyed on mode.ordinal together with the other inputs, so switching mode or passing a new
        // callback instance creates a fresh handler.
        val pointerHandler: PointerInputEventHandler =
            remember(mode.ordinal, icon, onAppSelected, packageName, label, onAppLaunch) {
                AppItemPointerHandler(mode, icon, onAppSelected, packageName, label, onAppLaunch)
            }
        // pointerInput restarts its gesture block only when packageName or the handler instance
        // changes, which is why the handler is remembered and not recreated on each recomposition.
        val buttonModifier: Modifier = Modifier.fillMaxWidth().pointerInput(packageName, pointerHandler)
        val colors = CardDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.08f),
            focusedContainerColor = Color.White.copy(alpha = 0.18f),
            pressedContainerColor = Color.White.copy(alpha = 0.24f),
        )
        val shape = CardDefaults.shape(RoundedCornerShape(dimens.cornerMedium))
        val scale = CardDefaults.scale(focusedScale = 1.1f)
        // The border is drawn only in the focused state and uses the same cornerMedium radius as
        // the card shape, so the outline follows the card's corners.
        val border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(width = borderWidth, color = Color.White.copy(alpha = 0.65f)),
                shape = RoundedCornerShape(dimens.cornerMedium),
            ),
        )
        // Remembered on the same keys as the pointer handler, so the click action and the pointer
        // handler always come from the same inputs.
        val onItemClick: () -> Unit =
            remember(mode.ordinal, icon, onAppSelected, packageName, label, onAppLaunch) {
                AppItemClickAction(mode, icon, onAppSelected, packageName, label, onAppLaunch)
            }
        Card(
            onClick = onItemClick,
            modifier = buttonModifier,
            shape = shape,
            colors = colors,
            scale = scale,
            border = border,
        ) {
            AppItemContent(fontSize, icon, label, dimens)
        }
    }
}
