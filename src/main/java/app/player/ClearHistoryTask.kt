package app.player

/**
 * kind picks the owner type; an owner of any other type fails the cast with ClassCastException.
 */
class ClearHistoryTask(
    private val kind: Int,
    private val owner: Any,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                val vm = owner as VodHomeViewModel
                vm.historyStore.clear()
                vm.loadHistory(0)
            }
        }
    }
}
