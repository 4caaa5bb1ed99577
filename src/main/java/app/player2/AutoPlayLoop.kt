package app.player2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.player.ShortVideoFeedViewModel
import app.player.UiState
import java.util.HashSet

/**
 * 自动连播检查(只跑一次,本身无循环)。
 *
 * 当前页为 4 时:若未在加载、未结束,且选中项与上次记录不同,
 * 则记下选中项;还有下一项就切到下一项,已到末尾且列表未结束、未在加载时加载下一页。
 * 当前页不是 4 时把记录的索引重置为 -1。
 */
class AutoPlayLoop(
    private val playlist: ShortVideoFeedViewModel,
    private val indexState: MutableIntState,
    private val lastIndex: MutableIntState,
    private val loadingState: MutableState<Boolean>,
    private val endedState: MutableState<Boolean>,
    private val trackState: State<UiState>,
    private val animatable: Animatable<*, *>,
    private val pendingSet: HashSet<String>,
    private val context: Context,
    private val retryState: MutableIntState,
    private val countState: MutableIntState,
    private val delayState: MutableIntState,
    private val offsetState: MutableIntState,
    private val errorState: MutableState<Boolean>,
    private val noticeState: MutableState<Boolean>,
    private val sizeState: MutableIntState,
    private val cueState: MutableState<Int>,
) {
    suspend fun run() {
        val page = indexState.intValue
        // Leaving page 4 resets lastIndex, so returning to it handles the current selection again
        // even if the selection is unchanged.
        if (page != 4) {
            if (lastIndex.intValue != -1) {
                lastIndex.intValue = -1
            }
        } else {
            val isLoading = loadingState.value
            if (isLoading) {
                // ignored
            } else if (endedState.value) {
                // ignored
            } else {
                val ui = trackState.value
                val itemsSize = ui.items.size
                // An empty list does nothing and leaves lastIndex untouched.
                if (itemsSize != 0) {
                    val index2 = ui.selectedIndex
                    // lastIndex makes each selection trigger at most one advance or page load,
                    // however often this runs.
                    if (lastIndex.intValue != index2) {
                        lastIndex.intValue = index2

                        val last = itemsSize - 1
                        // For example, with 5 items, selection 3 moves to 4, and selection 4 (the
                        // last) falls through to loading a page.
                        if (index2 < last) {
                            // 还有下一项
                            val nextIndex = index2 + 1
                            val playlist = playlist
                            val animatable = animatable
                            val endedState = endedState
                            ShortVideoComposables.animateCoverFade(
                                playlist,
                                animatable,
                                endedState,
                                trackState,
                                pendingSet,
                                context,
                                retryState,
                                countState,
                                delayState,
                                offsetState,
                                errorState,
                                noticeState,
                                nextIndex,
                                1
                            )
                            // Returning here skips the page-load step below.
                            return
                        }

                        // 已到末尾:列表未结束且未在加载时加载下一页
                        if (!ui.ended && !ui.isLoading) {
                            sizeState.intValue = 1
                            // itemsSize is the index the first item of the next page would get.
                            cueState.value = itemsSize
                            playlist.loadNextPage()
                        }
                    }
                }
            }
        }
    }
}
