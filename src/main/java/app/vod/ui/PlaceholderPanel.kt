/*
 * Draws the shared text pieces of the VOD panels: white title text sized by the LocalTvDimensions
 * composition local, and loading and empty texts in TextSecondary and TextHint.
 */
package app.vod.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.tv.material3.Text
import app.compose.thunks.ThemeValues

/**
 * Section title and the centred loading / empty texts of the VOD panels.
 */
object PlaceholderPanel {
    @Composable
    fun sectionTitle(text: String, modifier: Modifier?) {
        // A null modifier falls back to the plain Modifier.
        Text(text, modifier = modifier ?: Modifier, color = Color.White, fontSize = ThemeValues.LocalTvDimensions.current.titleSmall)
    }

    @Composable
    fun loading(text: String, modifier: Modifier) {
        Box(modifier = modifier, contentAlignment = Alignment.Center) { Text(text, color = TextSecondary) }
    }

    @Composable
    fun empty(text: String, modifier: Modifier) {
        // Differs from loading only in the text colour.
        Box(modifier = modifier, contentAlignment = Alignment.Center) { Text(text, color = TextHint) }
    }
}
