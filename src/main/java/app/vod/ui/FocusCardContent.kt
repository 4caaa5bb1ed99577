/*
 * Implements a ColumnScope content lambda as a function object: invoking it composes the stored
 * content inside a Box padded on every side by focusPadding.
 */
package app.vod.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

// Card body: the given content inside a padded box.
class FocusCardContent(
    private val focusPadding: Dp,
    private val content: @Composable () -> Unit
) : @Composable ColumnScope.() -> Unit {
    @Composable
    public override fun invoke(scope: ColumnScope): Unit {
        // The ColumnScope argument goes unused, and TopStart pins the content to the top-left of
        // the padded area.
        Box(Modifier.padding(focusPadding), contentAlignment = Alignment.TopStart) {
            content()
        }
    }
}
