package app.player

internal suspend fun PlayerViewModel.loadRecommend(page: Int, version: Long) {
        recommendLoading = true
        stateFlow.value = stateFlow.value.copy(isLoadingRecommend = true)
        try {
            repository.restoreSession()
            val response = repository.fetchVodRecommend(page).getOrNull() ?: emptyList()
            // A newer request has started meanwhile; its result wins
            if (version != recommendToken) {
                return
            }
            // An empty page, including a failed fetch, ends recommendations.
            if (response.isEmpty()) {
                recommendEnded = true
                stateFlow.value = stateFlow.value.copy(isLoadingRecommend = false, isRecommendEnd = true)
            } else {
                pageIndex = page
                // The new page is appended to the list already shown, so pageIndex only advances
                // on success.
                val merged = stateFlow.value.relatedVod + response
                stateFlow.value = stateFlow.value.copy(relatedVod = merged, isLoadingRecommend = false, isRecommendEnd = false)
            }
        } catch (e: Exception) {
            if (version == recommendToken) {
                errorFlow.value = e.message ?: "加载推荐失败"
                stateFlow.value = stateFlow.value.copy(isLoadingRecommend = false)
            }
        } finally {
            // This also runs on the stale early return.
            recommendLoading = false
        }
}
