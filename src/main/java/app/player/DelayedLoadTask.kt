/*
 * Runs delayed work that a newer request can supersede. Kind 0 waits 300 ms, then launches kind 1
 * in viewModelScope. Kind 1 runs the search and publishes either the results or an error message.
 * Kind 2 waits channelSwitchDelayMillis before it plays a channel. Each kind compares its token
 * with the owner's latest counter, so an older request drops its output.
 */
package app.player

import androidx.lifecycle.viewModelScope
import com.cylalix.me.data.model.Channel
import com.cylalix.me.data.model.VodItem
import com.cylalix.me.data.repository.TvRepository
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each kind checks token against the owner's current value, so superseded requests do nothing.
 */
class DelayedLoadTask(
    private val kind: Int,
    private val owner: Any,
    private val secondary: Any?,
    private val token: Long,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                val vm = owner as VodHomeViewModel
                delay(300L)
                val query = secondary as String
                // A new query that changes searchToken within the 300 ms stops this search from
                // starting.
                if (token == vm.searchToken) vm.viewModelScope.launch { DelayedLoadTask(1, vm, query, token).run() }
            }
            1 -> {
                val vm = owner as VodHomeViewModel
                val query = secondary as String
                val repository: TvRepository = vm.repository
                val stateFlow = vm.stateFlow
                val errorFlow = vm.errorFlow
                stateFlow.value = stateFlow.value.copy(isSearchLoading = true)
                try {
                    repository.restoreSession()
                    // A failed Result is thrown, so the catch reports it like any other exception.
                    val results: List<VodItem> = repository.searchVod(query).getOrThrow()
                    // A stale result is dropped without clearing isSearchLoading, because the
                    // newer search owns that flag.
                    if (token != vm.searchToken) return
                    stateFlow.value = stateFlow.value.copy(searchResults = results, isSearchLoading = false)
                } catch (exception: Exception) {
                    // A superseded search raises no error.
                    if (token == vm.searchToken) {
                        stateFlow.value = stateFlow.value.copy(isSearchLoading = false)
                        errorFlow.value = exception.message ?: "\u641c\u7d22\u5931\u8d25"
                    }
                }
            }
            2 -> {
                val vm = owner as PlayerActivity
                val target = secondary as Channel
                delay(vm.channelSwitchDelayMillis)
                // Rapid channel changes each bump channelSwitchId, so only the last one plays.
                if (token == vm.channelSwitchId) vm.playChannel(target)
            }
        }
    }
}
