/*
 * Wraps one view-model operation as a no-argument callback: actionId, fixed at construction, picks
 * which branch of invoke runs against the shared VodHomeViewModel. Cases 0, 2, 3 and 7 write a
 * copy of CategoryUiState back to stateFlow, each only when its own pending focus index is set.
 * Cases 1 and 6 start paging work and keep the returned job in the view model, so the next call
 * can see a running load or cancel a running search. Cases 4 and 5 change the search query, and
 * any other id launches ClearHistoryTask.
 */
package app.vod.ui;

import java.util.LinkedHashMap;

import app.player.ClearHistoryTask;
import app.player.LoadMoreContinuation;
import app.player.LoadRecommendContinuation;
import app.player.PagedState;
import app.player.VodHomeViewModel;
import app.player.CategoryUiState;

public final class ViewModelAction implements a4.a_2 {
    /**
     * Selects the branch: 0 to 7 each have their own case, and every other value, negative ones
     * included, falls to default.
     */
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
                // State is written only while a restore is pending, so consuming an already-consumed restore
                // emits no new state. Cases 2, 3 and 7 follow the same pattern for their own
                // restore fields.
                if (((CategoryUiState) mutableStateFlow.getValue()).gridPendingFocusIndex != null) {
                    // The final argument to copy$default is the only one that differs between
                    // cases 0, 2, 3 and 7. The state is read again for the copy rather than
                    // reusing the value just tested.
                    mutableStateFlow.j(null, CategoryUiState.copy$default((CategoryUiState) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 3932159));
                }
                break;
            }
            case 1: {
                VodHomeViewModel vodHomeViewModel = this.viewModel;
                LinkedHashMap categoryPages = vodHomeViewModel.categoryPages;
                String currentCategoryId = vodHomeViewModel.currentCategoryId;
                // Nothing happens without a current category id or a cached page state for it, or
                // while that state is loading or has ended.
                if (currentCategoryId != null) {
                    PagedState cached = (PagedState) categoryPages.get(currentCategoryId);
                    if (cached != null && !cached.loading && !cached.ended) {
                        PagedState pagedState = (PagedState) categoryPages.get(currentCategoryId);
                        if (pagedState != null) {
                            l4.j1_2 loadJob = vodHomeViewModel.loadJob;
                            // This second guard also checks the job, so repeated calls launch
                            // nothing while the previous loadJob is active.
                            if ((loadJob == null || !loadJob.isActive()) && !pagedState.loading && !pagedState.ended) {
                                // The next page follows the cached one: page 3 gives nextPage 4.
                                // The continuation receives the state, the category id and that
                                // number.
                                int nextPage = pagedState.page + 1;
                                // Keeping the returned job in loadJob is what lets the isActive
                                // check above see this load on the next call.
                                vodHomeViewModel.loadJob = l4.a0_2.u(androidx.lifecycle.j0_2.f(vodHomeViewModel), null, null, new LoadMoreContinuation(pagedState, vodHomeViewModel, currentCategoryId, nextPage, null), 3);
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                o4.t0_2 mutableStateFlow = this.viewModel.stateFlow;
                if (((CategoryUiState) mutableStateFlow.getValue()).searchRecommendPendingFocusIndex != null) {
                    mutableStateFlow.j(null, CategoryUiState.copy$default((CategoryUiState) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 3670015));
                }
                break;
            }
            case 3: {
                o4.t0_2 mutableStateFlow = this.viewModel.stateFlow;
                if (((CategoryUiState) mutableStateFlow.getValue()).searchResultsPendingFocusIndex != null) {
                    mutableStateFlow.j(null, CategoryUiState.copy$default((CategoryUiState) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 3145727));
                }
                break;
            }
            case 4: {
                VodHomeViewModel vodHomeViewModel = this.viewModel;
                String query = ((CategoryUiState) vodHomeViewModel.stateFlow.getValue()).searchQuery;
                // An empty query skips updateQuery entirely. Any other query is passed on only
                // after going through L0.
                if (query.length() != 0) {
                    vodHomeViewModel.updateQuery(i4.n_2.L0(query));
                }
                break;
            }
            case 5:
                // Unlike case 4, this calls updateQuery every time, whatever the current query is.
                this.viewModel.updateQuery("");
                break;
            case 6: {
                VodHomeViewModel vodHomeViewModel = this.viewModel;
                // Recommendations page only when nothing is loading, ended, still paging or
                // searching.
                if (i4.n_2.T0(i4.n_2.k1(((CategoryUiState) vodHomeViewModel.stateFlow.getValue()).searchQuery).toString()) && !vodHomeViewModel.recommendLoading && !vodHomeViewModel.recommendEnded && !((CategoryUiState) vodHomeViewModel.stateFlow.getValue()).isSearchRecommendPaging && !((CategoryUiState) vodHomeViewModel.stateFlow.getValue()).isSearchLoading) {
                    // recommendPage is read here, not advanced: with recommendPage 2 the
                    // continuation is asked for page 3.
                    int nextPage = vodHomeViewModel.recommendPage + 1;
                    // searchToken is raised before launch and the new value travels with the
                    // continuation. From 7 it becomes 8, so each launch carries a higher token
                    // than the one before.
                    long token = vodHomeViewModel.searchToken = 1L + vodHomeViewModel.searchToken;
                    l4.j1_2 previousSearchJob = vodHomeViewModel.searchJob;
                    // The previous search is cancelled before the new job replaces it in searchJob.
                    if (previousSearchJob != null) {
                        previousSearchJob.cancel(null);
                    }
                    vodHomeViewModel.searchJob = l4.a0_2.u(androidx.lifecycle.j0_2.f(vodHomeViewModel), null, null, new LoadRecommendContinuation(vodHomeViewModel, nextPage, token, null), 3);
                }
                break;
            }
            case 7: {
                o4.t0_2 mutableStateFlow = this.viewModel.stateFlow;
                if (((CategoryUiState) mutableStateFlow.getValue()).historyPendingFocusIndex != null) {
                    mutableStateFlow.j(null, CategoryUiState.copy$default((CategoryUiState) mutableStateFlow.getValue(), null, null, null, null, false, false, false, false, null, null, false, false, null, false, null, false, 0, null, null, null, null, 0L, 4063231));
                }
                break;
            }
            default: {
                VodHomeViewModel vodHomeViewModel = this.viewModel;
                // This job is not stored, so each call that reaches default launches its own
                // ClearHistoryTask, even while an earlier one is still running.
                l4.a0_2.u(androidx.lifecycle.j0_2.f(vodHomeViewModel), null, null, new ClearHistoryTask(vodHomeViewModel, null, 0), 3);
                break;
            }
        }
        return m3.x.a;
    }
}
