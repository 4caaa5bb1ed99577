/*
 * Fetches one page of episodes on the IO dispatcher. Results are written only if this loader's
 * token still equals the shared request token; a newer request that has bumped the token makes
 * this result a no-op. On a match it caches the page, replaces or extends the episode list,
 * advances loadedEpisodePage and clears hasMoreEpisodes on an empty page.
 */
package app.player2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.cylalix.me.data.model.VodEpisode
import com.cylalix.me.data.repository.TvRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 剧集分页加载器。
 * 异步拉取指定 page → 缓存 → 合并去重 → 更新 episodes/loadedEpisodePage/hasMore/UI 状态。
 * 期间如有更新的请求令牌已递增，跳过写入避免覆盖.
 */
class VodEpisodeLoader(
    private val token: Long,
    private val pageEpisodes: SnapshotStateMap<Int, List<VodEpisode>>,
    private val page: Int,
    private val append: Boolean,
    private val repository: TvRepository,
    private val vodId: String,
    private val loadEpisodesRequestToken: MutableLongState,
    private val episodes: MutableState<List<VodEpisode>>,
    private val loadedEpisodePage: MutableIntState,
    private val hasMoreEpisodes: MutableState<Boolean>,
    private val isLoadingEpisodes: MutableState<Boolean>,
) {
    suspend operator fun invoke(): Unit {
        try {
            val loaded = withContext(Dispatchers.IO) {
                repository.fetchVodEpisodes(vodId, page)
            }
            if (token == loadEpisodesRequestToken.longValue) {
                // A failed or null result is treated as an empty page, so it is cached as empty
                // and also ends hasMoreEpisodes.
                val list = loaded.getOrNull() ?: emptyList()
                pageEpisodes[page] = list
                // When appending, the first episode for each id is kept. For example, [a, b] plus
                // [b, c] gives [a, b, c].
                episodes.value = if (append) {
                    (episodes.value + list).distinctBy { it.id }
                } else {
                    list
                }
                val prevPage = loadedEpisodePage.intValue
                // This stores page - 1 and never lowers the value. For example, prev 3 with page 2
                // stays 3, while prev 1 with page 4 becomes 3.
                loadedEpisodePage.intValue = maxOf(prevPage, page - 1)
                if (list.isEmpty()) {
                    hasMoreEpisodes.value = false
                }
            }
        } finally {
            // This also runs when the fetch throws, and the exception still propagates afterwards.
            // The token check keeps a stale loader from clearing the loading flag of a newer
            // request.
            if (token == loadEpisodesRequestToken.longValue) {
                isLoadingEpisodes.value = false
            }
        }
        return Unit
    }
}
