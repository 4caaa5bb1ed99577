/*
 * Builds a card body from stored fields. It first builds an image request for imageUrl with
 * crossfade on. It then stacks, in a top-aligned column, the image cropped to full width and
 * imageHeight with rounded corners, the title, and an optional subtitle. Spacing, corner radius
 * and font sizes come from the TvDimensions passed in. The subtitle colour comes from ThemeValues.
 */
package app.vod.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.compose.thunks.TvDimensions
import app.compose.thunks.ThemeValues
import app.image.ImageRequestBuilder
import app.image.PromoImage
import androidx.tv.material3.Text

// Poster image with a centred title and, when present, a one-line subtitle below it.
class PosterCardContent(
    private val imageUrl: String?,
    private val title: String,
    private val imageHeight: Dp,
    private val style: TvDimensions,
    private val subtitle: String?
) : @Composable () -> Unit {
    @Composable
    public override fun invoke(): Unit {
        val context = LocalContext.current
        val posterHeight = imageHeight
        val spacing = style.paddingSmall
        // A new request is built on every recomposition, using the current LocalContext.
        val builder = ImageRequestBuilder(context)
        builder.data = imageUrl
        builder.crossfade(true)
        val request = builder.build()
        Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            PromoImage(request, title, Modifier.fillMaxWidth().height(posterHeight).clip(RoundedCornerShape(style.cornerMedium)), ContentScale.Crop)
            Spacer(Modifier.height(spacing))
            // Line height is 1.3 times the font size, so 12.sp gives 15.6.sp. A title past two
            // lines ends in an ellipsis.
            Text(text = title, modifier = Modifier.fillMaxWidth().padding(horizontal = spacing), color = Color.White, fontSize = style.bodySmall, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center, lineHeight = style.bodySmall * 1.3f, overflow = TextOverflow.Ellipsis, maxLines = 2)
            // Null, empty or whitespace-only subtitles end up blank and are skipped together with
            // their spacer. A subtitle of "  S1  " shows as "S1".
            val trimmedSubtitle = subtitle?.trim() ?: ""
            if (trimmedSubtitle.isNotBlank()) {
                // Half the small padding, so 8.dp gives 4.dp.
                Spacer(Modifier.height(spacing / 2))
                Text(text = trimmedSubtitle, modifier = Modifier.fillMaxWidth().padding(horizontal = spacing), color = ThemeValues.colorMuted, fontSize = style.labelSmall, textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
        }
    }
}
