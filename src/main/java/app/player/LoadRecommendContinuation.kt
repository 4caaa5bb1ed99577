/*
 * Fetches a page of search recommendations and appends it to the state's searchRecommend list,
 * tracking progress in the view model's recommendLoading, recommendPage and recommendEnded.
 * Results and errors are ignored once searchToken differs from the token passed in, and
 * recommendLoading is cleared on every path.
 */
package app.player

internal suspend fun VodHomeViewModel.loadRecommend(page: Int, token: Long) {
        recommendLoading = true
        stateFlow.value = stateFlow.value.copy(isSearchRecommendPaging = true)
        try {
            repository.restoreSession()
            val response = repository.fetchVodRecommend(page).getOrNull() ?: emptyList()
            // A newer request has started meanwhile; its result wins
            if (token != searchToken) {
                return
            }
            // A failed fetch becomes an empty list through getOrNull, so it also ends
            // recommendation paging.
            if (response.isEmpty()) {
                recommendEnded = true
                stateFlow.value = stateFlow.value.copy(isSearchRecommendPaging = false, searchRecommendEnded = true)
            } else {
                recommendPage = page
                // The new page is appended to the list already shown, so recommendPage only advances
                // on success.
                val merged = stateFlow.value.searchRecommend + response
                stateFlow.value = stateFlow.value.copy(searchRecommend = merged, isSearchRecommendPaging = false, searchRecommendEnded = false)
            }
        } catch (e: Exception) {
            // Errors from a stale request are dropped, so they cannot clear the newer request's
            // paging flag.
            if (token == searchToken) {
                errorFlow.value = e.message ?: "加载推荐失败"
                stateFlow.value = stateFlow.value.copy(isSearchRecommendPaging = false)
            }
        } finally {
            recommendLoading = false
        }
}
