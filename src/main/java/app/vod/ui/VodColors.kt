package app.vod.ui

import androidx.compose.ui.graphics.Color

// Colours of the VOD screens: the page gradient, panel backgrounds and secondary text.
val GradientStart = Color(0xFF232323)
val GradientMiddle = Color(0xFF313131)
val GradientEnd = Color(0xFF424242)
val ContentBackground = Color(0xFF1E1E1E)
val PanelBackground = Color(0xFF2D2D2D)
val TextSecondary = Color(0xFFE0E0E0)
val TextHint = Color(0xFF888888)
val TextGray = Color(0xFF888888)
