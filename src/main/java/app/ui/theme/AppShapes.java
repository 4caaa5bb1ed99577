/*
 * Shape constants for Compose: a GenericShape built from ShapePaths.genericShapeBuilder, a
 * rectangle, and rounded shapes with the same radius on every corner. Further rounded shapes and
 * the circle shape are created in static blocks and not stored.
 */
package app.ui.theme;

import androidx.compose.foundation.shape.GenericShape;
import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;
import androidx.compose.ui.graphics.RectangleShapeKt;
import androidx.compose.ui.graphics.Shape;
import androidx.compose.ui.unit.Dp;

public abstract class AppShapes {
    /**
     * The outline path comes from the builder held in ShapePaths.
     */
    public static final GenericShape genericShape = new GenericShape(ShapePaths.genericShapeBuilder);
    /**
     * Radii are in dp, built with Dp.constructor_impl; this one is 28 dp on all four corners.
     */
    public static final RoundedCornerShape extraLargeShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(28f));

    static {
        // Created but not kept
        RoundedCornerShapeKt.RoundedCornerShape_a9UjIt4(Dp.constructor_impl(28f), Dp.constructor_impl(28f), Dp.constructor_impl(0f), Dp.constructor_impl(0f));
    }

    /**
     * 4 dp on all corners.
     */
    public static final RoundedCornerShape smallShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(4f));

    static {
        // Created but not kept
        RoundedCornerShapeKt.RoundedCornerShape_a9UjIt4(Dp.constructor_impl(4f), Dp.constructor_impl(4f), Dp.constructor_impl(0f), Dp.constructor_impl(0f));
        RoundedCornerShapeKt.getCircleShape();
    }

    /**
     * 16 dp on all corners.
     */
    public static final RoundedCornerShape mediumShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(16f));

    static {
        // Created but not kept
        RoundedCornerShapeKt.RoundedCornerShape_a9UjIt4(Dp.constructor_impl(0f), Dp.constructor_impl(16f), Dp.constructor_impl(16f), Dp.constructor_impl(0f));
        RoundedCornerShapeKt.RoundedCornerShape_a9UjIt4(Dp.constructor_impl(16f), Dp.constructor_impl(16f), Dp.constructor_impl(0f), Dp.constructor_impl(0f));
    }

    /**
     * 12 dp on all corners; mediumShape uses 16 dp.
     */
    public static final RoundedCornerShape largeShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(12f));
    /**
     * The shared rectangle shape from Compose graphics.
     */
    public static final Shape rectangleShape = RectangleShapeKt.getRectangleShape();
    /**
     * 8 dp on all corners.
     */
    public static final RoundedCornerShape mediumSmallShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(8f));
}
