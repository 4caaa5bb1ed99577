/*
 * Draws the body of a card or grid cell, picked by an integer kind: a short text button, a
 * centered arrow icon, or a full-width loading row. Every branch wraps its content in a centered
 * Box. That Box is sized either by padding around the content or by filling the space the caller
 * gives it. All spacing, font and icon sizes come from the shared TvDimensions passed in.
 */
package app.home.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight

import app.compose.thunks.TvDimensions
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import app.vod.ui.VodInlineLoading

import com.cylalix.me.R

/**
 * Card and grid item contents; [kind] picks the variant. The scope is a
 * ColumnScope for card bodies (0..4) and a LazyGridItemScope for grid items.
 */
internal class CardContentRenderer(
    private val sizes: TvDimensions,
    private val kind: Int
) : @Composable (Any) -> Unit {
    @Composable
    override operator fun invoke(scope: Any) {
        // Kinds 0 and 2 size themselves from padding around their text. Kinds 1, 3 and 4 fill the
        // parent and center the content, so the caller's slot sets their size.
        when (kind) {
            0 -> {
                Box(
                    modifier = Modifier.padding(
                        horizontal = sizes.paddingMedium,
                        vertical = sizes.paddingSmall * 0.75f
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    // Bold text in Color.White, the only text variant here using Color.White
                    // rather than Color(-1); both give the same opaque white.
                    Text(
                        text = "\u5220\u9664",
                        color = Color.White,
                        fontSize = sizes.bodySmall,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            1 -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The arrow is tinted white at 75% alpha, and the content description gives
                    // accessibility services a fixed label.
                    Icon(
                        painter = painterResource(R.drawable.ic_arrow_down),
                        contentDescription = "\u663E\u793A\u6240\u6709\u5E94\u7528",
                        modifier = Modifier.size(sizes.iconMedium),
                        tint = Color.White.copy(alpha = 0.75f)
                    )
                }
            }
            2 -> {
                Box(
                    modifier = Modifier.padding(
                        horizontal = sizes.paddingMedium,
                        vertical = sizes.paddingSmall
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    // Color(-1) is the ARGB int 0xFFFFFFFF, which is opaque white. The text
                    // matches kind 4, but it uses labelMedium and padding instead of filling the
                    // slot.
                    Text(
                        text = "\u6E05\u7A7A",
                        color = Color(-1),
                        fontSize = sizes.labelMedium,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            3 -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "\u9000\u683C",
                        color = Color(-1),
                        fontSize = sizes.bodyMedium,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            // Same text and color as kind 2, but at bodyMedium and filling the slot, which matches
            // kind 3's layout.
            4 -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "\u6E05\u7A7A",
                        color = Color(-1),
                        fontSize = sizes.bodyMedium,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            5 -> {
                // The row spans the full width with vertical padding only, so its height is the
                // loading indicator's height plus twice paddingSmall.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = sizes.paddingSmall),
                    contentAlignment = Alignment.Center
                ) {
                    VodInlineLoading(
                        text = "\u52A0\u8F7D\u66F4\u591A...",
                        modifier = null
                    )
                }
            }
            else -> {
                // Any kind outside 0..5, negative values included, renders the same loading row as
                // kind 5.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = sizes.paddingSmall),
                    contentAlignment = Alignment.Center
                ) {
                    VodInlineLoading(
                        text = "\u52A0\u8F7D\u66F4\u591A...",
                        modifier = null
                    )
                }
            }
        }
    }
}
