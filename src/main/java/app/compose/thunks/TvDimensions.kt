/*
 * Bundles one screen size class with the text sizes, paddings, corner radii, icon sizes and item
 * heights that go with it, and gives the bundle value semantics by hand. equals, hashCode and
 * toString each walk all twenty-one constructor fields in declaration order, so a field added to
 * the constructor has to be added to all three to keep them in step.
 */
package app.compose.thunks

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/** Screen size class, picked by TvTheme from the window height. */
enum class ScreenSize { SD, HD, FHD, QHD, UHD, UHD8K }

/**
 * A plain class rather than a data class, so the overrides below supply value equality; no
 * constructor value is range-checked, so nothing stops a small size from exceeding its large one.
 */
class TvDimensions(
    val screenSize: ScreenSize, val titleLarge: TextUnit, val titleMedium: TextUnit,
    val titleSmall: TextUnit, val bodyLarge: TextUnit, val bodyMedium: TextUnit,
    val bodySmall: TextUnit, val labelLarge: TextUnit, val labelMedium: TextUnit,
    val labelSmall: TextUnit, val paddingLarge: Dp, val paddingMedium: Dp, val paddingSmall: Dp,
    val cornerLarge: Dp, val cornerMedium: Dp, val cornerSmall: Dp, val iconLarge: Dp,
    val iconMedium: Dp, val iconSmall: Dp, val cardHeight: Dp, val listItemHeight: Dp) {

    override fun equals(other: Any?): Boolean {
        // The identity check short-circuits first; otherwise the type test smart-casts other, then
        // fields are compared with == in declaration order and the first mismatch returns false,
        // so null or another type gives false.
        return this === other || other is TvDimensions && screenSize == other.screenSize && titleLarge == other.titleLarge && titleMedium == other.titleMedium && titleSmall == other.titleSmall && bodyLarge == other.bodyLarge && bodyMedium == other.bodyMedium && bodySmall == other.bodySmall && labelLarge == other.labelLarge && labelMedium == other.labelMedium && labelSmall == other.labelSmall && paddingLarge == other.paddingLarge && paddingMedium == other.paddingMedium && paddingSmall == other.paddingSmall && cornerLarge == other.cornerLarge && cornerMedium == other.cornerMedium && cornerSmall == other.cornerSmall && iconLarge == other.iconLarge && iconMedium == other.iconMedium && iconSmall == other.iconSmall && cardHeight == other.cardHeight && listItemHeight == other.listItemHeight
    }

    override fun hashCode(): Int {
        // Starts a 31-multiplier fold: each later step adds one field's hash and then multiplies,
        // and listItemHeight is added without a final multiply. The result is the sum of the field
        // hashes times 31 raised to the powers 20 down to 0; with only two fields a and b it would
        // be a*31 + b. Int overflow simply wraps.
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
        return hash + listItemHeight.hashCode()
    }

    override fun toString(): String {
        // Prints every field as name=value in declaration order, using each value's own toString.
        return "TvDimensions(screenSize=" + screenSize + ", titleLarge=" + titleLarge + ", titleMedium=" + titleMedium + ", titleSmall=" + titleSmall + ", bodyLarge=" + bodyLarge + ", bodyMedium=" + bodyMedium + ", bodySmall=" + bodySmall + ", labelLarge=" + labelLarge + ", labelMedium=" + labelMedium + ", labelSmall=" + labelSmall + ", paddingLarge=" + paddingLarge + ", paddingMedium=" + paddingMedium + ", paddingSmall=" + paddingSmall + ", cornerLarge=" + cornerLarge + ", cornerMedium=" + cornerMedium + ", cornerSmall=" + cornerSmall + ", iconLarge=" + iconLarge + ", iconMedium=" + iconMedium + ", iconSmall=" + iconSmall + ", cardHeight=" + cardHeight + ", listItemHeight=" + listItemHeight + ")"
    }
}
