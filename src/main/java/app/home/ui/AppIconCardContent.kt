/*
 * Draws an app card as a centered column: the icon turned into a bitmap, a small spacer, then the
 * label on one line. The bitmap is cached with remember, so the conversion runs again only when a
 * different drawable is passed in.
 */
package app.home.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.compose.thunks.TvDimensions
import app.text.TvText

/**
 * icon is the app's drawable. label is both the label text and the content description. dimensions
 * supplies every size used.
 */
class AppIconCardContent(
    val padding: Dp,
    val icon: Drawable,
    val label: String,
    val dimensions: TvDimensions
) {
    @Composable
    fun Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The cache key is the drawable instance, so passing the same icon object reuses the
            // bitmap across recompositions.
            val bitmap = remember(icon) {
                if (icon is BitmapDrawable) {
                    // A BitmapDrawable already holds a bitmap, so it is shown directly without
                    // being drawn again.
                    icon.bitmap
                } else {
                    // drawables without an intrinsic size are rendered at 48x48
                    val intrinsicWidth = if (icon.intrinsicWidth > 0) icon.intrinsicWidth else 48
                    // Each axis falls back on its own, so an icon reporting 96 by -1 gets a 96x48
                    // bitmap.
                    val intrinsicHeight = if (icon.intrinsicHeight > 0) icon.intrinsicHeight else 48
                    val bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(bitmap)
                    // Bounds must be set before draw, because a drawable paints into its bounds;
                    // matching the canvas makes the icon fill the bitmap. This also changes the
                    // bounds of the passed drawable itself.
                    icon.setBounds(0, 0, canvas.width, canvas.height)
                    icon.draw(canvas)
                    bitmap
                }
            }
            // The box is 1.2 times iconLarge, so iconLarge 50 gives 60 dp; Crop fills that square
            // and trims any overflow, then the corners are rounded with radius Gray300.
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = label,
                modifier = Modifier
                    .size(Dp(dimensions.iconLarge * 1.2f))
                    .clip(RoundedCornerShape(dimensions.Gray300)),
                contentScale = ContentScale.Crop
            )
            // The gap is half of paddingSmall, so paddingSmall 8 gives 4 dp.
            Spacer(modifier = Modifier.height(Dp(dimensions.paddingSmall * 0.5f)))
            // softWrap false with maxLines 1 keeps a long label on a single line that ends in an
            // ellipsis.
            TvText(
                text = label,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = dimensions.bodySmall,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}
