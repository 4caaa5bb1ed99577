package app.vod.ui;

import java.util.LinkedHashMap;

import app.player.ClearHistoryTask;
import app.player.LoadMoreContinuation;
import app.player.LoadRecommendContinuation;
import app.player.PagedState;
import app.player.VodHomeViewModel;
import app.player.UiState3;

/**
 * Runs one no-argument view-model action chosen by actionId. Any id outside 0 to 7 clears the
 * history. Every case returns the unit result.
 */
public final class ViewModelAction implements a4.a_2 {
    public final int actionId;
    public final VodHomeViewModel viewModel;

    public ViewModelAction(VodHomeViewModel viewModel, int actionId) {
        this.actionId = actionId;
        this.viewModel = viewModel;
    }

    @Override // a4.a_2
    public final Object invoke() {
        switch (this.actionId) {
            case 0: {
                o4.t0_2 mutableStateFlow = this.viewModel.stateFlow;
                // State is written only while a toast is set, so clearing an already-empty message
                // emits no new state. Cases 2, 3 and 7 follow the same pattern for their own
                // message fields.
                if (((UiState3) mutableStateFlow.getValue()).toastMessage != null) {
                    mutableStateFlow.j(null, UiState3.copy$default((UiState3) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 3932159));
                }
                break;
            }
            case 1: {
                VodHomeViewModel playerViewModel = this.viewModel;
                LinkedHashMap itemCache = playerViewModel.itemCache;
                String currentId = playerViewModel.currentId;
                if (currentId != null) {
                    PagedState cached = (PagedState) itemCache.get(currentId);
                    // Nothing is requested without a current id or a cached page state, or while
                    // that state is loading or has ended.
                    if (cached != null && !cached.loading && !cached.ended) {
                        PagedState pagedState = (PagedState) itemCache.get(currentId);
                        if (pagedState != null) {
                            l4.j1_2 loadJob = playerViewModel.loadJob;
                            // While loadJob is still active, a second concurrent page load is
                            // blocked. The new job is stored back so the next call sees it.
                            if ((loadJob == null || !loadJob.isActive()) && !pagedState.loading && !pagedState.ended) {
                                // This requests the page after the cached one. For example, cached
                                // page 2 loads page 3.
                                int nextPage = pagedState.page + 1;
                                playerViewModel.loadJob = l4.a0_2.u(androidx.lifecycle.j0_2.f(playerViewModel), null, null, new LoadMoreContinuation(pagedState, playerViewModel, currentId, nextPage, null), 3);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                o4.t0_2 mutableStateFlow = this.viewModel.stateFlow;
                if (((UiState3) mutableStateFlow.getValue()).infoMessage != null) {
                    mutableStateFlow.j(null, UiState3.copy$default((UiState3) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 3670015));
                }
                break;
            }
            case 3: {
                o4.t0_2 mutableStateFlow = this.viewModel.stateFlow;
                if (((UiState3) mutableStateFlow.getValue()).dialogMessage != null) {
                    mutableStateFlow.j(null, UiState3.copy$default((UiState3) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 3145727));
                }
                break;
            }
            case 4: {
                VodHomeViewModel playerViewModel = this.viewModel;
                String query = ((UiState3) playerViewModel.stateFlow.getValue()).query;
                if (query.length() != 0) {
                    playerViewModel.search(i4.n_2.L0(query));
                }
                break;
            }
            case 5:
                this.viewModel.search("");
                break;
            case 6: {
                VodHomeViewModel playerViewModel = this.viewModel;
                // Recommendations page only when nothing is playing, loading, loading more or
                // searching.
                if (i4.n_2.T0(i4.n_2.k1(((UiState3) playerViewModel.stateFlow.getValue()).query).toString()) && !playerViewModel.isPlaying && !playerViewModel.isLoading && !((UiState3) playerViewModel.stateFlow.getValue()).isLoadingMore && !((UiState3) playerViewModel.stateFlow.getValue()).isSearching) {
                    int nextPage = playerViewModel.recommendPage + 1;
                    // The token is bumped before the launch and handed to the continuation, so
                    // each launch carries a fresh token. For example, 4 becomes 5.
                    long token = playerViewModel.searchToken = 1L + playerViewModel.searchToken;
                    l4.j1_2 retryJob = playerViewModel.searchJob;
                    // The previous retry is cancelled before the new job replaces it in searchJob.
                    if (retryJob != null) {
                        retryJob.cancel(null);
                    }
                    playerViewModel.searchJob = l4.a0_2.u(androidx.lifecycle.j0_2.f(playerViewModel), null, null, new LoadRecommendContinuation(playerViewModel, nextPage, token, null), 3);
                }
                break;
            }
            case 7: {
                o4.t0_2 mutableStateFlow = this.viewModel.stateFlow;
                if (((UiState3) mutableStateFlow.getValue()).errorMessage != null) {
                    mutableStateFlow.j(null, UiState3.copy$default((UiState3) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 4063231));
                }
                break;
            }
            // Every actionId not matched above lands here.
            default: {
                VodHomeViewModel playerViewModel = this.viewModel;
                l4.a0_2.u(androidx.lifecycle.j0_2.f(playerViewModel), null, null, new ClearHistoryTask(playerViewModel, null, 0), 3);
                break;
            }
        }
        return m3.x.a;
    }
}
