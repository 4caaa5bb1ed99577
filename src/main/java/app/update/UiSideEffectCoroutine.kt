/*
 * Runs one of several UI side effects chosen by `caseIndex`, casting the three untyped arguments
 * to the types that case expects. A wrong index or argument order fails with a
 * `ClassCastException`. Cases 0 and 1 finish an update download, as success with installation or
 * as failure with a toast. Case 2 keeps an episode index valid for a new list, and case 3 preloads
 * covers next to the selected short video. Case 4 shows and clears a query error, and any other
 * index may request more episodes.
 */
package app.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import app.player.VodHomeViewModel
import app.player.UiState
import app.player.VodDetailUiState
import app.player2.ShortVideoComposables
import app.ui.common.ProgressHolder
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import com.cylalix.me.data.model.ShortVideoItem
import com.cylalix.me.ui.activity.VodComposeActivity
import java.io.File

class UiSideEffectCoroutine(
    private val caseIndex: Int,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?
) {
    suspend fun run() {
        when (caseIndex) {
            0 -> {
                val progressHolder = primary as ProgressHolder
                val checker = secondary as AppUpdateChecker
                val apkFile = tertiary as File
                // Progress is forced to 100 because the throttled loop can stop below it, for
                // example when the last posted value was 97.
                progressHolder.setProgress(100)
                progressHolder.statusText.text = "\u4E0B\u8F7D\u5B8C\u6210\uFF0C\u51C6\u5907\u5B89\u88C5..."

                // The overlay is removed before the install attempt, so it is gone whether or not
                // the installer starts.
                progressHolder.rootLayout.removeView(progressHolder.overlay)

                // 安装 APK
                val ctx = checker.context
                try {
                    val installIntent = Intent(Intent.ACTION_VIEW).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The read grant lets the installer open the content URI handed to it.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                        val apkUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(
                                ctx,
                                "${ctx.packageName}.fileProvider",
                                apkFile
                            )
                        } else {
                            Uri.fromFile(apkFile)
                        }

                        setDataAndType(apkUri, "application/vnd.android.package-archive")
                    }
                    // Failures here, such as no installer activity or a file outside the
                    // provider's configured paths, are reported as an error toast.
                    ctx.startActivity(installIntent)

                } catch (e: Exception) {
                    DialogHelper.showToast(
                        checker.rootLayout,
                        ctx,
                        "\u5B89\u88C5\u5931\u8D25: " + e.message,
                        3000,
                        ToastType.ERROR
                    )
                }
            }
            1 -> {
                val progressHolder = primary as ProgressHolder
                val checker = secondary as AppUpdateChecker
                val e = tertiary as Exception
                progressHolder.rootLayout.removeView(progressHolder.overlay)

                DialogHelper.showToast(
                    checker.rootLayout,
                    checker.context,
                    "\u4E0B\u8F7D\u5931\u8D25: " + e.message,
                    3000,
                    ToastType.ERROR
                )
            }
            2 -> {
                val finalEpisodes = primary as List<*>
                val prevEpisodeIndexState = secondary as MutableState<Int?>
                val currentEpisodeIndexState = tertiary as MutableIntState
                val prevEpisodeIndex = prevEpisodeIndexState.value
                // A pending previous index is restored only if it is valid for the new list. For
                // example, a previous index of 5 with 3 episodes stays pending for a later call.
                if (prevEpisodeIndex != null) {
                    if (prevEpisodeIndex in finalEpisodes.indices) {
                        currentEpisodeIndexState.intValue = prevEpisodeIndex
                        prevEpisodeIndexState.value = null
                    }
                } else if (finalEpisodes.isNotEmpty()) {
                    // This clamps the current index into the list; for example, 4 episodes with
                    // current index 7 gives 3. An empty list leaves the current index unchanged.
                    val maxIndex = finalEpisodes.lastIndex.takeIf { it >= 0 } ?: 0
                    if (currentEpisodeIndexState.intValue > maxIndex) {
                        currentEpisodeIndexState.intValue = maxIndex
                    }
                }
                Unit
            }
            3 -> {
                val uiState = primary as State<UiState>
                val coverPreloadCache = secondary as HashSet<String>
                val context = tertiary as Context
                val dataList = uiState.value.items
                // With `selectedIndex` 0 the previous index is -1, and `getOrNull` yields null, so
                // `preloadCover` receives a null cover.
                val prevIndex = uiState.value.selectedIndex - 1
                // Items must be `ShortVideoItem` or null; any other element type throws on this
                // cast.
                val prevItem = dataList.getOrNull(prevIndex) as ShortVideoItem?
                ShortVideoComposables.preloadCover(coverPreloadCache, context, prevItem?.cover)
                val nextIndex = uiState.value.selectedIndex + 1
                val nextItem = dataList.getOrNull(nextIndex) as ShortVideoItem?
                ShortVideoComposables.preloadCover(coverPreloadCache, context, nextItem?.cover)
            }
            4 -> {
                val vodActivity = primary as VodComposeActivity
                val viewModel = secondary as VodHomeViewModel
                val queryError = tertiary as State<String?>
                val error = queryError.value
                // The toast appears only for a non-null error, and `errorFlow` on the view model
                // is set back to null afterwards.
                if (error != null) {
                    DialogHelper.showToast(vodActivity.rootLayout, vodActivity, error, 3000, ToastType.ERROR)
                    viewModel.errorFlow.value = null
                }
            }
            else -> {
                // Every index outside 0 to 4 ends up here, so the arguments must then match this
                // case's types.
                val state = primary as VodDetailUiState
                val onLoadMore = secondary as () -> Unit
                val shouldLoadMore = tertiary as State<Boolean>
                // More episodes are requested only when asked for, not already loading and not
                // ended, which avoids overlapping or useless load calls.
                if (shouldLoadMore.value && !state.isEpisodesLoading && !state.episodesEnded) {
                    onLoadMore()
                }
                Unit
            }
        }
    }
}
