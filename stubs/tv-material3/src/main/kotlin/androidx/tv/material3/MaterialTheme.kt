// Stand-in for androidx.tv.material3 (androidx.tv:tv-material is not in the registry): the theme members the app
// calls, written from its callers. The colour scheme travels in a CompositionLocal; Text, Icon, Card and Surface
// read their default colours from it.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

class ColorScheme(
    val primary: Color,
    val onPrimary: Color,
    val secondary: Color,
    val onSecondary: Color,
    val background: Color,
    val onBackground: Color,
    val surface: Color,
    val onSurface: Color,
    val surfaceVariant: Color,
    val surfaceTint: Color,
    val error: Color
)

fun darkColorScheme(
    primary: Color = Color(0xFFA8C7FA),
    onPrimary: Color = Color.Black,
    secondary: Color = Color(0xFFC2C7CF),
    onSecondary: Color = Color.Black,
    background: Color = Color.Black,
    onBackground: Color = Color.White,
    surface: Color = Color(0xFF1F1F1F),
    onSurface: Color = Color.White,
    surfaceVariant: Color = Color(0xFF444444),
    surfaceTint: Color = primary,
    error: Color = Color(0xFFF2B8B5)
) = ColorScheme(primary, onPrimary, secondary, onSecondary, background, onBackground, surface, onSurface,
    surfaceVariant, surfaceTint, error)

internal val LocalColorScheme = staticCompositionLocalOf { darkColorScheme() }

/** Colour of text and icons that name none; Surface and Card set it for their content. */
internal val LocalContentColor = staticCompositionLocalOf { Color.White }

@Composable
fun MaterialTheme(colorScheme: ColorScheme, content: @Composable () -> Unit) {
    CompositionLocalProvider(
        LocalColorScheme provides colorScheme,
        LocalContentColor provides colorScheme.onSurface,
        content = content
    )
}

object MaterialTheme {
    val colorScheme: ColorScheme
        @Composable @ReadOnlyComposable get() = LocalColorScheme.current
}
