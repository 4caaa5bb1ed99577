/*
 * Typography constants for fifteen text styles, each given as a font family, line height, font
 * size, letter spacing and weight. Sizes are TextUnit values packed into longs, in sp. Many
 * families and weights copy an earlier style's field, so every style rests on two families and two
 * weights from AppFontFamilies. Static initialisers run top to bottom, so each copy must stay
 * below the field it reads.
 */
package app.ui.theme;

import androidx.compose.ui.text.font.FontWeight;
import androidx.compose.ui.text.font.GenericFontFamily;
import androidx.compose.ui.unit.TextUnit;
import androidx.compose.ui.unit.TextUnitKt;

/**
 * Typography values for the app: each style has a font family, a font size, a line height, a
 * letter spacing and a font weight.
 */

public abstract class AppTypography {
    // Style1 Values
    public static final GenericFontFamily style1FontFamily = AppFontFamilies.defaultFamily;
    /**
     * Each long holds the packed unit type and value of a TextUnit, so handle it through TextUnit
     * functions rather than as a plain number.
     */
    public static final long style1LineHeight = TextUnitKt.getSp(24.0);
    public static final long style1FontSize = TextUnitKt.getSp(16);
    public static final long style1LetterSpacing = TextUnitKt.getSp(0.5);
    /**
     * Reading AppFontFamilies initialises that class first, so normalWeight is already set when it
     * is copied.
     */
    public static final FontWeight style1FontWeight = AppFontFamilies.normalWeight;

    // Style2 Values
    public static final GenericFontFamily style2FontFamily = style1FontFamily;
    /**
     * Style2 keeps style1's family and weight; only size, line height and spacing change.
     */
    public static final long style2LineHeight = TextUnitKt.getSp(20.0);
    public static final long style2FontSize = TextUnitKt.getSp(14);
    public static final long style2LetterSpacing = TextUnitKt.getSp(0.2);
    public static final FontWeight style2FontWeight = style1FontWeight;

    // Style3 Values
    public static final GenericFontFamily style3FontFamily = style2FontFamily;
    /**
     * Style3 continues the same chain at 12 sp on a 16 sp line.
     */
    public static final long style3LineHeight = TextUnitKt.getSp(16.0);
    public static final long style3FontSize = TextUnitKt.getSp(12);
    public static final long style3LetterSpacing = TextUnitKt.getSp(0.2);
    public static final FontWeight style3FontWeight = style2FontWeight;

    // Style4 Values
    public static final GenericFontFamily style4FontFamily = AppFontFamilies.sansSerifFamily;
    /**
     * Style4 starts the sans-serif chain used by styles 4 to 9 and, through style9, by style13.
     */
    public static final long style4LineHeight = TextUnitKt.getSp(64.0);
    public static final long style4FontSize = TextUnitKt.getSp(57);
    /**
     * Assigned in the static block below rather than inline.
     */
    public static final long style4LetterSpacing;

    static {
        // Negative letter spacing of 0.2 sp
        long sp = TextUnitKt.getSp(0.2);
        // The check runs before the value is negated, as TextUnit arithmetic requires; 0.2 sp
        // passes it.
        TextUnitKt.checkArithmetic__R2X_6o(sp);
        // Keeps the sp type and negates the value, so 0.2 sp becomes -0.2 sp.
        style4LetterSpacing = TextUnitKt.pack(TextUnit.getRawType_impl(sp), -TextUnit.getValue_impl(sp));
    }

    /**
     * Style4 takes style3's weight, hence normal, even though its family changed.
     */
    public static final FontWeight style4FontWeight = style3FontWeight;

    // Style5 Values
    public static final GenericFontFamily style5FontFamily = style4FontFamily;
    /**
     * Styles 5 to 9 step down in size with zero letter spacing: 45, 36, 32, 28 and 24 sp.
     */
    public static final long style5LineHeight = TextUnitKt.getSp(52.0);
    public static final long style5FontSize = TextUnitKt.getSp(45);
    public static final long style5LetterSpacing = TextUnitKt.getSp(0.0);
    public static final FontWeight style5FontWeight = style4FontWeight;

    // Style6 Values
    public static final GenericFontFamily style6FontFamily = style5FontFamily;
    public static final long style6LineHeight = TextUnitKt.getSp(44.0);
    public static final long style6FontSize = TextUnitKt.getSp(36);
    public static final long style6LetterSpacing = TextUnitKt.getSp(0.0);
    public static final FontWeight style6FontWeight = style5FontWeight;

    // Style7 Values
    public static final GenericFontFamily style7FontFamily = style6FontFamily;
    public static final long style7LineHeight = TextUnitKt.getSp(40.0);
    public static final long style7FontSize = TextUnitKt.getSp(32);
    public static final long style7LetterSpacing = TextUnitKt.getSp(0.0);
    public static final FontWeight style7FontWeight = style6FontWeight;

    // Style8 Values
    public static final GenericFontFamily style8FontFamily = style7FontFamily;
    public static final long style8LineHeight = TextUnitKt.getSp(36.0);
    public static final long style8FontSize = TextUnitKt.getSp(28);
    public static final long style8LetterSpacing = TextUnitKt.getSp(0.0);
    public static final FontWeight style8FontWeight = style7FontWeight;

    // Style9 Values
    public static final GenericFontFamily style9FontFamily = style8FontFamily;
    public static final long style9LineHeight = TextUnitKt.getSp(32.0);
    public static final long style9FontSize = TextUnitKt.getSp(24);
    public static final long style9LetterSpacing = TextUnitKt.getSp(0.0);
    public static final FontWeight style9FontWeight = style8FontWeight;

    // Style10 Values
    public static final GenericFontFamily style10FontFamily = style3FontFamily;
    /**
     * Style10 returns to the default family through style3 and begins the medium-weight chain.
     */
    public static final long style10LineHeight = TextUnitKt.getSp(20.0);
    public static final long style10FontSize = TextUnitKt.getSp(14);
    public static final long style10LetterSpacing = TextUnitKt.getSp(0.1);
    /**
     * First use of mediumWeight; styles 11, 12, 14 and 15 inherit it.
     */
    public static final FontWeight style10FontWeight = AppFontFamilies.mediumWeight;

    // Style11 Values
    public static final GenericFontFamily style11FontFamily = style10FontFamily;
    public static final long style11LineHeight = TextUnitKt.getSp(16.0);
    public static final long style11FontSize = TextUnitKt.getSp(12);
    public static final long style11LetterSpacing = TextUnitKt.getSp(0.5);
    public static final FontWeight style11FontWeight = style10FontWeight;

    // Style12 Values
    public static final GenericFontFamily style12FontFamily = style11FontFamily;
    public static final long style12LineHeight = TextUnitKt.getSp(16.0);
    /**
     * At 11 sp this is the smallest size here, still on a 16 sp line.
     */
    public static final long style12FontSize = TextUnitKt.getSp(11);
    public static final long style12LetterSpacing = TextUnitKt.getSp(0.5);
    public static final FontWeight style12FontWeight = style11FontWeight;

    // Style13 Values
    public static final GenericFontFamily style13FontFamily = style9FontFamily;
    /**
     * Style13 follows style9, so it uses the sans-serif family and normal weight, at 22 sp.
     */
    public static final long style13LineHeight = TextUnitKt.getSp(28.0);
    public static final long style13FontSize = TextUnitKt.getSp(22);
    public static final long style13LetterSpacing = TextUnitKt.getSp(0.0);
    public static final FontWeight style13FontWeight = style9FontWeight;

    // Style14 Values
    public static final GenericFontFamily style14FontFamily = style12FontFamily;
    /**
     * Style14 follows style12's family and medium weight.
     */
    public static final long style14LineHeight = TextUnitKt.getSp(24.0);
    public static final long style14FontSize = TextUnitKt.getSp(16);
    public static final long style14LetterSpacing = TextUnitKt.getSp(0.2);
    public static final FontWeight style14FontWeight = style12FontWeight;

    // Style15 Values
    public static final GenericFontFamily style15FontFamily = style14FontFamily;
    /**
     * Style15 repeats style10's size, line height and spacing on the same family and weight.
     */
    public static final long style15LineHeight = TextUnitKt.getSp(20.0);
    public static final long style15FontSize = TextUnitKt.getSp(14);
    public static final long style15LetterSpacing = TextUnitKt.getSp(0.1);
    public static final FontWeight style15FontWeight = style14FontWeight;
}
