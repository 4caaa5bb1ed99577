package app.compose.thunks

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Screen size class, picked by TvTheme from the window height. */
enum class ScreenSize { SD, HD, FHD, QHD, UHD, UHD8K }

/**
 * Plain value holder for TV sizing. It keeps hand-written equals, hashCode and toString, so any
 * new field must be added to all three.
 */
class TvDimensions(
    val screenSize: ScreenSize, val titleLarge: TextUnit, val titleMedium: TextUnit,
    val titleSmall: TextUnit, val bodyLarge: TextUnit, val bodyMedium: TextUnit,
    val bodySmall: TextUnit, val labelLarge: TextUnit, val labelMedium: TextUnit,
    val labelSmall: TextUnit, val paddingLarge: Dp, val paddingMedium: Dp, val paddingSmall: Dp,
    val cornerLarge: Dp, val cornerMedium: Dp, val cornerSmall: Dp, val iconLarge: Dp,
    val iconMedium: Dp, val iconSmall: Dp, val cardHeight: Dp, val listItemHeight: Dp) {

    /**
     * An identity check comes first. After that, all 21 fields must match, and this list must name
     * the same fields as hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is TvDimensions && screenSize == other.screenSize && titleLarge == other.titleLarge && titleMedium == other.titleMedium && titleSmall == other.titleSmall && bodyLarge == other.bodyLarge && bodyMedium == other.bodyMedium && bodySmall == other.bodySmall && labelLarge == other.labelLarge && labelMedium == other.labelMedium && labelSmall == other.labelSmall && paddingLarge == other.paddingLarge && paddingMedium == other.paddingMedium && paddingSmall == other.paddingSmall && cornerLarge == other.cornerLarge && cornerMedium == other.cornerMedium && cornerSmall == other.cornerSmall && iconLarge == other.iconLarge && iconMedium == other.iconMedium && iconSmall == other.iconSmall && cardHeight == other.cardHeight && listItemHeight == other.listItemHeight
    }

    /**
     * Each step adds the next field's hash and then multiplies by 31, so field order matters. With
     * two fields hashing to 1 and 2 the result is 1*31 + 2 = 33; swapped it is 2*31 + 1 = 63. Int
     * overflow wraps silently, which is harmless for a hash.
     */
    override fun hashCode(): Int {
        var hash = screenSize.hashCode() * 31
        hash = (titleLarge.hashCode() + hash) * 31
        hash = (titleMedium.hashCode() + hash) * 31
        hash = (titleSmall.hashCode() + hash) * 31
        hash = (bodyLarge.hashCode() + hash) * 31
        hash = (bodyMedium.hashCode() + hash) * 31
        hash = (bodySmall.hashCode() + hash) * 31
        hash = (labelLarge.hashCode() + hash) * 31
        hash = (labelMedium.hashCode() + hash) * 31
        hash = (labelSmall.hashCode() + hash) * 31
        hash = (paddingLarge.hashCode() + hash) * 31
        hash = (paddingMedium.hashCode() + hash) * 31
        hash = (paddingSmall.hashCode() + hash) * 31
        hash = (cornerLarge.hashCode() + hash) * 31
        hash = (cornerMedium.hashCode() + hash) * 31
        hash = (cornerSmall.hashCode() + hash) * 31
        hash = (iconLarge.hashCode() + hash) * 31
        hash = (iconMedium.hashCode() + hash) * 31
        hash = (iconSmall.hashCode() + hash) * 31
        hash = (cardHeight.hashCode() + hash) * 31
        // The last field is added without a final multiply.
        return hash + listItemHeight.hashCode()
    }

    /**
     * Output looks like "TvDimensions(screenSize=…, titleLarge=…, …)", in the same field order as
     * the constructor.
     */
    override fun toString(): String {
        val titleLarge2 = titleLarge.toString()
        val titleMedium2 = titleMedium.toString()
        val titleSmall2 = titleSmall.toString()
        val bodyLarge2 = bodyLarge.toString()
        val bodyMedium2 = bodyMedium.toString()
        val bodySmall2 = bodySmall.toString()
        val labelLarge2 = labelLarge.toString()
        val labelMedium2 = labelMedium.toString()
        val labelSmall2 = labelSmall.toString()
        val paddingLarge2 = paddingLarge.toString()
        val paddingMedium2 = paddingMedium.toString()
        val paddingSmall2 = paddingSmall.toString()
        val cornerLarge2 = cornerLarge.toString()
        val cornerMedium2 = cornerMedium.toString()
        val cornerSmall2 = cornerSmall.toString()
        val iconLarge2 = iconLarge.toString()
        val iconMedium2 = iconMedium.toString()
        val iconSmall2 = iconSmall.toString()
        val cardHeight2 = cardHeight.toString()
        val listItemHeight2 = listItemHeight.toString()
        return "TvDimensions(screenSize=" + screenSize + ", titleLarge=" + titleLarge2 + ", titleMedium=" + titleMedium2 + ", titleSmall=" + titleSmall2 + ", bodyLarge=" + bodyLarge2 + ", bodyMedium=" + bodyMedium2 + ", bodySmall=" + bodySmall2 + ", labelLarge=" + labelLarge2 + ", labelMedium=" + labelMedium2 + ", labelSmall=" + labelSmall2 + ", paddingLarge=" + paddingLarge2 + ", paddingMedium=" + paddingMedium2 + ", paddingSmall=" + paddingSmall2 + ", cornerLarge=" + cornerLarge2 + ", cornerMedium=" + cornerMedium2 + ", cornerSmall=" + cornerSmall2 + ", iconLarge=" + iconLarge2 + ", iconMedium=" + iconMedium2 + ", iconSmall=" + iconSmall2 + ", cardHeight=" + cardHeight2 + ", listItemHeight=" + listItemHeight2 + ")"
    }
}
