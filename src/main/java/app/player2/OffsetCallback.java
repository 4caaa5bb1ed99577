/*
 * Turns a Function1 of an Offset into a call of callback with a fixed index.
 */
package app.player2;

import androidx.compose.ui.geometry.Offset;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class OffsetCallback implements Function1 {
    @Override
    public final Object invoke(Object offset) {
        ((Offset) offset).unbox_impl();
        // The offset is unboxed but never used; only the index captured at construction is passed
        // on.
        callback.invoke(index);
        return Unit.INSTANCE;
    }

    public final Function1 callback;
    public final int index;

    public OffsetCallback(Function1 callback, int index) {
        this.callback = callback;
        this.index = index;
    }
}
