/*
 * Holds the loading routines used by the short-video feed, the player activity and episode
 * fetching. It writes results straight into the caller's state flow or activity fields instead of
 * returning them. For the feed it advances the page counter only on success. For the player it
 * fetches categories and channels, picks the starting channel and category, starts playback and
 * then triggers an update check.
 */
package app.player

import android.view.View
import app.update.AppUpdateChecker
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.data.repository.TvRepository
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object PlayerLoader {
    suspend fun loadNextPage(vm: ShortVideoFeedViewModel, current: UiState) {
        vm.stateFlow.value = vm.stateFlow.value.copy(isLoading = true, error = null)

        // The counter is never below 1 here: currentPage 0 or negative still requests page 1.
        val targetPage = (vm.currentPage + 1).coerceAtLeast(1)
        vm.repository.fetchShortRecommend(page = targetPage)
        .onSuccess { data ->
            vm.currentPage = targetPage
            val latest = vm.stateFlow.value
            // Items and header are based on the state captured when the load was requested
            val newItems = (current.items + data.items)
            val newHeader = if (data.playHeader.isNotEmpty()) data.playHeader else current.playHeader

            vm.stateFlow.value = latest.copy(
                items = newItems,
                playHeader = newHeader,
                isLoading = false,
                ended = data.items.isEmpty(),
                error = null
            )
        }.onFailure { e ->
            val latest = vm.stateFlow.value
            vm.stateFlow.value = latest.copy(
                isLoading = false,
                error = e.message ?: "加载失败"
            )
        }
    }

    suspend fun loadChannels(activity: PlayerActivity, startChannelId: Int) {
        try {
            activity.loadingView.visibility = View.VISIBLE

            // The two fetches run one after the other, and any exception is turned into a failed
            // Result so that both outcomes are checked together below.
            val catResult = withContext(Dispatchers.IO) {
                try { activity.repository.fetchCategories() } catch (e: Exception) { Result.failure(e) }
            }
            val chanResult = withContext(Dispatchers.IO) {
                try { activity.repository.fetchAllChannels() } catch (e: Exception) { Result.failure(e) }
            }

            val cats = catResult.getOrNull()
            val chans = chanResult.getOrNull()

            // If either fetch fails, nothing is assigned, no channel plays and no update check
            // runs.
            if (cats == null || chans == null) {
                activity.showError("加载数据失败，请检查网络")
                return
            }
            activity.categories = cats
            activity.channels = chans

            // An unknown startChannelId gives -1 from indexOfFirst, which is coerced to 0, so the
            // first channel plays.
            activity.currentChannelIndex = chans.indexOfFirst { it.id == startChannelId }.coerceAtLeast(0)
            activity.currentChannel = chans.getOrNull(activity.currentChannelIndex)

            val startChan = activity.currentChannel
            if (startChan != null) {
                val catIdSet = startChan.categoryIdSet
                // The first category containing the channel is chosen, or index 0 if none does.
                activity.categoryIndex = cats.indexOfFirst { it.id in catIdSet }.coerceAtLeast(0)
                val startCat = cats.getOrNull(activity.categoryIndex)
                val categoryChannels = if (startCat != null) {
                    chans.filter { startCat.id in it.categoryIdSet }
                } else {
                    emptyList()
                }
                // This is the channel's position among only that category's channels, falling back
                // to 0.
                activity.channelInCategoryIndex = categoryChannels.indexOfFirst { it.id == startChan.id }.takeIf { it >= 0 } ?: 0
                activity.playChannel(startChan)
            }
            // The checker is created once and reused on later loads, but a check is launched on
            // every successful call.
            if (activity.updateChecker == null) {
                activity.updateChecker = AppUpdateChecker(activity, activity.rootLayout, activity.scope)
            }
            activity.updateChecker?.let { controller ->
                controller.scope.launch {
                    controller.runUpdateCheck(5000L)
                }
            }
        } catch (e: Exception) {
            activity.showError("加载数据失败: ${e.message}")
        }
    }

    suspend fun loadEpisodes(repository: TvRepository, vodId: String, page: Int): Result<List<VodEpisode>> {
        // The session is restored before each fetch, and the repository's Result is returned
        // unchanged.
        repository.restoreSession()
        return repository.fetchVodEpisodes(vodId, page = page)
    }
}
