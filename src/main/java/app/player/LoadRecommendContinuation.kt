package app.player

internal suspend fun PlayerViewModel.loadRecommend(page: Int, version: Long) {
        recommendLoading = true
        stateFlow.value = stateFlow.value.copy(isSearchRecommendPaging = true)
        try {
            repository.restoreSession()
            val response = repository.fetchVodRecommend(page).getOrNull() ?: emptyList()
            // A newer request has started meanwhile; its result wins
            if (version != retryToken) {
                return
            }
            // An empty page, including a failed fetch, ends recommendations.
            if (response.isEmpty()) {
                recommendEnded = true
                stateFlow.value = stateFlow.value.copy(isSearchRecommendPaging = false, searchRecommendEnded = true)
            } else {
                pageIndex = page
                // The new page is appended to the list already shown, so pageIndex only advances
                // on success.
                val merged = stateFlow.value.searchRecommend + response
                stateFlow.value = stateFlow.value.copy(searchRecommend = merged, isSearchRecommendPaging = false, searchRecommendEnded = false)
            }
        } catch (e: Exception) {
            if (version == retryToken) {
                errorFlow.value = e.message ?: "加载推荐失败"
                stateFlow.value = stateFlow.value.copy(isSearchRecommendPaging = false)
            }
        } finally {
            // This also runs on the stale early return.
            recommendLoading = false
        }
}
