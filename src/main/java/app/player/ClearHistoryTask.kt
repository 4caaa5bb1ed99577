package app.player

import androidx.core.content.edit
import java.io.IOException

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
                val vm = owner as PlayerViewModel
                vm.settingsStore.prefs.edit { remove("history_json") }
                vm.applyVolume(0)
            }
            else -> {
                val journal = owner as f2.f_2
                synchronized(journal) {
                    if (!journal.m || journal.n) return
                    try {
                        journal.K()
                    } catch (e: IOException) {
                        // A K() failure is recorded in o instead of propagating, so the threshold
                        // check below still runs.
                        journal.o = true
                    }
                    try {
                        // Rewrite the journal once enough operations have piled up.
                        if (journal.j >= 2000) journal.M()
                    } catch (e: IOException) {
                        journal.p = true
                        journal.k = c5.b_2.b(c5.h_2())
                    }
                }
            }
        }
    }
}
