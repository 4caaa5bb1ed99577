package app.player2;

import app.compose.functions.Function0;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import com.cylalix.me.data.repository.TvRepository;
import l4.CoroutineScope;
import m3.Unit;

public final class AutoRetryAction implements Function0 {

    public final String vodId;

    public final TvRepository repository;

    public final boolean hasMore;

    public final MutableIntState loadedPage;

    public final MutableLongState requestToken;

    public final MutableState endReached;

    public final MutableState loading;

    public final MutableState episodes;

    public final CoroutineScope scope;

    public final SnapshotStateMap cache;

    public AutoRetryAction(boolean hasMore, MutableIntState loadedPage, MutableState loading, String vodId, SnapshotStateMap cache, CoroutineScope scope, MutableState endReached, MutableState episodes, MutableLongState requestToken, TvRepository repository) {
        this.hasMore = hasMore;
        this.loadedPage = loadedPage;
        this.loading = loading;
        this.vodId = vodId;
        this.cache = cache;
        this.scope = scope;
        this.endReached = endReached;
        this.episodes = episodes;
        this.requestToken = requestToken;
        this.repository = repository;
    }

    @Override
    public final Object invoke() {
        // The next page is the stored page plus two, clamped to at least 1. So 0 gives 2, -5
        // gives 1, and Integer.MAX_VALUE wraps negative and also gives 1.
        int nextPage = this.loadedPage.getIntValue() + 2;
        int page = nextPage >= 1 ? nextPage : 1;
        // Loads only while more pages exist and no load is running. loading must hold a non-null
        // Boolean, or the unboxing throws.
        if (this.hasMore && !((Boolean) this.loading.getValue()).booleanValue()) {
                VodPlayerScreenKt.loadEpisodePage(this.vodId, this.cache, this.scope, this.loading, this.endReached, this.episodes, this.loadedPage, this.requestToken, this.repository, page, true);
            }
        return Unit.INSTANCE;
    }
}
