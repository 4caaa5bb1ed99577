package app.player

/**
 * regime picks the owner type; an owner of any other type fails the cast with ClassCastException.
 */
class ClearHistoryTask(
    private val regime: Int,
    private val owner: Any,
) {
    suspend fun run() {
        when (regime) {
            0 -> {
                val vm = owner as VodHomeViewModel
                vm.historyStore.clear()
                vm.loadHistory(0)
            }
        }
    }
}
