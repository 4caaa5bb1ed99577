/*
 * Successful-load ImageState holding a non-null painter plus the n2.p_2 result, printed as
 * Success(...).
 */
package app.image

import androidx.compose.ui.graphics.painter.Painter

data class SuccessState(
    override val painter: Painter,
    val result: n2.p_2
) : ImageState() {
    override fun toString(): String = "Success(painter=$painter, result=$result)"
}
