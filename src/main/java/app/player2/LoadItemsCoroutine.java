/*
 * Suspend block that loads the first page of episode items for id while the item list is still
 * empty. It carries shared Compose state (items, cache, loading and end flags, page, request
 * token) and a repository, and hands all of them with the scope to
 * VodPlayerScreenKt.loadEpisodePage. Every branch returns Unit directly, so the block never
 * suspends and finishes within one invokeSuspend call.
 */
package app.player2;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.snapshots.SnapshotStateMap;

import java.util.List;

import com.cylalix.me.data.repository.TvRepository;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadItemsCoroutine extends SuspendLambda implements Function2 {
	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		// When i4.n_2.T0 returns true for id, the block ends without reading or changing any
		// state.
		if (i4.n_2.T0(this.id)) {
			return Unit.INSTANCE;
		} else {
			// Load the first page only when no items are loaded yet
			if (((List) itemsState.getValue()).isEmpty()) {
				// Page 1 is requested with false as the final argument, using the same shared
				// state this block carries; a list holding even one item skips the call.
				VodPlayerScreenKt.loadEpisodePage(this.id, this.cache, this.scope, this.loadingState,
						this.endReachedState, this.itemsState, this.pageState,
						this.requestToken, this.repository,
						1, false);
			}
			return Unit.INSTANCE;
		}
	}

	public final String id;
	public final MutableState itemsState;
	public final SnapshotStateMap cache;
	public final CoroutineScope scope;
	public final MutableState loadingState;
	public final MutableState endReachedState;
	public final MutableIntState pageState;
	public final MutableLongState requestToken;
	public final TvRepository repository;

	@Override
	public final Continuation<Unit> create(Object value, Continuation<?> completion) {
		MutableLongState loadTimeState = this.requestToken;
		TvRepository repositoryRef = this.repository;

		// Builds a fresh instance with the same captured state, bound to completion; the input
		// value is ignored.
		return new LoadItemsCoroutine(id, itemsState, cache, scope, loadingState, endReachedState, pageState, loadTimeState, repositoryRef, (Continuation) completion);
	}

	public LoadItemsCoroutine(String id,
					   MutableState itemsState, SnapshotStateMap cache, CoroutineScope scope, MutableState loadingState,
					   MutableState endReachedState,
					   MutableIntState pageState,
					   MutableLongState requestToken, TvRepository repository, Continuation completion) {
		super(2, completion);
		this.id = id;
		this.itemsState = itemsState;
		this.cache = cache;
		this.scope = scope;
		this.loadingState = loadingState;
		this.endReachedState = endReachedState;
		this.pageState = pageState;
		this.requestToken = requestToken;
		this.repository = repository;
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		// Creates the instance for this scope and runs it at once, with Unit as the resume value.
		return ((LoadItemsCoroutine) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
}
