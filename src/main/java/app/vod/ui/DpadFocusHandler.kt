/*
 * Handles key-down DPAD events for one item in a row, and routes focus by which VodTab is active.
 * Down moves focus out of the row: Search jumps to the first row, while History and Category first
 * call cycleMode on the view model and then pick a target. History reads the current
 * CategoryUiState after that call. Left and right are consumed only at the row's ends, so focus
 * cannot move past the first or last item; every other key and every non-down action is left
 * unconsumed.
 */
package app.vod.ui

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import app.player.VodTab.Category
import app.player.VodTab
import app.player.VodTab.Search
import app.player.VodTab.History
import app.player.VodHomeViewModel
import app.player.CategoryUiState

/**
 * DPAD key event handler for a row item.
 * 
 * Handles DPAD navigation depending on the current focus state.
 */
class DpadFocusHandler(
    val focusState: VodTab,
    val firstRowRequester: FocusRequester,
    val viewModel: VodHomeViewModel,
    val sideRequester: FocusRequester,
    val bottomRequester: FocusRequester,
    val tailRequester: FocusRequester,
    val index: Int,
    val items: List<*>,
    val uiStateHolder: State<CategoryUiState>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        val keyEvent = event.nativeKeyEvent
        // Key-up events return false here, so each press is acted on once, on its down event.
        if (keyEvent.action != android.view.KeyEvent.ACTION_DOWN) return false
        
        return when (keyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                // 下方向键：下移焦点
                when (focusState) {
                    Search -> {
                        firstRowRequester.requestFocus()
                        true
                    }
                    History -> {
                        viewModel.cycleMode()
                        // The state is read after cycleMode has run, so the branch below sees
                        // whatever value the holder has at that moment.
                        val state = uiStateHolder.value
                        // Side focus needs history items that are present and not hidden; with
                        // zero history items, or with isHidden set, focus goes to bottomRequester
                        // instead.
                        if (state.historyItems.isNotEmpty() && !state.isHidden) {
                            sideRequester.requestFocus()
                        } else {
                            bottomRequester.requestFocus()
                        }
                        true
                    }
                    is Category -> {
                        viewModel.cycleMode()
                        tailRequester.requestFocus()
                        true
                    }
                }
            }
            
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // 左方向键：第一项时阻止移动
                index == 0
            }
            
            // For a 5-item list lastIndex is 4, so only index 4 consumes the key; for an empty
            // list lastIndex is -1 and no index matches.
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // 右方向键：最后一项时阻止移动
                index == items.lastIndex
            }
            
            else -> false
        }
    }
}
