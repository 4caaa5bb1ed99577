/*
 * Draws the body of one app card inside a column scope. It shows a light diagonal gradient when
 * the card is highlighted, then a centered icon above a single-line name, and in delete mode a
 * dark overlay holding a red-bordered button. The icon comes either from a base64 data URL decoded
 * into a bitmap or from DesktopMediaCache through an image request. The highlighted and isFocused
 * holders are shared with the caller. The overlay sends taps and key events to onClick and
 * onDelete.
 */
package app.home.ui

import app.compose.thunks.ProviderThunk
import app.compose.thunks.TvDimensions
import android.content.Context
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import app.update.DesktopMediaCache
import com.cylalix.me.data.model.DesktopApp
import app.image.rememberRequestPainter
import n2.ImageRequestBuilder
import v1.ButtonDefaults
import v1.IconButton
import v1.TvText
import app.player2.TapGestureHandler

/**
 * Implements the composable ColumnScope lambda type, so an instance can be passed wherever a
 * column content block is expected. All inputs are fixed at construction. Only the MutableState
 * fields can change what is shown between recompositions.
 */
class HomeAppCardContent(
    private val deletable: Boolean,
    private val padding: Dp,
    private val onClick: () -> Unit,
    private val highlighted: MutableState<Boolean>,
    private val app: DesktopApp,
    private val context: Context,
    private val iconSize: Dp,
    private val cardStyle: TvDimensions,
    private val spacing: Dp,
    private val focusRequester: FocusRequester,
    private val onDelete: () -> Unit,
    private val isFocused: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override operator fun invoke(columnScope: ColumnScope) {
        val corner = cardStyle.cornerSmall
        val cardCorner = cardStyle.cornerMedium
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The gradient is skipped in delete mode. There the black overlay, drawn after the
            // column and so on top of it, covers the card.
            if (highlighted.value && !deletable) {
                // The brush runs from the top-left corner to a point 260 px right and down. With
                // the default clamp tiling, everything past that point stays transparent, so only
                // the corner region is lit.
                Box(
                    modifier =
                        Modifier.fillMaxSize().background(
                            brush =
                                Brush.linearGradient(
                                    colors =
                                        listOf(
                                            Color.White.copy(alpha = 0.28f),
                                            Color.White.copy(alpha = 0.10f),
                                            Color.Transparent,
                                        ),
                                    start = Offset(0f, 0f),
                                    end = Offset(260f, 260f),
                                ),
                        ),
                )
            }
            Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Icons given as data URLs are decoded in place; anything else goes through the image request.
                if (app.icon.startsWith("data:image", false)) {
                    // Keyed on the icon string, so decoding runs once per icon value and not on
                    // every recomposition.
                    val iconBitmap = remember(app.icon) {
                        val iconData = app.icon
                        try {
                            // Flag 0 is Base64.DEFAULT. For "data:image/png;base64,<payload>" only
                            // <payload> is decoded. If the marker is missing, the whole string is
                            // decoded, and a decode error is caught below as null.
                            val bytes = Base64.decode(iconData.substringAfter("base64,"), 0)
                            // Returns null for bytes that are not a decodable image. Both kinds of
                            // failure therefore end in a null bitmap.
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        } catch (exception: Exception) {
                            null
                        }
                    }
                    // With no bitmap, nothing takes the icon's place, so the name moves up to sit
                    // under the spacer.
                    if (iconBitmap != null) {
                        Image(
                            bitmap = iconBitmap.asImageBitmap(),
                            contentDescription = app.name,
                            modifier =
                                Modifier.size(iconSize).clip(RoundedCornerShape(corner)),
                            contentScale = ContentScale.Crop,
                        )
                    }
                } else {
                    val iconFile =
                        remember(app.icon) {
                            // Loads synchronously during the first composition, so the first frame
                            // already has data for the request.
                            mutableStateOf(DesktopMediaCache.loadIcon(context, app.icon))
                        }
                    // Runs again whenever app.icon changes, replacing the cached value off the
                    // composition pass.
                    LaunchedEffect(app.icon) {
                        val isDataUrlImage = app.icon.startsWith("data:image", false)
                        if (!isDataUrlImage) {
                            // Writing the state triggers recomposition, which rebuilds the request
                            // below with the new data.
                            iconFile.value = DesktopMediaCache.loadIcon(context, app.icon)
                        }
                    }
                    // The request is rebuilt on each recomposition, so it always follows the
                    // current iconFile value.
                    val imageRequestBuilder = ImageRequestBuilder(context)
                    imageRequestBuilder.data = iconFile.value
                    imageRequestBuilder.crossfade(true)
                    Image(
                        painter = rememberRequestPainter(imageRequestBuilder.build()),
                        contentDescription = app.name,
                        modifier =
                            Modifier.size(iconSize).clip(RoundedCornerShape(corner)),
                        contentScale = ContentScale.Crop,
                    )
                }
                // Fixed gap between the icon and the name, present whether or not an icon was
                // drawn.
                Spacer(modifier = Modifier.height(spacing))
                // The name is kept to one line and cut with an ellipsis, so every card keeps the
                // same height.
                TvText(
                    text = app.name,
                    color = Color.White,
                    fontSize = cardStyle.bodySmall,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
            // In delete mode the card itself no longer takes clicks directly. The overlay handles
            // taps and hosts the delete button.
            if (deletable) {
                Box(
                    modifier =
                        Modifier.fillMaxSize().background(
                            color = Color.Black.copy(alpha = 0.70f),
                        ).pointerInput(Unit, remember(onClick) {
                            // Remembered per onClick, so the same handler instance is reused until
                            // the callback changes.
                            TapGestureHandler(2, onClick)
                        }),
                    contentAlignment = Alignment.Center,
                ) {
                    // Attached with onPreviewKeyEvent, so it sees key events before the button's
                    // own handling and can consume them. It is rebuilt only when either callback
                    // changes.
                    val keyHandler = remember(onClick, onDelete) {
                        KeyHandler(
                            onClick = onClick,
                            onDelete = onDelete,
                            isFocused = isFocused,
                            index = 0,
                        )
                    }
                    // Carries focusRequester, so the caller's requestFocus only reaches a button
                    // while deletable is true and this overlay is composed.
                    IconButton(
                        onClick = remember {
                            ProviderThunk(24)
                        },
                        modifier =
                            Modifier
                                .focusRequester(focusRequester)
                                .onPreviewKeyEvent(keyHandler)
                                .pointerInput(Unit, remember(onDelete) {
                                    TapGestureHandler(3, onDelete)
                                }),
                        shape = ButtonDefaults.cornerShape(RoundedCornerShape(cardCorner), 6),
                        border = ButtonDefaults.border(Color.Red.copy(alpha = 0.80f), Color.Red, 0L),
                        strokeWidth = ButtonDefaults.strokeWidth(1.1f, 5),
                        content = CardContentLambda(cardStyle, 0),
                    )
                }
            }
        }
    }
}
