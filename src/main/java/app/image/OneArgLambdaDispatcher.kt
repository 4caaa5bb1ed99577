/*
 * Gathers many single-argument functions into one class, picked by the kind given at construction:
 * casts, null and character tests, channel-id helpers, hex formatting, a text line for a map
 * entry, and pause-bar drawing. Most branches cast p1 to the type they expect, so the wrong
 * argument type throws ClassCastException. Kinds 18 and 20 both draw through drawPauseBars. Every
 * kind above 22 fills a serial descriptor builder with five Json element names.
 */
package app.image

import androidx.compose.ui.graphics.drawscope.DrawScope
import java.io.File
import java.util.Locale
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder

class OneArgLambdaDispatcher(
    val kind: Int,
) : (Any?) -> Any? {
    override operator fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> p1 as app.image.ImageState
            1 -> p1 == null
            2 -> p1 as Char == '-'
            3 -> p1 as Char == '-'
            // After the cast, 't' is matched by plain equality, so both cases are accepted.
            4 -> p1 as Char == 'T' || p1 == 't'
            5 -> p1 as Char == ':'
            6 -> p1 as Char == ':'
            // The range holds only the ASCII digits, so other Unicode digits give false.
            7 -> p1 as Char in '0'..'9'
            // This is a safe cast, so any other type gives null instead of throwing.
            8 -> p1 as? l4.u
            9 -> p1
            10 -> s1.h_2(n3.q_2.F0(p1 as List<*>) as u4.a_2, 0)
            11 -> s1.h_2(n3.q_2.F0(p1 as List<*>) as u4.a_2, 1)
            12 -> androidx.compose.foundation.text.contextmenu.ProcessTextApi23Impl.a(p1 as android.content.Context)
            13 -> com.cylalix.me.data.model.Channel.trimId(p1 as String)
            14 -> com.cylalix.me.data.model.Channel.isNonEmptyId(p1 as String)
            15 -> com.cylalix.me.data.model.Channel.toIntId(p1 as String)
            16 -> w0.r0_2((p1 as File).canonicalFile.absolutePath)
            // %02x on a Byte prints its unsigned value in two digits: 10 gives "0a" and -1 gives
            // "ff".
            17 -> String.format(Locale.US, "%02x", p1 as Byte)
            18 -> {
                val scope = p1 as androidx.compose.ui.graphics.drawscope.DrawScope
                this.drawPauseBars(scope)
            }
            19 -> Unit
            20 -> {
                val scope = p1 as androidx.compose.ui.graphics.drawscope.DrawScope
                this.drawPauseBars(scope)
            }
            21 -> n3.v.b
            22 -> {
                // The line reads "  key = value". A ByteArray value goes through n3.p_2.i0 with ",
                // ", because its own toString would show only the array's identity.
                val entry = p1 as Map.Entry<*, *>
                "  " + (entry.key as z0.d_2).a + " = " + (if (entry.value is ByteArray) n3.p_2.i0(entry.value as ByteArray, ", ", null, 56) else entry.value.toString())
            }
            else -> {
                // Elements are indexed in the order they are added, so JsonPrimitive is 0 and
                // JsonArray is 4.
                val builder = p1 as ClassSerialDescriptorBuilder
                builder.element(
                    "JsonPrimitive",
                    z4.e_2(
                        a3.b_2(27)
                    )
                )
                builder.element(
                    "JsonNull",
                    z4.e_2(
                        a3.b_2(28)
                    )
                )
                builder.element(
                    "JsonLiteral",
                    z4.e_2(
                        a3.b_2(29)
                    )
                )
                builder.element(
                    "JsonObject",
                    z4.e_2(
                        z4.c_2(0)
                    )
                )
                builder.element(
                    "JsonArray",
                    z4.e_2(
                        z4.c_2(1)
                    )
                )
                Unit
            }
        }
    }

    // Two white rounded bars side by side, centered in the canvas.
    private fun drawPauseBars(scope: DrawScope): Unit {
        val w = scope.size.width
        val h = scope.size.height
        // On a 100×100 canvas the bars are 22 wide and 75 tall with a gap of 14, so the pair spans
        // 58 and starts at x = 21. The second bar starts at 21 + 22 + 14 = 57, and both start at y
        // = 12.5.
        val barW = w * 0.22f
        val gap = w * 0.14f
        val barH = h * 0.75f
        val startY = (h - barH) / 2f
        // A corner radius of half the bar width turns each short end into a semicircle. Color(-1)
        // is 0xFFFFFFFF read as a signed Int.
        scope.drawRoundRect(color = androidx.compose.ui.graphics.Color(-1), topLeft = androidx.compose.ui.geometry.Offset((w - (barW * 2 + gap)) / 2f, startY), size = androidx.compose.ui.geometry.Size(barW, barH), cornerRadius = androidx.compose.ui.geometry.CornerRadius(barW / 2f, barW / 2f))
        scope.drawRoundRect(color = androidx.compose.ui.graphics.Color(-1), topLeft = androidx.compose.ui.geometry.Offset((w - (barW * 2 + gap)) / 2f + barW + gap, startY), size = androidx.compose.ui.geometry.Size(barW, barH), cornerRadius = androidx.compose.ui.geometry.CornerRadius(barW / 2f, barW / 2f))
    }
}
