/*
 * Loads the first page of a category into a paged holder and publishes it to the view model's
 * state, showing an empty grid with a loading flag while the fetch runs. Results and errors are
 * dropped if loadToken has moved past the given version or the current category has changed.
 * holder.loading is cleared on every path.
 */
package app.player

internal suspend fun VodHomeViewModel.loadData(holder: PagedState, categoryId: String, version: Long) {
        holder.loading = true
        stateFlow.value = stateFlow.value.copy(gridItems = emptyList(), isLoadingGrid = true, isPaging = false, gridEnded = holder.ended)
        try {
            repository.restoreSession()
            val response = repository.fetchVodList(categoryId, 1).getOrNull() ?: emptyList()
            // A newer request has started meanwhile; its result wins
            if (version != loadToken) {
                return
            }
            // The result is also discarded if the user has switched category, even when the
            // version still matches.
            if (currentCategoryId != categoryId) {
                return
            }
            // Page 1 replaces the held items instead of appending, and an empty first page marks
            // the category as ended.
            holder.items.clear()
            holder.items.addAll(response)
            holder.page = 1
            holder.ended = response.isEmpty()
            stateFlow.value = stateFlow.value.copy(gridItems = holder.items.toList(), isLoadingGrid = false, isPaging = false, gridEnded = holder.ended)
        } catch (e: Exception) {
            if (version == loadToken && currentCategoryId == categoryId) {
                stateFlow.value = stateFlow.value.copy(isLoadingGrid = false)
                errorFlow.value = e.message ?: "加载列表失败"
            }
        } finally {
            holder.loading = false
        }
}
