/*
 * Defines the TV theme: a fixed default dimension set, a dark colour palette built into a Material
 * colour scheme, and a TvTheme composable. TvTheme reads the window size and density, sorts the
 * height into a screen size class, and builds scaled dimensions. It provides those dimensions
 * through LocalTvDimensions around MaterialTheme with the fixed scheme. Composables inside TvTheme
 * read dimensions from the local; reading it with no TvTheme above throws. The dispatcher's branch
 * 0 uses this colorScheme for its theme content.
 */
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
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.darkColorScheme
import app.ui.dialog.DialogHelper

object ThemeValues {

    /**
     * The base numbers here are the same ones TvTheme passes to DialogHelper, so a size changed in
     * one place should be changed in the other to keep them matching.
     */
    val defaultDimensions = TvDimensions(screenSize = ScreenSize.FHD,
        titleLarge = 28.sp,
        titleMedium = 22.sp,
        titleSmall = 18.sp,
        bodyLarge = 16.sp,
        bodyMedium =  14.sp,
        bodySmall = 12.sp,
        labelLarge = 14.sp,
        labelMedium = 12.sp,
        labelSmall = 10.sp,
        paddingLarge = 16.dp,
        paddingMedium = 12.dp,
        paddingSmall = 8.dp,
        cornerLarge = 12.dp,
        cornerMedium = 8.dp,
        cornerSmall = 4.dp,
        iconLarge = 40.dp,
        iconMedium = 32.dp,
        iconSmall = 24.dp,
        cardHeight = 50.dp,
        listItemHeight = 48.dp
    )

    /**
     * Reading this with no TvTheme above throws instead of falling back to defaultDimensions.
     */
    val LocalTvDimensions = compositionLocalOf<TvDimensions> {
        error("No TvDimensions provided")
    }



    /**
     * Each colour is a 0xAARRGGBB long with alpha FF, so every palette entry is fully opaque.
     */
    val colorPrimary = Color(0xFFF5A623)
    val colorSecondary = Color(0xFFE8940E)
    val colorBackground = Color(0xFF121212)
    val colorSurface = Color(0xFF1E1E1E)
    val colorOutline = Color(0xFF2D2D2D)
    val colorText = Color(0xFFE0E0E0)
    val colorMuted = Color(0xFF888888)
    val colorHint = Color(0xFF666666)
    val colorAccent = Color(0xFF4CAF50)
    val colorGradientTop = Color(0xFF232323)
    val colorGradientMiddle = Color(0xFF313131)
    val colorGradientBottom = Color(0xFF424242)

    /**
     * Roles not named here keep darkColorScheme's own defaults; this object is built once and
     * shared by every TvTheme.
     */
    val colorScheme = darkColorScheme(
        primary = colorPrimary,
        onPrimary = Color.White,
        secondary = Color(0xFFFFBE4D),
        onSecondary = Color.White,
        background = colorBackground,
        onBackground = colorText,
        surface = colorSurface,
        onSurface = colorText,
        surfaceVariant = colorOutline,
        surfaceTint = colorPrimary,
        error = Color(0xFFF44336)
    )

    @Composable
    fun TvTheme(
        content: @Composable () -> Unit
    ) {
        // The context is needed only by the DialogHelper scaling calls below.
        val context = LocalContext.current
        val density = LocalDensity.current
        // Get screen dimensions
        val containerSize = LocalWindowInfo.current.containerSize
        // containerSize is measured in pixels, so the thresholds below compare pixel heights, not
        // dp.
        val screenWidth = containerSize.width
        val screenHeight = containerSize.height

        // Pick the screen size class from the screen height
        val screenSize = remember(screenHeight) {
            // The checks run from the largest class down, so the first threshold met wins: a
            // 1200-pixel height fails 1440 but meets 1080 and becomes FHD.
            when {
                screenHeight >= 4320 -> ScreenSize.UHD8K
                screenHeight >= 2160 -> ScreenSize.UHD
                screenHeight >= 1440 -> ScreenSize.QHD
                screenHeight >= 1080 -> ScreenSize.FHD
                screenHeight >= 720 -> ScreenSize.HD
                else -> ScreenSize.SD
            }
        }

        // Calculate the scaled dimensions, recomputed when the window size or density changes
        val scaledDimensions = remember(
            screenWidth,
            screenHeight,
            density.density) {
            // Sizes are built only when width, height or density change, not on every
            // recomposition. Text sizes go through scaledTextSize and become sp. Lengths go
            // through dpToPx and come back as dp via toDp with the current density, so any scaling
            // beyond plain dp comes from DialogHelper.
            TvDimensions(
                screenSize = screenSize,
                titleLarge = DialogHelper.scaledTextSize(context, 28f).sp,
                titleMedium = DialogHelper.scaledTextSize(context, 22f).sp,
                titleSmall = DialogHelper.scaledTextSize(context, 18f).sp,
                bodyLarge = DialogHelper.scaledTextSize(context, 16f).sp,
                bodyMedium = DialogHelper.scaledTextSize(context, 14f).sp,
                bodySmall = DialogHelper.scaledTextSize(context, 12f).sp,
                labelLarge = DialogHelper.scaledTextSize(context, 14f).sp,
                labelMedium = DialogHelper.scaledTextSize(context, 12f).sp,
                labelSmall = DialogHelper.scaledTextSize(context, 10f).sp,
                paddingLarge = with(density) { DialogHelper.dpToPx(context, 16f).toDp() },
                paddingMedium = with(density) { DialogHelper.dpToPx(context, 12f).toDp() },
                paddingSmall = with(density) { DialogHelper.dpToPx(context, 8f).toDp() },
                cornerLarge = with(density) { DialogHelper.dpToPx(context, 12f).toDp() },
                cornerMedium = with(density) { DialogHelper.dpToPx(context, 8f).toDp() },
                cornerSmall = with(density) { DialogHelper.dpToPx(context, 4f).toDp() },
                iconLarge = with(density) { DialogHelper.dpToPx(context, 40f).toDp() },
                iconMedium = with(density) { DialogHelper.dpToPx(context, 32f).toDp() },
                iconSmall = with(density) { DialogHelper.dpToPx(context, 24f).toDp() },
                cardHeight = with(density) { DialogHelper.dpToPx(context, 50f).toDp() },
                listItemHeight = with(density) { DialogHelper.dpToPx(context, 48f).toDp() }
            )
        }

        // Everything inside content reads the scaled dimensions through LocalTvDimensions.
        CompositionLocalProvider(LocalTvDimensions provides scaledDimensions) {
            // Only the dimensions depend on the screen; the colour scheme passed here is always
            // the same static one.
            MaterialTheme(colorScheme = colorScheme, content = content)
        }
    }
}
