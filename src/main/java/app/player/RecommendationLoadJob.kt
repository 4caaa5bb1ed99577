package app.player

import app.update.AppUpdateChecker
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Only the run whose generation still equals searchToken publishes results or errors.
 */
suspend fun VodHomeViewModel.loadRecommendations(generation: Long) {
        recommendPage = 1
        recommendEnded = false
        recommendLoading = true
        stateFlow.value = stateFlow.value.copy(isSearchRecommendPaging = false, searchRecommendEnded = false, isSearchLoading = true)
        try {
            repository.restoreSession()
            val list = repository.fetchVodRecommend(1).getOrNull()
            val items = list ?: emptyList()
            // A newer request has started; drop this result
            if (generation != searchToken) return
            // The list ends exactly when no items came back. A null fetch result counts as an
            // empty list.
            recommendEnded = items.isEmpty()
            stateFlow.value = stateFlow.value.copy(searchRecommend = items, isSearchRecommendPaging = false, searchRecommendEnded = recommendEnded, isSearchLoading = false)
        } catch (e: Exception) {
            // Failures from superseded runs are dropped silently.
            if (generation == searchToken) {
                stateFlow.value = stateFlow.value.copy(isSearchLoading = false)
                errorFlow.value = e.message ?: "加载推荐失败"
            }
        } finally {
            // recommendLoading is cleared on every exit, including superseded and failed runs.
            recommendLoading = false
        }
    }

suspend fun AppUpdateChecker.runUpdateCheck(delayMillis: Long) {
        delay(delayMillis)
        checkUpdate()
    }

suspend fun PlayerActivity.reloadCurrentPrograms(generation: Long) {
        val result = withContext(Dispatchers.IO) { fetchPrograms() }
        // Programs reload only if this is still the latest EPG request and the fetch succeeded.
        if (generation == epgRequestId && result.isSuccess) {
            currentChannel?.let { loadPrograms(it.id) }
        }
    }
