/*
 * Only kind 2 does anything: it casts the owner to VodDetailViewModel, writes the detail or a
 * playError message, then asks for episode page 1.
 */
package app.player

/**
 * kind 2: loads a title's detail, its resume episode and its first episode page.
 */
internal class VodDetailLoadTask(
    private val owner: Any,
    private val id: String,
    private val secondary: Any?,
    private val kind: Int,
) {
    suspend fun run() {
        when (kind) {
            2 -> {
                val vm = owner as VodDetailViewModel
                val state = vm.mutableUiState
                state.value = state.value.copy(vodId = id, isLoading = true)
                vm.repository.restoreSession()
                vm.repository.fetchVodDetail(id)
                    .onSuccess { state.value = state.value.copy(detail = it) }
                    .onFailure { vm.playError.value = it.message ?: "加载详情失败" }
                // Loading is cleared after either outcome, so a failed fetch does not leave the
                // spinner on.
                state.value = state.value.copy(isLoading = false)
                vm.refreshResumeEpisode()
                // This shares requestSeq with loadNextEpisodes, so this page-1 request gets a
                // higher number than any earlier one.
                EpisodeLoader(vm, id, 1, ++vm.requestSeq, false).load()
            }
        }
    }
}
