/*
 * Turns a finished video into the next step of the feed: each call reads the shared playback, busy
 * and UiState values once and, when playback has ended and neither an item switch nor a cover fade
 * is running, either starts the cover-fade transition to the next item or asks the view model for
 * another page. The call checks once and returns, so it only advances if it is run again as these
 * states change; autoAdvancedIndex is the value that carries over between calls.
 */
package app.player2

import android.content.Context
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.Player
import app.player.ShortVideoFeedViewModel
import app.player.UiState
import java.util.HashSet

/**
 * 自动连播检查(只跑一次,本身无循环)。
 *
 * 播放状态为 STATE_ENDED 时:若无条目切换在进行,且选中项与上次记录不同,
 * 则记下选中项;还有下一项就切到下一项,已到末尾且列表未结束、未在加载时加载下一页。
 * 播放状态不是 STATE_ENDED 时把记录的索引重置为 -1。
 */
class AutoPlayLoop(
    private val viewModel: ShortVideoFeedViewModel,
    private val playbackState: MutableIntState,
    private val autoAdvancedIndex: MutableIntState,
    private val busy: MutableState<Boolean>,
    private val coverBusy: MutableState<Boolean>,
    private val uiState: State<UiState>,
    private val coverAlpha: Animatable<*, *>,
    private val coverCache: HashSet<String>,
    private val context: Context,
    private val skipCount: MutableIntState,
    private val playedCount: MutableIntState,
    private val retryCount: MutableIntState,
    private val errorCount: MutableIntState,
    private val firstFrameRendered: MutableState<Boolean>,
    private val ended: MutableState<Boolean>,
    private val pendingAdvance: MutableIntState,
    private val pendingFrom: MutableState<Int>,
) {
    suspend fun run() {
        // Leaving STATE_ENDED resets autoAdvancedIndex, so the next end handles the current selection
        // again even if the selection is unchanged.
        if (playbackState.intValue != Player.STATE_ENDED) {
            if (autoAdvancedIndex.intValue != -1) {
                autoAdvancedIndex.intValue = -1
            }
        } else {
            // While either busy flag is set the call returns without touching autoAdvancedIndex,
            // so the end is still handled on a later call once both flags are clear.
            if (busy.value) {
                // ignored
            } else if (coverBusy.value) {
                // ignored
            } else {
                val ui = uiState.value
                val itemsSize = ui.items.size
                // An empty list does nothing and leaves autoAdvancedIndex untouched.
                if (itemsSize != 0) {
                    val selected = ui.selectedIndex
                    // autoAdvancedIndex makes each selection trigger at most one advance or page load,
                    // however often this runs.
                    if (autoAdvancedIndex.intValue != selected) {
                        // Recorded before acting, so later calls that still see STATE_ENDED with
                        // the same selection fall through without advancing again.
                        autoAdvancedIndex.intValue = selected

                        val last = itemsSize - 1
                        // With 5 items, selected 3 gives last 4 and moves to index 4; selected 4
                        // is the last item and goes on to the page-load branch.
                        if (selected < last) {
                            // 还有下一项
                            val nextIndex = selected + 1
                            ShortVideoComposables.animateCoverFade(
                                viewModel,
                                coverAlpha,
                                coverBusy,
                                uiState,
                                coverCache,
                                context,
                                skipCount,
                                playedCount,
                                retryCount,
                                errorCount,
                                firstFrameRendered,
                                ended,
                                nextIndex,
                                1
                            )
                            // Returning here keeps the page-load branch below from also running
                            // for a selection that still had a next item.
                            return
                        }

                        // 已到末尾:列表未结束且未在加载时加载下一页
                        if (!ui.ended && !ui.isLoading) {
                            pendingAdvance.intValue = 1
                            // itemsSize is the index the first newly loaded item would take after
                            // the current ones, e.g. 10 with 10 items. If the list has ended or is
                            // loading nothing is requested, and since autoAdvancedIndex already
                            // equals selected, this selection will not request again until
                            // playback leaves STATE_ENDED.
                            pendingFrom.value = itemsSize
                            viewModel.loadNextPage()
                        }
                    }
                }
            }
        }
    }
}
