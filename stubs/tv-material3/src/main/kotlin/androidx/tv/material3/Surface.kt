// Stand-in for androidx.tv.material3 (androidx.tv:tv-material is not in the registry): the clickable Surface and
// its defaults, as the app calls them. A focusable box: D-pad centre/Enter clicks on key-up (a held key long-clicks),
// a tap clicks and a long press long-clicks; focus and press change its colours and scale.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

class ClickableSurfaceColors internal constructor(
    internal val containerColor: Color,
    internal val contentColor: Color,
    internal val focusedContainerColor: Color,
    internal val focusedContentColor: Color,
    internal val pressedContainerColor: Color
)

class ClickableSurfaceScale internal constructor(internal val focusedScale: Float)

object ClickableSurfaceDefaults {
    @Composable
    fun colors(
        containerColor: Color = MaterialTheme.colorScheme.surface,
        contentColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContainerColor: Color = MaterialTheme.colorScheme.onSurface,
        focusedContentColor: Color = MaterialTheme.colorScheme.surface,
        pressedContainerColor: Color = focusedContainerColor
    ) = ClickableSurfaceColors(containerColor, contentColor, focusedContainerColor, focusedContentColor,
        pressedContainerColor)

    fun scale(focusedScale: Float = 1.1f) = ClickableSurfaceScale(focusedScale)
}

@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    colors: ClickableSurfaceColors = ClickableSurfaceDefaults.colors(),
    scale: ClickableSurfaceScale = ClickableSurfaceDefaults.scale(),
    content: @Composable BoxScope.() -> Unit
) {
    // The corners are fixed at 8 dp in this stub, whereas the library's clickable Surface takes
    // its shape as an argument.
    FocusableBox(onClick, onLongClick, modifier, RoundedCornerShape(8.dp), colors.containerColor,
        colors.focusedContainerColor, colors.pressedContainerColor, colors.contentColor, colors.focusedContentColor,
        scale.focusedScale, null, content)
}

/** The clickable, focusable box under Surface and Card. */
@Composable
internal fun FocusableBox(
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
    modifier: Modifier,
    shape: Shape,
    containerColor: Color,
    focusedContainerColor: Color,
    pressedContainerColor: Color,
    contentColor: Color,
    focusedContentColor: Color,
    focusedScale: Float,
    focusedBorder: Border?,
    content: @Composable BoxScope.() -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    var pressed by remember { mutableStateOf(false) }
    var longClicked by remember { mutableStateOf(false) }
    val scale = if (focused) focusedScale else 1f
    val border = if (focused) focusedBorder else null
    Box(
        modifier
            .graphicsLayer { scaleX = scale; scaleY = scale }
            .onFocusChanged {
                focused = it.isFocused
                if (!it.isFocused) pressed = false
            }
            .onKeyEvent { event ->
                if (event.key != Key.DirectionCenter && event.key != Key.Enter && event.key != Key.NumPadEnter) {
                    return@onKeyEvent false
                }
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        pressed = true
                        if (onLongClick != null && event.nativeKeyEvent.repeatCount > 0 && !longClicked) {
                            longClicked = true
                            onLongClick()
                        }
                        true
                    }
                    KeyEventType.KeyUp -> {
                        // A key-up without its key-down here (pressed on another screen) does not click.
                        val wasPressed = pressed
                        pressed = false
                        if (longClicked) longClicked = false else if (wasPressed) onClick()
                        true
                    }
                    else -> false
                }
            }
            .focusable()
            .pointerInput(onClick, onLongClick) {
                detectTapGestures(onLongPress = onLongClick?.let { { _ -> it() } }, onTap = { onClick() })
            }
            .then(if (border != null) Modifier.border(border.border, border.shape) else Modifier)
            .clip(shape)
            .background(
                when {
                    pressed -> pressedContainerColor
                    focused -> focusedContainerColor
                    else -> containerColor
                },
                shape
            )
    ) {
        CompositionLocalProvider(LocalContentColor provides if (focused) focusedContentColor else contentColor) {
            content()
        }
    }
}
