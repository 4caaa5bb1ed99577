package app.ui.theme;

import androidx.compose.ui.text.font.FontFamily;
import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.GenericFontFamily;

/**
 * Font family and font weight constants for the app.
 */

public abstract class AppFontFamilies {
    // Font families
    public static final GenericFontFamily defaultFamily = FontFamily.Companion.getSansSerif();

    /**
     * Both families resolve to the platform sans-serif. Styles 4 to 9 and 13 chain from this one;
     * the other styles chain from defaultFamily.
     */
    public static final GenericFontFamily sansSerifFamily = FontFamily.Companion.getSansSerif();

    static {
        // Looked up but not kept
        FontWeight.Companion.getBold();
    }

    // Font Weights
    public static final FontWeight mediumWeight = FontWeight.Companion.getMedium();
    public static final FontWeight normalWeight = FontWeight.Companion.getNormal();
}
