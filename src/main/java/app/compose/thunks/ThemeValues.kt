package app.compose.thunks

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.colors.ColorScheme
import app.theme.CollectionUtils
import app.tokens.ColorTokens
import app.ui.dialog.DialogHelper

/**
 * Holds fixed theme values and the TvTheme composable that supplies screen-scaled dimensions.
 */
object ThemeValues {

    /**
     * Unscaled FHD defaults. TvTheme builds a scaled copy from these same base numbers, so a
     * change here should be mirrored there.
     */
    val typography = TvDimensions(scale = ScreenSize.FHD,
        titleLarge = 28.sp,
        titleMedium = 22.sp,
        titleSmall = 18.sp,
        bodyLarge = 16.sp,
        bodyMedium =  14.sp,
        bodySmall = 12.sp,
        labelLarge = 14.sp,
        labelMedium = 12.sp,
        labelSmall = 10.sp,
        spacingXL = 16.dp,
        spacingLarge = 12.dp,
        spacingMedium = 8.dp,
        spacingSmall = 12.dp,
        spacingXS = 8.dp,
        spacingXXS = 4.dp,
        cardPadding = 40.dp,
        componentPadding = 32.dp,
        tightPadding = 24.dp,
        focusIndicator = 50.dp,
        minTouchTarget = 48.dp
    )

    /**
     * Reading this with no TvTheme above throws instead of falling back to typography.
     */
    val LocalTypography = compositionLocalOf<TvDimensions> {
        error("No TvDimensions provided")
    }



    private val colorPrimary = Color(0xFFF5A623)
    private val colorSecondary = Color(0xFFE8940E)
    private val colorSurface = Color(0xFF121212)
    private val colorBackground = Color(0xFF1E1E1E)
    private val colorOutline = Color(0xFF2D2D2D)
    private val colorOnPrimary = Color(0xFFE0E0E0)
    private val colorMuted = Color(0xFF888888)
    private val colorDivider = Color(0xFF666666)
    private val colorAccent = Color(0xFF4CAF50)
    private val colorHighlight = Color(0xFF232323)
    private val colorOverlay = Color(0xFF313131)
    private val colorFocus = Color(0xFF424242)

    /**
     * Arguments are positional, so this order must follow the ColorScheme constructor's parameter
     * order exactly.
     */
    val colorScheme = ColorScheme(
        colorPrimary,
        Color.White,
        ColorTokens.primaryContainer,
        ColorTokens.onPrimaryContainer,
        ColorTokens.inversePrimary,
        Color(0xFFFFBE4D),
        Color.White,
        ColorTokens.secondaryContainer,
        ColorTokens.onSecondaryContainer,
        ColorTokens.tertiary,
        ColorTokens.onTertiary,
        ColorTokens.tertiaryContainer,
        ColorTokens.onTertiaryContainer,
        colorSurface,
        colorOnPrimary,
        colorBackground,
        Color(0xFFE0E0E0),
        colorOutline,
        ColorTokens.onSurfaceVariant,
        colorPrimary,
        ColorTokens.inverseSurface,
        ColorTokens.inverseOnSurface,
        Color(0xFFF44336),
        ColorTokens.onError,
        ColorTokens.errorContainer,
        ColorTokens.onErrorContainer,
        ColorTokens.border,
        ColorTokens.borderVariant,
        ColorTokens.scrim
    )
    fun getColorMuted(): Color { return  colorMuted }

    @Composable
    fun TvTheme(
        content: @Composable () -> Unit
    ) {
        val context = LocalContext.current
        val density = LocalDensity.current
        // Get screen dimensions
        val containerSize = LocalWindowInfo.current.containerSize
        // containerSize is in pixels, so the thresholds below compare pixel heights.
        val screenWidth = containerSize.width
        val screenHeight = containerSize.height

        // Pick the screen size class from the screen height
        val screenSize = remember(screenHeight) {
            // Checked from largest to smallest, and the first match wins. For example, a height of
            // 1200 gives FHD, and anything below 720 gives SD.
            when {
                screenHeight >= 4320 -> ScreenSize.UHD8K
                screenHeight >= 2160 -> ScreenSize.UHD
                screenHeight >= 1440 -> ScreenSize.QHD
                screenHeight >= 1080 -> ScreenSize.FHD
                screenHeight >= 720 -> ScreenSize.HD
                else -> ScreenSize.SD
            }
        }

        // Calculate typography dimensions, recomputed when the window size or density changes
        val typographyDimensions = remember(
            screenWidth,
            screenHeight,
            density.density) {
            // screenSize is not a key, but it follows screenHeight, which is. Spacing is scaled in
            // pixels, then converted with the current density; for example, 48 scaled px at
            // density 2.0 becomes 24.dp.
            TvDimensions(
                scale = screenSize,
                titleLarge = DialogHelper.scaledTextSize(context, 28f).sp,
                titleMedium = DialogHelper.scaledTextSize(context, 22f).sp,
                titleSmall = DialogHelper.scaledTextSize(context, 18f).sp,
                bodyLarge = DialogHelper.scaledTextSize(context, 16f).sp,
                bodyMedium = DialogHelper.scaledTextSize(context, 14f).sp,
                bodySmall = DialogHelper.scaledTextSize(context, 12f).sp,
                labelLarge = DialogHelper.scaledTextSize(context, 14f).sp,
                labelMedium = DialogHelper.scaledTextSize(context, 12f).sp,
                labelSmall = DialogHelper.scaledTextSize(context, 10f).sp,
                spacingXL = with(density) { DialogHelper.scaledPixels(context, 16f).toDp() },
                spacingLarge = with(density) { DialogHelper.scaledPixels(context, 12f).toDp() },
                spacingMedium = with(density) { DialogHelper.scaledPixels(context, 8f).toDp() },
                spacingSmall = with(density) { DialogHelper.scaledPixels(context, 12f).toDp() },
                spacingXS = with(density) { DialogHelper.scaledPixels(context, 8f).toDp() },
                spacingXXS = with(density) { DialogHelper.scaledPixels(context, 4f).toDp() },
                cardPadding = with(density) { DialogHelper.scaledPixels(context, 40f).toDp() },
                componentPadding = with(density) { DialogHelper.scaledPixels(context, 32f).toDp() },
                tightPadding = with(density) { DialogHelper.scaledPixels(context, 24f).toDp() },
                focusIndicator = with(density) { DialogHelper.scaledPixels(context, 50f).toDp() },
                minTouchTarget = with(density) { DialogHelper.scaledPixels(context, 48f).toDp() }
            )
        }

        // Everything inside content reads the scaled dimensions through LocalTypography.
        CompositionLocalProvider(LocalTypography provides typographyDimensions) {
            CollectionUtils.AppTheme(colorScheme, null, null, content)
        }
    }
}
