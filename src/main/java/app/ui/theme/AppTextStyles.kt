/*
 * Gives UI code shared, read-only TextStyle values: BaseTextStyles.base supplies the common
 * defaults and AppTypography the per-group numbers, and since each property is a val on an object,
 * every caller receives the same instances once the object has been initialised.
 */
package app.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * Fifteen styles named after the Material 3 typography slots, each a copy of BaseTextStyles.base
 * that overrides family, weight, size, line height and letter spacing from one numbered
 * AppTypography group. Any property not overridden here keeps whatever base sets. Values are read
 * once, when this object is first used, so later changes to those AppTypography values are not
 * picked up.
 */
object AppTextStyles {
    /**
     * Slots map to groups by scale: body uses style1 to style3, display style4 to style6, headline
     * style7 to style9, label style10 to style12 and title style13 to style15. fontSize comes from
     * the group's FontSize and lineHeight from its LineHeight.
     */
    val displayLarge: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style4FontFamily,
        fontWeight = AppTypography.style4FontWeight,
        fontSize = AppTypography.style4FontSize,
        lineHeight = AppTypography.style4LineHeight,
        letterSpacing = AppTypography.style4LetterSpacing
    )
    
    /**
     * Each scale runs Large, Medium, Small over rising group numbers, so Medium takes the middle
     * group of its three, here style5; all five arguments come from that one group, and mixing
     * numbers would blend two groups into one style.
     */
    val displayMedium: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style5FontFamily,
        fontWeight = AppTypography.style5FontWeight,
        fontSize = AppTypography.style5FontSize,
        lineHeight = AppTypography.style5LineHeight,
        letterSpacing = AppTypography.style5LetterSpacing
    )
    
    /**
     * Small closes the display scale with style6, the highest display group.
     */
    val displaySmall: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style6FontFamily,
        fontWeight = AppTypography.style6FontWeight,
        fontSize = AppTypography.style6FontSize,
        lineHeight = AppTypography.style6LineHeight,
        letterSpacing = AppTypography.style6LetterSpacing
    )
    
    /**
     * Headline starts at style7, right after the display groups end.
     */
    val headlineLarge: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style7FontFamily,
        fontWeight = AppTypography.style7FontWeight,
        fontSize = AppTypography.style7FontSize,
        lineHeight = AppTypography.style7LineHeight,
        letterSpacing = AppTypography.style7LetterSpacing
    )
    
    val headlineMedium: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style8FontFamily,
        fontWeight = AppTypography.style8FontWeight,
        fontSize = AppTypography.style8FontSize,
        lineHeight = AppTypography.style8LineHeight,
        letterSpacing = AppTypography.style8LetterSpacing
    )
    
    val headlineSmall: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style9FontFamily,
        fontWeight = AppTypography.style9FontWeight,
        fontSize = AppTypography.style9FontSize,
        lineHeight = AppTypography.style9LineHeight,
        letterSpacing = AppTypography.style9LetterSpacing
    )
    
    /**
     * Title is declared before body and label yet uses the last groups, 13 to 15; declaration
     * order does not matter here, because no style reads another, only AppTypography and
     * BaseTextStyles.base.
     */
    val titleLarge: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style13FontFamily,
        fontWeight = AppTypography.style13FontWeight,
        fontSize = AppTypography.style13FontSize,
        lineHeight = AppTypography.style13LineHeight,
        letterSpacing = AppTypography.style13LetterSpacing
    )
    
    val titleMedium: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style14FontFamily,
        fontWeight = AppTypography.style14FontWeight,
        fontSize = AppTypography.style14FontSize,
        lineHeight = AppTypography.style14LineHeight,
        letterSpacing = AppTypography.style14LetterSpacing
    )
    
    /**
     * titleSmall reads style15, the highest group number in use.
     */
    val titleSmall: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style15FontFamily,
        fontWeight = AppTypography.style15FontWeight,
        fontSize = AppTypography.style15FontSize,
        lineHeight = AppTypography.style15LineHeight,
        letterSpacing = AppTypography.style15LetterSpacing
    )
    
    /**
     * Body takes the lowest groups, so bodyLarge reads style1.
     */
    val bodyLarge: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style1FontFamily,
        fontWeight = AppTypography.style1FontWeight,
        fontSize = AppTypography.style1FontSize,
        lineHeight = AppTypography.style1LineHeight,
        letterSpacing = AppTypography.style1LetterSpacing
    )
    
    val bodyMedium: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style2FontFamily,
        fontWeight = AppTypography.style2FontWeight,
        fontSize = AppTypography.style2FontSize,
        lineHeight = AppTypography.style2LineHeight,
        letterSpacing = AppTypography.style2LetterSpacing
    )
    
    val bodySmall: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style3FontFamily,
        fontWeight = AppTypography.style3FontWeight,
        fontSize = AppTypography.style3FontSize,
        lineHeight = AppTypography.style3LineHeight,
        letterSpacing = AppTypography.style3LetterSpacing
    )
    
    /**
     * Label sits between headline and title at style10 to style12.
     */
    val labelLarge: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style10FontFamily,
        fontWeight = AppTypography.style10FontWeight,
        fontSize = AppTypography.style10FontSize,
        lineHeight = AppTypography.style10LineHeight,
        letterSpacing = AppTypography.style10LetterSpacing
    )
    
    val labelMedium: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style11FontFamily,
        fontWeight = AppTypography.style11FontWeight,
        fontSize = AppTypography.style11FontSize,
        lineHeight = AppTypography.style11LineHeight,
        letterSpacing = AppTypography.style11LetterSpacing
    )
    
    /**
     * With labelSmall on style12, every group from style1 to style15 is used by exactly one slot,
     * none twice and none skipped.
     */
    val labelSmall: TextStyle = BaseTextStyles.base.copy(
        fontFamily = AppTypography.style12FontFamily,
        fontWeight = AppTypography.style12FontWeight,
        fontSize = AppTypography.style12FontSize,
        lineHeight = AppTypography.style12LineHeight,
        letterSpacing = AppTypography.style12LetterSpacing
    )
}
