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

    public final String sourceUrl;

    public final TvRepository repository;

    public final boolean autoRetry;

    public final MutableIntState attempts;

    public final MutableLongState elapsed;

    public final MutableState errorState;

    public final MutableState loading;

    public final MutableState playing;

    public final CoroutineScope scope;

    public final SnapshotStateMap cache;

    public AutoRetryAction(boolean autoRetry, MutableIntState attempts, MutableState loading, String sourceUrl, SnapshotStateMap cache, CoroutineScope scope, MutableState errorState, MutableState playing, MutableLongState elapsed, TvRepository repository) {
        this.autoRetry = autoRetry;
        this.attempts = attempts;
        this.loading = loading;
        this.sourceUrl = sourceUrl;
        this.cache = cache;
        this.scope = scope;
        this.errorState = errorState;
        this.playing = playing;
        this.elapsed = elapsed;
        this.repository = repository;
    }

    @Override
    public final Object invoke() {
        // The next attempt is the stored count plus two, clamped to at least 1. So 0 gives 2, -5
        // gives 1, and Integer.MAX_VALUE wraps negative and also gives 1.
        int nextAttempt = this.attempts.getIntValue() + 2;
        int attempt = nextAttempt >= 1 ? nextAttempt : 1;
        // Retries only when auto-retry is on and no load is running. loading must hold a non-null
        // Boolean, or the unboxing throws.
        if (this.autoRetry && !((Boolean) this.loading.getValue()).booleanValue()) {
                VodPlayerScreenKt.loadEpisodePage(this.sourceUrl, this.cache, this.scope, this.loading, this.errorState, this.playing, this.attempts, this.elapsed, this.repository, attempt, true);
            }
        return Unit.INSTANCE;
    }
}
