/*
 * Builds a load request from an ImageModel, turns it into a painter and draws it. An n2.i whose
 * y.a is set is loaded as is, and other models are rebuilt with a size resolver picked from the
 * content scale. rememberAsyncImagePainter loads the result, and ImageContent draws it, chaining a
 * ConstraintsSizeResolver onto the modifier when one was used.
 */
package app.image

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun AsyncImage(
    imageModel: ImageModel,
    contentDescription: String?,
    modifier: Modifier,
    transform: ((ImageState) -> ImageState)?,
    alignment: Alignment,
    contentScale: ContentScale,
    filterQuality: Int
) { // Apply the target image model to the request.
    // run yields the value to load, and return@run leaves the block early with the model itself,
    // skipping resolver selection and the remember calls below.
    val requestResolved = run {
        val model = imageModel.model
        if (model is n2.i && model.y.a != null) return@run model // Use the request as it is.

        // ContentScale.None uses the original-size resolver; other scales use a
        // ConstraintsSizeResolver kept across recompositions.
        val sizeResolver =
            if (contentScale != ContentScale.None) remember { ConstraintsSizeResolver() } else CoroutineAction.originalSizeResolver
        // An n2.i model goes through n2.i.a, and any other model becomes the c of a new n2.h_2
        // built with the current context.
        if (model is n2.i) {
            // Keyed on model and sizeResolver, so later recompositions reuse the built value until
            // one of them changes.
            remember(model, sizeResolver) {
                n2.i.a(model).apply {
                        m = sizeResolver
                        o = null; p = null; q = null
                    }
                    .a()
            }
        } else {
            val context = LocalContext.current
            // Context is a key as well, so a new context rebuilds the value.
            remember(context, model, sizeResolver) {
                n2.h_2(context).apply {
                        c = model
                        m = sizeResolver
                        o = null; p = null; q = null
                    }
                    .a()
            }
        }
    }

// Execute the request.
    val painter = rememberAsyncImagePainter(
        model = requestResolved,
        imageLoader = imageModel.imageLoader,
        transform = transform,
        contentScale = contentScale,
        filterQuality = filterQuality
    )

// Draw the image.
    val sizeResolver = requestResolved.v
    // Only a ConstraintsSizeResolver is added to the modifier chain; the original-size resolver
    // is not.
    ImageContent(
        modifier = if (sizeResolver is ConstraintsSizeResolver) modifier.then(sizeResolver as Modifier) else modifier,
        painter = painter,
        contentDescription = contentDescription,
        alignment = alignment,
        contentScale = contentScale,
    )
}

@Composable
fun ImageContent(
    modifier: Modifier,
    painter: ImagePainter,
    contentDescription: String?,
    alignment: Alignment,
    contentScale: ContentScale,
) {
    // clipToBounds comes before the painter modifier, so anything the painter draws outside the
    // layout bounds is cut off.
    Layout(
        modifier = modifier
            .let {
                // A null description adds no semantics, leaving the modifier unchanged.
                if (contentDescription != null) {
                    it.semantics {
                        this.contentDescription = contentDescription
                    }
                } else {
                    it
                }
            }
            .clipToBounds()
            .then(ContentPainterModifier(painter, alignment, contentScale)),
        measurePolicy = ImageMeasurePolicy
    )
}
