/*
 * Failed-load ImageState holding a nullable painter plus the n2.e_2 result, printed as Error(...).
 */
package app.image

import androidx.compose.ui.graphics.painter.Painter

data class ErrorState(
    override val painter: Painter?,
    val result: n2.e_2
) : ImageState() {
    override fun toString(): String = "Error(painter=$painter, result=$result)"
}
