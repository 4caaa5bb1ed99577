// Stand-in for androidx.tv.material3 (androidx.tv:tv-material is not in the registry): Card, CardDefaults and
// Border as the app calls them; a Card is the focusable box of Surface.kt with a shape, a focused border and a
// column for its content.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

class Border(val border: BorderStroke, val shape: Shape)

class CardShape internal constructor(internal val shape: Shape)

class CardColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val pressedContainerColor: Color
)

class CardScale internal constructor(internal val focusedScale: Float)

class CardBorder internal constructor(internal val focusedBorder: Border?)

object CardDefaults {
    fun shape(shape: Shape = RoundedCornerShape(8.dp)) = CardShape(shape)

    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surfaceVariant,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = containerColor,
        pressedContainerColor: Color = focusedContainerColor
    ) = CardColors(containerColor, contentColor, focusedContainerColor, pressedContainerColor)

    fun scale(focusedScale: Float = 1.1f) = CardScale(focusedScale)

    fun border(focusedBorder: Border? = null) = CardBorder(focusedBorder)
}

@Composable
fun Card(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    shape: CardShape = CardDefaults.shape(),
    colors: CardColors = CardDefaults.colors(),
    scale: CardScale = CardDefaults.scale(),
    border: CardBorder = CardDefaults.border(),
    content: @Composable ColumnScope.() -> Unit
) {
    // The content colour stays contentColor on focus in this stub, while the library's
    // CardDefaults.colors also takes a colour for focused content.
    FocusableBox(onClick, onLongClick, modifier, shape.shape, colors.containerColor, colors.focusedContainerColor,
        colors.pressedContainerColor, colors.contentColor, colors.contentColor, scale.focusedScale,
        border.focusedBorder) {
        Column(content = content)
    }
}
