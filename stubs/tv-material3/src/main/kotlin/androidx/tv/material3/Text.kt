// Stand-in for androidx.tv.material3 (androidx.tv:tv-material is not in the registry): Text and Icon with the
// parameters the app passes, drawn by androidx.compose.foundation's BasicText and Image.
package androidx.tv.material3

import androidx.compose.foundation.Image
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    maxLines: Int = Int.MAX_VALUE
) {
    // This stub builds the style from these arguments alone, so no theme typography applies,
    // unlike the library Text, which starts from LocalTextStyle.
    BasicText(
        text,
        modifier,
        style = TextStyle(
            color = color.takeOrElse { LocalContentColor.current },
            fontSize = fontSize,
            fontWeight = fontWeight,
            letterSpacing = letterSpacing,
            textAlign = textAlign ?: TextAlign.Unspecified,
            lineHeight = lineHeight
        ),
        overflow = overflow,
        maxLines = maxLines
    )
}

@Composable
fun Icon(
    painter: Painter,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current
) {
    // Image gives no default size here, unlike the library Icon, which falls back to 24 dp when
    // the painter has no intrinsic size.
    Image(painter, contentDescription, modifier, colorFilter = if (tint.isSpecified) ColorFilter.tint(tint) else null)
}
