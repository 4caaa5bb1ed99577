package app.vod.ui;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.State;

import java.util.List;

/**
 * Effect coroutine that calls onScrollEnd at most once per new item count. It uses the flags and
 * list captured when it was built.
 */
public final class ScrollToEndEffect extends s3.i implements a4.e_2 {
    public final boolean autoScroll;
    public final boolean loading;
    public final boolean error;
    public final boolean hasMore;
    public final List items;
    public final a4.a_2 onScrollEnd;
    public final State isVisible;
    public final MutableIntState lastCount;

    public ScrollToEndEffect(boolean autoScroll, boolean loading, boolean error, boolean hasMore, List items, a4.a_2 onScrollEnd, State isVisible, MutableIntState lastCount, q3.c_2 continuation) {
        super(2, continuation);
        this.autoScroll = autoScroll;
        this.loading = loading;
        this.error = error;
        this.hasMore = hasMore;
        this.items = items;
        this.onScrollEnd = onScrollEnd;
        this.isVisible = isVisible;
        this.lastCount = lastCount;
    }

    @Override
    public final q3.c_2 create(Object obj, q3.c_2 continuation) {
        // Each launch gets a fresh instance carrying the same captured values.
        return new ScrollToEndEffect(this.autoScroll, this.loading, this.error, this.hasMore, this.items, this.onScrollEnd, this.isVisible, this.lastCount, continuation);
    }

    @Override // a4.e_2
    public final Object invoke(Object obj, Object obj2) {
        return ((ScrollToEndEffect) create((l4.x) obj, (q3.c_2) obj2)).invokeSuspend(m3.x.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        r3.a_2 coroutineSingletons = r3.a_2.COROUTINE_SUSPENDED;
        m0.c_2.B(obj);
        // Fires only when autoScroll is on, the list is visible, nothing is loading, there is no
        // error, hasMore is true, and the size differs from the last one handled. With lastCount
        // 20 and 20 items nothing happens; with 25 items it fires.
        if (this.autoScroll && ((Boolean) this.isVisible.getValue()).booleanValue() && !this.loading && !this.error && this.hasMore && this.lastCount.getIntValue() != this.items.size()) {
            // The count is recorded before the callback, so a rerun at the same size stays silent.
            this.lastCount.setIntValue(this.items.size());
            this.onScrollEnd.invoke();
        }
        return m3.x.a;
    }
}
