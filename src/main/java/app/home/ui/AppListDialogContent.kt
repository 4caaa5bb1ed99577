/*
 * Builds a centered dialog: a full-screen box whose tap calls onDismiss, holding a rounded card
 * with a title and then either an empty-state message or a fixed-column lazy grid of apps. The
 * card's width, padding, corners and grid sizes all come from the TvDimensions style and from the
 * window width read through LocalWindowInfo. Each layout node is opened with startReusableNode
 * plus createNode or useNode, and every opened node is closed by a matching endNode in reverse
 * order. Tap handlers and the grid content lambda live in the composer's remembered slots and are
 * rebuilt only when their inputs change.
 */
package app.home.ui

import android.content.pm.PackageManager

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridDslKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import compare.Comparisons
import core.UnitValue
import app.compose.functions.Function1
import app.compose.functions.Function2
import app.compose.functions.Function3
import app.compose.functions.Supplier0
import app.player2.TapGestureHandler
import math.IntRanges
import app.compose.thunks.TvDimensions
import ui.TvText

/**
 * Holds every input of the dialog as a field, and invoke reads them again on each recomposition.
 * apps is typed List<*>, so its items reach AppGridContent untyped.
 */
class AppListDialogContent(
    @JvmField val onDismiss: Supplier0,
    @JvmField val style: TvDimensions,
    @JvmField val title: String,
    @JvmField val apps: List<*>,
    @JvmField val packageManager: PackageManager,
    @JvmField val viewMode: ViewMode,
    @JvmField val onAppClick: Function3,
    @JvmField val gridContent: Function1,
    @JvmField val emptyMessage: String
) : Function2 {
    /**
     * Takes the composer and the changed bitmask as untyped arguments and returns
     * UnitValue.INSTANCE on both the run path and the skip path.
     */
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val composer = composerArg as Composer
        val changed = changedArg as Int
        // The low two bits of changed being 2 lets the composer skip the body. shouldExecute makes
        // that choice, and a false result falls through to skipToGroupEnd at the bottom.
        val shouldExecute = composer.shouldExecute((changed and 3) != 2, changed and 1)
        val unit = UnitValue.INSTANCE
        if (shouldExecute) {
            // Tracing is only emitted while a trace is in progress, and it pairs with the
            // traceEventEnd check before the return.
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    1073418506, changed, -1,
                    "com.cylalix.me.ui.screen.AppListDialog.<anonymous> (HomeDesktopScreen.kt:1040)"
                )
            }
            val companion = Modifier.Companion
            val modifier = SizeKt.`fillMaxSize$default`(companion, 0.0f, 1, null)
            val onDismiss = this.onDismiss
            // The backdrop handler is rebuilt when the onDismiss instance changed or the slot is
            // still empty on first composition, so a tap always calls the latest callback.
            val dismissChanged = composer.changed(onDismiss)
            var backdropTapHandler = composer.rememberedValue()
            if (dismissChanged || backdropTapHandler === Composer.Companion.getEmpty()) {
                backdropTapHandler = TapGestureHandler(1, onDismiss)
                composer.updateRememberedValue(backdropTapHandler)
            }
            val modifier1 = SuspendingPointerInputFilterKt.pointerInput(modifier, unit, backdropTapHandler as PointerInputEventHandler)
            val alignment = Alignment.Companion
            val policy: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getCenter(), false)
            val currentCompositeKeyHashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
            // Folds the 64-bit key hash into an Int by xoring its high and low halves. For
            // example, 0x0000000100000002 becomes 1 xor 2 = 3.
            val hashCode = (currentCompositeKeyHashCode xor (currentCompositeKeyHashCode ushr 32)).toInt()
            val currentCompositionLocalMap: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
            val modifier2 = ComposedModifierKt.materializeModifier(composer, modifier1)
            val nodeCompanion = ComposeUiNode.Companion
            val constructor: Supplier0 = nodeCompanion.getConstructor()
            // A node can only be emitted when an applier is present, and invalidApplier is called
            // otherwise.
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // A new node is created only while inserting, on first composition. On recomposition
            // the existing node is reused.
            if (composer.getInserting()) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val composer1 = Updater.constructor_impl(composer)
            androidx.compose.animation.a_2.A(nodeCompanion, composer1, policy, composer1, currentCompositionLocalMap)
            Updater.set_impl(
                composer1, modifier2,
                androidx.compose.animation.a_2.h(nodeCompanion, composer1, hashCode, composer1)
            )
            val boxScope = BoxScopeInstance.INSTANCE
            val density: Density = composer.consume(CompositionLocalsKt.getLocalDensity())
            composer.startReplaceGroup(-1882241400)
            // The container size packs the width in the upper 32 bits, so shr 32 yields the width
            // in pixels, which density turns into Dp. For example, 1920 px at density 2 gives 960
            // dp.
            val containerWidth = density.toDp_u2uoSUM(
                (composer.consume(CompositionLocalsKt.getLocalWindowInfo()).getContainerSize_YbymL2g() shr 32).toInt()
            )
            composer.endReplaceGroup()
            val style = this.style
            val scale = style.scale
            // Windows narrower than 14 × scale dp get a card at 95% width, and wider ones get 80%.
            // With scale 50 the threshold is 700 dp, so a 960 dp window gives 0.8.
            val widthFraction = if (Dp.compareTo_0680j_4(containerWidth, Dp.constructor_impl(14.0f * scale)) < 0) 0.95f else 0.8f
            val dialogPadding = style.dialogPadding
            val cornerRadius = style.cornerRadius
            val spacing = style.spacing
            val gridPadding = style.gridPadding
            // The minimum tile width is the larger of 1 dp and 20% of gridPadding. For example,
            // gridPadding 10 gives 2 dp, while gridPadding 3 gives 0.6, which is raised to 1 dp.
            val minTileWidthDp = (Comparisons.maxOf(
                Dp.box_impl(Dp.constructor_impl(1.0f)),
                Dp.box_impl(Dp.constructor_impl(style.gridPadding * 0.2f))
            ) as Dp).unbox_impl()
            val emptyStateHeight = Dp.constructor_impl(5.0f * scale)
            val gridHeight = Dp.constructor_impl(10.0f * scale)
            // All three sizes scale linearly with style.scale. At scale 50 they are 250, 500 and
            // 160 dp. Adding spacing to both sides of the division counts n tiles with n − 1 gaps.
            // With spacing 16 this gives (960 + 16) / (160 + 16) = 5.5, truncated to 5 columns.
            val estimatedTileWidth = Dp.constructor_impl(scale * 3.2f)
            // As many columns as fit into the window width, kept between 3 and 8
            val gridColumns = IntRanges.coerceIn(
                (Dp.constructor_impl(containerWidth + spacing) / Dp.constructor_impl(estimatedTileWidth + spacing)).toInt(),
                3, 8
            )
            // Modifier order matters here: width fraction first, then clipping to the rounded
            // shape so the background fill is rounded, then padding, which insets the content
            // inside the painted card.
            val modifier3 = PaddingKt.padding_3ABfNKs(
                BackgroundKt.`background_bw27NRU$default`(
                    ClipKt.clip(
                        SizeKt.fillMaxWidth(companion, widthFraction),
                        RoundedCornerShapeKt.RoundedCornerShape_0680j_4(cornerRadius)
                    ),
                    ColorKt.Color(4280163870L), null, 2, null
                ),
                dialogPadding
            )
            // No key is checked, so the card's handler is created once on first composition and
            // reused afterwards.
            var cardTapHandler = composer.rememberedValue()
            val composerCompanion = Composer.Companion
            if (cardTapHandler === composerCompanion.getEmpty()) {
                cardTapHandler = NoOpTapHandler.INSTANCE
                composer.updateRememberedValue(cardTapHandler)
            }
            val modifier4 = SuspendingPointerInputFilterKt.pointerInput(modifier3, unit, cardTapHandler as PointerInputEventHandler)
            // The card's box aligns its single child, the column, to the top start.
            val policy1: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getTopStart(), false)
            val currentCompositeKeyHashCode1 = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
            val hashCode1 = (currentCompositeKeyHashCode1 xor (currentCompositeKeyHashCode1 ushr 32)).toInt()
            val currentCompositionLocalMap1: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
            val modifier5 = ComposedModifierKt.materializeModifier(composer, modifier4)
            val constructor1: Supplier0 = nodeCompanion.getConstructor()
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.getInserting()) {
                composer.createNode(constructor1)
            } else {
                composer.useNode()
            }
            val composer2 = Updater.constructor_impl(composer)
            androidx.compose.animation.a_2.A(nodeCompanion, composer2, policy1, composer2, currentCompositionLocalMap1)
            Updater.set_impl(
                composer2, modifier5,
                androidx.compose.animation.a_2.h(nodeCompanion, composer2, hashCode1, composer2)
            )
            val arrangement = Arrangement.INSTANCE
            // The column stacks the title above the content from the top down, aligned to the
            // start edge.
            val policy2: MeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement.getTop(), alignment.getStart(), composer, 0)
            val currentCompositeKeyHashCode2 = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
            val hashCode2 = (currentCompositeKeyHashCode2 xor (currentCompositeKeyHashCode2 ushr 32)).toInt()
            val currentCompositionLocalMap2: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
            val modifier6 = ComposedModifierKt.materializeModifier(composer, companion)
            val constructor2: Supplier0 = nodeCompanion.getConstructor()
            if (composer.getApplier() == null) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.getInserting()) {
                composer.createNode(constructor2)
            } else {
                composer.useNode()
            }
            val composer3 = Updater.constructor_impl(composer)
            androidx.compose.animation.a_2.A(nodeCompanion, composer3, policy2, composer3, currentCompositionLocalMap2)
            Updater.set_impl(
                composer3, modifier6,
                androidx.compose.animation.a_2.h(nodeCompanion, composer3, hashCode2, composer3)
            )
            val columnScope = ColumnScopeInstance.INSTANCE
            val titleFontSize = style.titleFontSize
            val columnTitleWeight = FontWeight.Companion.getBold()
            val colorCompanion = Color.Companion
            val white = colorCompanion.getWhite_0d7_KjU()
            // The only padding on the title is below it, equal to style.spacing, which separates
            // it from the message or the grid.
            val modifier7 = PaddingKt.`padding_qDBjuR0$default`(companion, 0.0f, 0.0f, 0.0f, style.spacing, 7, null)
            TvText.Text(
                title, modifier7, white, titleFontSize, columnTitleWeight, 0L, null, 0L, 0, false, 0, 0, null, null,
                composer, 196992, 0, 131024
            )
            val apps = this.apps
            // The empty and non-empty branches use distinct replace-group keys, so switching
            // between them replaces the whole subtree instead of reusing nodes across branches.
            if (apps.isEmpty()) {
                composer.startReplaceGroup(2048303553)
                // The empty-state box spans the card width at the scaled emptyStateHeight and
                // centers the message.
                val modifier8 = SizeKt.height_3ABfNKs(
                    SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null),
                    emptyStateHeight
                )
                val policy3: MeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getCenter(), false)
                val currentCompositeKeyHashCode3 = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
                val hashCode3 = (currentCompositeKeyHashCode3 xor (currentCompositeKeyHashCode3 ushr 32)).toInt()
                val currentCompositionLocalMap3: CompositionLocalMap = composer.getCurrentCompositionLocalMap()
                val modifier9 = ComposedModifierKt.materializeModifier(composer, modifier8)
                val constructor3: Supplier0 = nodeCompanion.getConstructor()
                if (composer.getApplier() == null) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.getInserting()) {
                    composer.createNode(constructor3)
                } else {
                    composer.useNode()
                }
                val composer4 = Updater.constructor_impl(composer)
                androidx.compose.animation.a_2.A(nodeCompanion, composer4, policy3, composer4, currentCompositionLocalMap3)
                Updater.set_impl(
                    composer4, modifier9,
                    androidx.compose.animation.a_2.h(nodeCompanion, composer4, hashCode3, composer4)
                )
                // The empty message is drawn in white at 70% alpha.
                val textColor = Color.`copy_wmQWz5c$default`(colorCompanion.getWhite_0d7_KjU(), 0.7f, 0.0f, 0.0f, 0.0f, 14, null)
                TvText.Text(
                    emptyMessage, null, textColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null,
                    composer, 384, 0, 131066
                )
                // Closes the empty-state box before its replace group ends, keeping node and group
                // nesting balanced.
                composer.endNode()
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(2049019746)
                // The column count is fixed at gridColumns, so it only changes when the window
                // width or the style changes.
                val fixed = GridCells.Fixed(gridColumns)
                val modifier8 = SizeKt.height_3ABfNKs(
                    SizeKt.`fillMaxWidth$default`(companion, 0.0f, 1, null),
                    gridHeight
                )
                val contentPadding: PaddingValues = PaddingKt.PaddingValues_0680j_4(gridPadding)
                val horizontalArrangement = arrangement.spacedBy_0680j_4(spacing)
                val verticalArrangement = arrangement.spacedBy_0680j_4(spacing)
                // Each input is checked for change, apps and packageManager by instance and
                // viewMode by ordinal. Non-short-circuit or keeps every changed call running each
                // time, so the composer visits the same slots on every pass. Any change rebuilds
                // AppGridContent.
                val appsChanged = composer.changedInstance(apps)
                val packageManager = this.packageManager
                val pmChanged = appsChanged or composer.changedInstance(packageManager)
                val viewMode = this.viewMode
                val viewModeChanged = pmChanged or composer.changed(viewMode.ordinal)
                val onAppClick = this.onAppClick
                val clickChanged = viewModeChanged or composer.changed(onAppClick)
                val gridContent = this.gridContent
                val invalid = clickChanged or composer.changed(gridContent) or composer.changed(style) or
                        composer.changed(minTileWidthDp) or composer.changed(gridPadding)
                var gridItems = composer.rememberedValue()
                if (invalid || gridItems === composerCompanion.getEmpty()) {
                    val content = AppGridContent(
                        apps, packageManager, viewMode, onAppClick, gridContent, style, minTileWidthDp, gridPadding
                    )
                    composer.updateRememberedValue(content)
                    gridItems = content
                }
                // The grid has a fixed height, so items beyond gridHeight scroll inside it. Its
                // spacing is the same in both directions, and its content padding equals
                // gridPadding.
                LazyGridDslKt.LazyVerticalGrid(
                    fixed, modifier8, null, contentPadding, false, verticalArrangement, horizontalArrangement, null,
                    false, null, gridItems as Function1, composer, 0, 0, 916
                )
                composer.endReplaceGroup()
            }
            // These three calls close the column, the card box and the backdrop box, in reverse
            // order of opening.
            composer.endNode()
            composer.endNode()
            composer.endNode()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
            return unit
        }
        // The skip path leaves the previous output of this group untouched.
        composer.skipToGroupEnd()
        return unit
    }
}
