/*
 * Renders the inner content of an episode card by driving the Compose Composer directly rather
 * than through composable calls. invoke receives a ColumnScope, the Composer and the changed bit
 * mask as untyped arguments. It then builds one outer box with a minimum height taken from
 * cardHeight. Inside it come an optional badge box aligned to the top end and a centered white
 * title. variant only decides how the title is read from content. Nodes and groups must open and
 * close in a strict order: the outer node is opened, the badge node is opened and closed inside a
 * replace group, the title is emitted, and only then is the outer node closed.
 */
package app.vod.ui

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.ColorKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitKt

import com.cylalix.me.data.model.VodEpisode
import components.TvText
import app.compose.thunks.TvDimensions

/**
 * Card content for an episode: an optional badge in the top end corner and a centered title.
 * Variant 0 shows [content] as a plain title string, any other variant the title of a [VodEpisode].
 */
class EpisodeCardContent(
    @JvmField val cardHeight: Float,
    @JvmField val dimensions: TvDimensions,
    @JvmField val badge: String,
    @JvmField val badgeColor: Long,
    @JvmField val content: Any?,
    @JvmField val badgeTextColor: Long,
    @JvmField val variant: Int
) : (Any?, Any?, Any?) -> Any? {

    /**
     * Called as a composable lambda; the three arguments are cast inside, so a wrong argument type
     * fails at the cast. It always returns Unit. Both branches emit the same node tree and differ
     * only in where the title comes from and in their trace and group keys.
     */
    override fun invoke(scopeArg: Any?, composerArg: Any?, changedArg: Any?): Any? {
        // A variant of 0 treats content as an optional title string; any other value treats it as
        // a VodEpisode.
        when (variant) {
            0 -> {
                // Null content gives a null title here, while non-String content fails the cast.
                val title = content as String?
                val scope = scopeArg as ColumnScope
                val composer = composerArg as Composer
                val changed = changedArg as Int
                // The body runs only when shouldExecute accepts the changed mask and its lowest
                // bit; otherwise skipToGroupEnd below keeps what was emitted last time, so the
                // badge and title are not rebuilt.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    // traceEventStart here pairs with the traceEventEnd after the outer node is
                    // closed; both check isTraceInProgress so they stay matched.
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(1464304783, changed, -1,
                            "com.cylalix.me.ui.screen.vod.VodDetailScreen.EpisodeItem.<anonymous> (VodDetailScreen.kt:238)")
                    }
                    val companion = Modifier.Companion
                    // The outer box wraps its width and gets a minimum height of 0.82 times
                    // cardHeight with no maximum; for a cardHeight of 120 that is 98.4 dp.
                    val modifier = SizeKt.`heightIn_VpY3zN4$default`(SizeKt.`wrapContentWidth$default`(companion,
                        null, false, 3, null), Dp.constructor_impl(cardHeight * 0.82f), 0.0f, 2, null)
                    val dimensions = this.dimensions
                    val spacing = dimensions.spacing
                    // Adds vertical padding of 0.2 times spacing and no horizontal padding; for a
                    // spacing of 10 that is 2 dp at top and bottom.
                    val paddedModifier = PaddingKt.`padding_VpY3zN4$default`(modifier, 0.0f,
                        Dp.constructor_impl(0.2f * spacing), 1, null)
                    val alignment = Alignment.Companion
                    // Children of the outer box are centered unless they set their own alignment,
                    // as the badge does.
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getCenter(), false)
                    val keyHashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
                    // The 64-bit composite key hash is folded into an Int by xoring its high half
                    // into its low half before toInt truncates it.
                    val keyHash = (keyHashCode xor (keyHashCode ushr 32)).toInt()
                    val localMap = composer.getCurrentCompositionLocalMap()
                    val materializedModifier = ComposedModifierKt.materializeModifier(composer, paddedModifier)
                    val nodeCompanion = ComposeUiNode.Companion
                    val constructor = nodeCompanion.getConstructor()
                    // A missing applier is reported before any node is started.
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    // While inserting, which means the first composition at this spot, a new
                    // layout node is created; otherwise the existing node is reused. This node
                    // stays open until the endNode at the end of the body, and the badge box and
                    // title are emitted inside it.
                    composer.startReusableNode()
                    if (composer.getInserting()) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val updater = Updater.constructor_impl(composer)
                    // The measure policy, composition locals, materialized modifier and key hash
                    // all reach the new or reused node through this updater.
                    androidx.compose.animation.a_2.A(nodeCompanion, updater, measurePolicy, updater, localMap)
                    Updater.set_impl_2(updater, materializedModifier,
                        androidx.compose.animation.a_2.h(nodeCompanion, updater, keyHash, updater))
                    val boxScope = BoxScopeInstance.INSTANCE
                    val badge = this.badge
                    // Both branches open a replace group with their own key, so the single
                    // endReplaceGroup after them stays balanced whichever branch ran.
                    if (!i4.n_2.T0(badge)) {
                        composer.startReplaceGroup(-1114572195)
                        // The badge is aligned to the top end of the outer box, which overrides
                        // the box's center alignment.
                        val alignedModifier = boxScope.align(companion, alignment.getTopEnd())
                        val zeroPadding = 0f
                        // Modifiers apply in order: zero padding, a clip to rounded corners of 0.6
                        // times cornerRadius, the badgeColor background inside that clip, then
                        // horizontal padding of 0.35 times spacing. With a cornerRadius of 10 and
                        // a spacing of 10 this gives 6 dp corners and 3.5 dp side padding, with no
                        // vertical padding.
                        val badgeModifier = PaddingKt.padding_VpY3zN4(BackgroundKt.`background_bw27NRU$default`(ClipKt.clip(PaddingKt.padding_3ABfNKs(alignedModifier,
                            Dp.constructor_impl(zeroPadding)),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(dimensions.cornerRadius * 0.6f))),
                            badgeColor, null, 2, null), Dp.constructor_impl(0.35f * spacing), Dp.constructor_impl(zeroPadding))
                        // The badge box places its single text child with a top start policy.
                        val badgeMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getTopStart(), false)
                        val badgeKeyHashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
                        val badgeKeyHash = (badgeKeyHashCode xor (badgeKeyHashCode ushr 32)).toInt()
                        val badgeLocalMap = composer.getCurrentCompositionLocalMap()
                        val badgeMaterializedModifier = ComposedModifierKt.materializeModifier(composer, badgeModifier)
                        val badgeConstructor = nodeCompanion.getConstructor()
                        if (composer.getApplier() == null) {
                            ComposablesKt.invalidApplier()
                        }
                        // This is the same create-or-reuse step as for the outer box; the badge
                        // node is closed right after its text, before the outer box continues.
                        composer.startReusableNode()
                        if (composer.getInserting()) {
                            composer.createNode(badgeConstructor)
                        } else {
                            composer.useNode()
                        }
                        val badgeUpdater = Updater.constructor_impl(composer)
                        androidx.compose.animation.a_2.A(nodeCompanion, badgeUpdater, badgeMeasurePolicy, badgeUpdater,
                            badgeLocalMap)
                        Updater.set_impl_2(badgeUpdater, badgeMaterializedModifier,
                            androidx.compose.animation.a_2.h(nodeCompanion, badgeUpdater, badgeKeyHash, badgeUpdater))
                        val badgeFontSize = dimensions.badgeFontSize
                        val bold = FontWeight.Companion.getBold()
                        val ellipsis = TextOverflow.Companion.getEllipsis_gIe3tQ8()
                        // The badge text is bold, uses badgeTextColor and badgeFontSize, and cuts
                        // overlong text with an ellipsis overflow.
                        TvText.Text(badge, null, badgeTextColor, badgeFontSize, bold, 0L, null, 0L, ellipsis, false, 1, 0,
                            null, null, composer, 196608, 3120, 120786)
                        composer.endNode()
                    } else {
                        // Without a badge, this empty group keeps the group sequence the same
                        // shape as when a badge is present.
                        composer.startReplaceGroup(-1124537331)
                    }
                    composer.endReplaceGroup()
                    val titleFontSize = dimensions.titleFontSize
                    val bold = FontWeight.Companion.getBold()
                    val white = ColorKt.Color(-1)
                    val clip = TextOverflow.Companion.getClip_gIe3tQ8()
                    val center = TextAlign.Companion.getCenter_e0LSkKk()
                    val fontSize = dimensions.titleFontSize
                    // The font size must pass this arithmetic check before its value is scaled;
                    // the pack call keeps the same unit type, so a 20 sp title gets a 24 sp line
                    // height.
                    TextUnitKt.checkArithmetic__R2X_6o(fontSize)
                    // Line height is 1.2 times the title font size
                    val lineHeight = TextUnitKt.pack(TextUnit.getRawType_impl(fontSize), TextUnit.getValue_impl(fontSize) * 1.2f)
                    // The title is emitted after the badge as the next child of the outer box. It
                    // is bold, white and centered, with horizontal padding of 2.9 times spacing,
                    // which is 29 dp for a spacing of 10. It uses a clip overflow, so text is cut
                    // at the bounds rather than ellipsized.
                    TvText.Text(title,
                        PaddingKt.`padding_VpY3zN4$default`(companion, Dp.constructor_impl(2.9f * spacing), 0.0f, 2,
                            null), white, titleFontSize, bold, 0L, TextAlign.box_impl(center), lineHeight, clip, true,
                        Int.MAX_VALUE, 0, null, null, composer, 196992, 3504, 115152)
                    // Closes the outer box opened above; leaving it open would unbalance the node
                    // stack for whatever composes next.
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    // A skipped composition leaves the previously emitted nodes and groups in
                    // place.
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                // Any non-zero variant needs a VodEpisode here; null or other content fails this
                // cast.
                val episode = content as VodEpisode
                val scope = scopeArg as ColumnScope
                val composer = composerArg as Composer
                val changed = changedArg as Int
                // The skip rule and node tree are the same as for variant 0, but with different
                // trace and group keys.
                if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventStart(-2145927419, changed, -1,
                            "com.cylalix.me.ui.screen.vod.VodEpisodesFlow.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (VodUiComponents.kt:348)")
                    }
                    val companion = Modifier.Companion
                    val modifier = SizeKt.`heightIn_VpY3zN4$default`(SizeKt.`wrapContentWidth$default`(companion,
                        null, false, 3, null), Dp.constructor_impl(cardHeight * 0.82f), 0.0f, 2, null)
                    val dimensions = this.dimensions
                    val spacing = dimensions.spacing
                    val paddedModifier = PaddingKt.`padding_VpY3zN4$default`(modifier, 0.0f,
                        Dp.constructor_impl(0.2f * spacing), 1, null)
                    val alignment = Alignment.Companion
                    val measurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getCenter(), false)
                    val keyHashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
                    val keyHash = (keyHashCode xor (keyHashCode ushr 32)).toInt()
                    val localMap = composer.getCurrentCompositionLocalMap()
                    val materializedModifier = ComposedModifierKt.materializeModifier(composer, paddedModifier)
                    val nodeCompanion = ComposeUiNode.Companion
                    val constructor = nodeCompanion.getConstructor()
                    if (composer.getApplier() == null) {
                        ComposablesKt.invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.getInserting()) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val updater = Updater.constructor_impl(composer)
                    androidx.compose.animation.a_2.A(nodeCompanion, updater, measurePolicy, updater, localMap)
                    Updater.set_impl_2(updater, materializedModifier,
                        androidx.compose.animation.a_2.h(nodeCompanion, updater, keyHash, updater))
                    val boxScope = BoxScopeInstance.INSTANCE
                    val badge = this.badge
                    // The badge condition and group balancing work as in variant 0, with different
                    // group keys.
                    if (!i4.n_2.T0(badge)) {
                        composer.startReplaceGroup(1910752211)
                        val alignedModifier = boxScope.align(companion, alignment.getTopEnd())
                        val zeroPadding = 0f
                        val badgeModifier = PaddingKt.padding_VpY3zN4(BackgroundKt.`background_bw27NRU$default`(ClipKt.clip(PaddingKt.padding_3ABfNKs(alignedModifier,
                            Dp.constructor_impl(zeroPadding)),
                            RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(dimensions.cornerRadius * 0.6f))),
                            badgeColor, null, 2, null), Dp.constructor_impl(0.35f * spacing), Dp.constructor_impl(zeroPadding))
                        val badgeMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignment.getTopStart(), false)
                        val badgeKeyHashCode = ComposablesKt.getCurrentCompositeKeyHashCode(composer, 0)
                        val badgeKeyHash = (badgeKeyHashCode xor (badgeKeyHashCode ushr 32)).toInt()
                        val badgeLocalMap = composer.getCurrentCompositionLocalMap()
                        val badgeMaterializedModifier = ComposedModifierKt.materializeModifier(composer, badgeModifier)
                        val badgeConstructor = nodeCompanion.getConstructor()
                        if (composer.getApplier() == null) {
                            ComposablesKt.invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.getInserting()) {
                            composer.createNode(badgeConstructor)
                        } else {
                            composer.useNode()
                        }
                        val badgeUpdater = Updater.constructor_impl(composer)
                        androidx.compose.animation.a_2.A(nodeCompanion, badgeUpdater, badgeMeasurePolicy, badgeUpdater,
                            badgeLocalMap)
                        Updater.set_impl_2(badgeUpdater, badgeMaterializedModifier,
                            androidx.compose.animation.a_2.h(nodeCompanion, badgeUpdater, badgeKeyHash, badgeUpdater))
                        val badgeFontSize = dimensions.badgeFontSize
                        val bold = FontWeight.Companion.getBold()
                        val ellipsis = TextOverflow.Companion.getEllipsis_gIe3tQ8()
                        TvText.Text(badge, null, badgeTextColor, badgeFontSize, bold, 0L, null, 0L, ellipsis, false, 1, 0,
                            null, null, composer, 196608, 3120, 120786)
                        composer.endNode()
                    } else {
                        composer.startReplaceGroup(1892976067)
                    }
                    composer.endReplaceGroup()
                    // Line breaks in the episode title are shown as spaces
                    val title = i4.n_2.k1(i4.u.C0(i4.u.C0(episode.title, '\n', ' '), '\r', ' ')).toString()
                    val titleFontSize = dimensions.titleFontSize
                    val bold = FontWeight.Companion.getBold()
                    val white = ColorKt.Color(-1)
                    val clip = TextOverflow.Companion.getClip_gIe3tQ8()
                    val center = TextAlign.Companion.getCenter_e0LSkKk()
                    val fontSize = dimensions.titleFontSize
                    TextUnitKt.checkArithmetic__R2X_6o(fontSize)
                    // Line height is 1.2 times the title font size
                    val lineHeight = TextUnitKt.pack(TextUnit.getRawType_impl(fontSize), TextUnit.getValue_impl(fontSize) * 1.2f)
                    // Emitted exactly as in variant 0, with padding of 2.9 times spacing, centered
                    // text and a clip overflow.
                    TvText.Text(title,
                        PaddingKt.`padding_VpY3zN4$default`(companion, Dp.constructor_impl(spacing * 2.9f), 0.0f, 2,
                            null), white, titleFontSize, bold, 0L, TextAlign.box_impl(center), lineHeight, clip, true,
                        Int.MAX_VALUE, 0, null, null, composer, 196992, 3504, 115152)
                    // Closes the outer box for this variant, matching the startReusableNode above.
                    composer.endNode()
                    if (ComposerKt.isTraceInProgress()) {
                        ComposerKt.traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
