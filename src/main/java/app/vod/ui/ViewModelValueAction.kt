/*
 * Single value callback whose kind picks what it does with a VodHomeViewModel. It can write the
 * per-category focus index, a saved index, the search text or the history focus index, or start a
 * task for a history item. Values are cast without checks, so a value of the wrong type throws
 * ClassCastException.
 */
package app.vod.ui

import androidx.lifecycle.viewModelScope
import app.player.VodHomeViewModel
import app.player.PlayerViewModelTask
import kotlinx.coroutines.launch

class ViewModelValueAction(
    private val viewModel: VodHomeViewModel,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val index = value as Int
                val key = viewModel.currentCategoryId
                // Without a current category the position is dropped.
                if (key != null) {
                    viewModel.focusIndexByCategory[key] = index
                }
            }
            1 -> viewModel.savedIndex = value as Int
            2 -> viewModel.savedSubIndex = value as Int
            3 -> {
                val text = value as String
                val query = viewModel.stateFlow.value.searchQuery
                // Typed input is limited to 30 characters
                if (query.length < 30) {
                    viewModel.updateQuery((query + text).take(30))
                }
            }
            4 -> {
                val index = value as Int
                val stateFlow = viewModel.stateFlow
                // Writes only on change, so an unchanged index creates no new state copy.
                if (stateFlow.value.historyLastFocusIndex != index) {
                    stateFlow.value = stateFlow.value.copy(historyLastFocusIndex = index)
                }
            }
            else -> {
                val index = value as Int
                // An index outside historyItems gives null, and nothing is started.
                val item = viewModel.stateFlow.value.historyItems.getOrNull(index)
                if (item != null) {
                    // Launched in viewModelScope so the task lives as long as the view model, not
                    // the calling composable.
                    viewModel.viewModelScope.launch {
                        PlayerViewModelTask(viewModel, item, index, null, 3)()
                    }
                }
            }
        }
    }
}
