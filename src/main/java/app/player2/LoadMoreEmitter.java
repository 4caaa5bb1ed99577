/*
 * Collects indices from a flow and calls onLoadMore when loading is enabled, the end has not been
 * reached and the index is near the end of items.
 */
package app.player2;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.flow.FlowCollector;

public final class LoadMoreEmitter implements FlowCollector {
	@Override
	public final Object emit(Object value, Continuation completion) {
		// With 10 items the threshold is 7, so indices 7 to 9 trigger a call. With fewer than 3
		// items, any non-negative index does.
		int it = ((Number) value).intValue();
		// Request more items once the index is within the last three
		if (this.enabled && !this.isEnd && it >= this.items.size() - 3) {
			this.onLoadMore.invoke();
		}

		return Unit.INSTANCE;
	}

	public final boolean enabled;
	public final boolean isEnd;
	public final List items;
	public final Function0 onLoadMore;

	public LoadMoreEmitter(boolean enabled, boolean isEnd, List items, Function0 onLoadMore) {
		super();
		this.enabled = enabled;
		this.isEnd = isEnd;
		this.items = items;
		this.onLoadMore = onLoadMore;
	}
}
