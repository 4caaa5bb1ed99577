package app.player

import app.desktop.remote.ActivationRepository

internal suspend fun PlayerViewModel.loadData(holder: PagedState, keyword: String, version: Long) {
        holder.loading = true
        // Visible items are cleared at once, but isEnd keeps the holder's previous value until the
        // new result arrives.
        stateFlow.value = stateFlow.value.copy(items = emptyList(), isLoading = true, isLoadingMore = false, isEnd = holder.ended)
        try {
            repository.restoreSession()
            // A failed fetch becomes an empty list, so it marks the list ended rather than
            // reporting an error.
            val response = repository.fetchVodList(keyword, 1).getOrNull() ?: emptyList()
            // A newer request has started meanwhile; its result wins
            if (version != loadToken) {
                return
            }
            // Drop results for a keyword that is no longer the current one.
            if (currentId != keyword) {
                return
            }
            holder.items.clear()
            holder.items.addAll(response)
            holder.page = 1
            holder.ended = response.isEmpty()
            stateFlow.value = stateFlow.value.copy(items = holder.items.toList(), isLoading = false, isLoadingMore = false, isEnd = holder.ended)
        } catch (e: Exception) {
            // Errors from superseded requests are not shown.
            if (version == loadToken && currentId == keyword) {
                stateFlow.value = stateFlow.value.copy(isLoading = false)
                errorFlow.value = e.message ?: "加载列表失败"
            }
        } finally {
            // This also runs on the early returns above, so loading is always reset.
            holder.loading = false
        }
}

internal suspend fun PlayerViewModel.saveActivation(code: String, expireTime: Long, userType: String, codeType: Int) {
        activationRepository.edit { prefs ->
            prefs[ActivationRepository.ACTIVATION_CODE] = code
            prefs[ActivationRepository.IS_ACTIVATED] = true
            prefs[ActivationRepository.EXPIRE_TIME] = expireTime
            prefs[ActivationRepository.USER_TYPE] = userType
            prefs[ActivationRepository.CODE_TYPE] = codeType
        }
}
