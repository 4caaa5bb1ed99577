package app.player

import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import androidx.datastore.preferences.core.MutablePreferences
import androidx.lifecycle.viewModelScope
import app.desktop.remote.ActivationRepository
import app.ui.dialog.UpdateDialogClickListener
import app.ui.dialog.DialogHelper
import app.ui.dialog.UpdateDialogKeyListener
import app.ui.dialog.FocusSideListener
import app.ui.dialog.ToastType
import app.update.AppUpdateChecker
import app.update.UpdatePrompt
import app.player2.ResolvedPlayInfo
import com.cylalix.me.data.model.AppUpdate
import com.cylalix.me.data.remote.ApiClient
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.PlayerActivity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.json.JSONObject

/**
 * taskId:
 *  1 — 显示更新对话框
 *  3 — 偏好写入 (ActivationRepository key)
 *  5 — 错误提示
 *  6 — 解析播放信息
 *  7 — 接近列表末尾时加载下一页
 *  8 — 校验参数后启动点播任务
 *  9 — 网格滚动任务
 * else (10) — 状态为 true 时执行回调
 */
internal class TaskDispatcher(
    private val taskId: Int,
    private val state: Any?,
    private val input: Any?,
) {
    @Suppress("UNCHECKED_CAST")
    fun execute(): Any? = when (taskId) {
        1 -> showUpdateDialog(state as AppUpdateChecker, input as AppUpdate)
        3 -> {
            (state as MutablePreferences)[ActivationRepository.lastChannelIdKey] = input as String
            Unit
        }
        5 -> showErrorToast(state as State<*>, input as MainActivity)
        6 -> resolvePlayInfo(state as PlayerActivity, input as String)
        7 -> loadMoreIfNeeded(state as ShortVideoFeedViewModel, input as State<*>)
        8 -> loadDetail(state as VodDetailViewModel, input as String)
        9 -> scrollGrid(state as CoroutineScope, input as LazyGridState)
        else -> {
            // The state must hold a Boolean. The callback runs only when that value is true, so a
            // false value makes the task do nothing, and a non-Boolean value throws.
            if ((input as State<*>).value as Boolean) (state as () -> Any?).invoke()
            Unit
        }
    }

    // ── task 1: 更新对话框 ────────────────────────────────────────────────────
    private fun showUpdateDialog(checker: AppUpdateChecker, update: AppUpdate) {
        // Builds the dialog view tree by hand and attaches it to the checker's root layout;
        // nothing is shown until the overlay is added near the end.
        val root = checker.rootLayout
        val ctx = checker.context
        val versionName = update.versionName
        val changelog = update.updateLog
        val forceUpdate = update.forceUpdate
        // Two prompts that differ only in their last argument; both are handed to every click and
        // key listener so each action can reach either one.
        val startUpdate = UpdatePrompt(checker, update, 0)
        val skipVersion = UpdatePrompt(checker, update, 1)

        // Full-screen overlay (MATCH_PARENT both ways) that is clickable, so touches stop here and
        // never reach the views underneath; it is also made focusable so it can receive key
        // events.
        val overlay = FrameLayout(ctx).apply {
            tag = "update_dialog_overlay"
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            setBackgroundColor(-0x20000000)
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            // A forced update gets no backdrop click listener, so tapping outside the card cannot
            // dismiss it.
            if (!forceUpdate) setOnClickListener(UpdateDialogClickListener(root, startUpdate, skipVersion, 0))
        }
        // The card is a fixed 360dp wide, converted to pixels for the current screen density; its
        // height wraps its content.
        val contentWidth = DialogHelper.dpToPx(ctx, 360f)
        val dialog = LinearLayout(ctx).apply {
            layoutParams = FrameLayout.LayoutParams(contentWidth, -2).apply { gravity = 17 }
            orientation = 1
            background = DialogHelper.solidRoundRect(ctx, -0xae7e7e8, 16f)
            setPadding(
                DialogHelper.dpToPx(ctx, 28f), DialogHelper.dpToPx(ctx, 24f),
                DialogHelper.dpToPx(ctx, 28f), DialogHelper.dpToPx(ctx, 20f),
            )
            elevation = DialogHelper.dpToPx(ctx, 24f).toFloat()
            // Making the card clickable keeps taps inside it from falling through to the overlay's
            // backdrop listener.
            isClickable = true
        }
        dialog.addView(TextView(ctx).apply {
            text = "\uD83D\uDE80"; textSize = DialogHelper.scaledTextSize(ctx, 36f)
            gravity = 17; layoutParams = LinearLayout.LayoutParams(-1, -2)
        })
        dialog.addView(TextView(ctx).apply {
            text = "发现新版本 v$versionName"; textSize = DialogHelper.scaledTextSize(ctx, 18f)
            setTextColor(-1); gravity = 17; typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = DialogHelper.dpToPx(ctx, 12f)
            }
        })
        // A null or whitespace-only changelog skips the scroll box entirely, so the title is
        // followed directly by the button row.
        if (changelog != null && !changelog.isBlank()) {
            val scroll = ScrollView(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = DialogHelper.dpToPx(ctx, 16f)
                }
            }
            val maxPx = DialogHelper.dpToPx(ctx, 150f)
            scroll.addView(TextView(ctx).apply {
                text = changelog; textSize = DialogHelper.scaledTextSize(ctx, 13f)
                setTextColor(-0x1f1f20); setLineSpacing(0f, 1.3f)
                setPadding(
                    DialogHelper.dpToPx(ctx, 12f), DialogHelper.dpToPx(ctx, 10f),
                    DialogHelper.dpToPx(ctx, 12f), DialogHelper.dpToPx(ctx, 10f),
                )
                background = DialogHelper.solidRoundRect(ctx, -0xe1e1e2, 8f)
            })
            // Caps the changelog at maxPx (150dp) once the scroll view is laid out.
            scroll.post {
                if (scroll.height > maxPx) scroll.layoutParams = scroll.layoutParams.apply { height = maxPx }
            }
            dialog.addView(scroll)
        }

        val btnRow = LinearLayout(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = DialogHelper.dpToPx(ctx, 20f)
            }
            orientation = 0; gravity = 17
        }
        // Shared focus index, starting at 1 for the update button. The same box is passed to both
        // focus listeners, the key listener and the focus helper, so all of them read and write
        // one value.
        val focusIdx = Ref.IntRef().apply { element = 1 }
        // Holds the "later" button, or stays null for a forced update; the safe calls below then
        // skip the missing button.
        val delayBtnRef = Ref.ObjectRef<LinearLayout?>()
        if (!forceUpdate) {
            val delayBtn = LinearLayout(ctx).apply {
                val h = DialogHelper.dpToPx(ctx, 44f)
                layoutParams = LinearLayout.LayoutParams(0, h, 1f)
                    .apply { marginEnd = DialogHelper.dpToPx(ctx, 10f) }
                background = DialogHelper.solidRoundRect(ctx, -0xd2d2d3, 8f)
                gravity = 17; isFocusable = true; isClickable = true
                delayBtnRef.element = this
            }
            delayBtn.addView(TextView(ctx).apply {
                text = "稍后更新"; textSize = DialogHelper.scaledTextSize(ctx, 15f)
                setTextColor(-0x1f1f20); typeface = Typeface.DEFAULT_BOLD
                includeFontPadding = false
            })
            btnRow.addView(delayBtnRef.element)
        }
        val updateBtn = LinearLayout(ctx).apply {
            val h = DialogHelper.dpToPx(ctx, 44f)
            layoutParams = LinearLayout.LayoutParams(0, h, 1f)
            background = DialogHelper.solidRoundRect(ctx, -0xa59dd, 8f)
            gravity = 17; isFocusable = true; isClickable = true
        }
        updateBtn.addView(TextView(ctx).apply {
            text = "立即更新"; textSize = DialogHelper.scaledTextSize(ctx, 15f)
            setTextColor(-1); typeface = Typeface.DEFAULT_BOLD
            includeFontPadding = false
        })
        btnRow.addView(updateBtn)
        // Listener modes are 0 for the backdrop, 1 for the "later" button and 2 for the update
        // button, all sharing the same root and prompts.
        delayBtnRef.element?.setOnClickListener(UpdateDialogClickListener(root, startUpdate, skipVersion, 1))
        updateBtn.setOnClickListener(UpdateDialogClickListener(root, startUpdate, skipVersion, 2))
        delayBtnRef.element?.onFocusChangeListener = FocusSideListener(focusIdx, delayBtnRef, ctx, updateBtn, 0)
        updateBtn.onFocusChangeListener = FocusSideListener(focusIdx, delayBtnRef, ctx, updateBtn, 1)
        dialog.addView(btnRow)

        // A forced update hides the left/right and back hints because only the update button
        // exists.
        val hintText = if (forceUpdate) "OK确定" else "◀▶选择  OK确定  返回取消"
        dialog.addView(TextView(ctx).apply {
            text = hintText; textSize = DialogHelper.scaledTextSize(ctx, 10f)
            setTextColor(-0x777778); gravity = 17; includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                topMargin = DialogHelper.dpToPx(ctx, 12f)
            }
        })
        if (forceUpdate) {
            dialog.addView(TextView(ctx).apply {
                text = "此版本为强制更新，请更新后继续使用"
                textSize = DialogHelper.scaledTextSize(ctx, 11f); setTextColor(-0x6800)
                gravity = 17; includeFontPadding = false
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = DialogHelper.dpToPx(ctx, 8f)
                }
            })
        }

        overlay.addView(dialog)
        // The key listener sits on the overlay, which holds focus, so remote and keyboard
        // navigation goes through it rather than through the buttons.
        overlay.setOnKeyListener(
            UpdateDialogKeyListener(forceUpdate, focusIdx, delayBtnRef, ctx, updateBtn, root, startUpdate, skipVersion),
        )
        // The overlay is attached before requesting focus, because a view can take focus only once
        // it is in the hierarchy.
        root.addView(overlay)
        overlay.requestFocus()
        DialogHelper.updateUpdateDialogFocus(delayBtnRef, ctx, focusIdx, updateBtn)
    }

    // ── task 5: 错误提示 ──────────────────────────────────────────────────────
    private fun showErrorToast(state: State<*>, activity: MainActivity) {
        // A null message means there is no error, so no toast is shown; otherwise the error toast
        // stays up for 3000 ms.
        val error = state.value as String? ?: return
        DialogHelper.showToast(activity.rootLayout, activity, error, 3000L, ToastType.ERROR)
    }

    // ── task 6: 解析播放信息，失败时回退为原地址 ────────────────────────────
    private fun resolvePlayInfo(activity: PlayerActivity, rawUrl: String): ResolvedPlayInfo {
        // Any exception thrown by the network calls, JSON parsing or decryption, or a null result,
        // falls back to the raw URL with no headers and volume 1.
        val resolved = (try { resolveFrom(rawUrl) } catch (e: Exception) { null })
            ?: ResolvedPlayInfo(rawUrl, emptyMap(), 1f)
        // The result is cached under the raw URL, and a fallback result is cached as well.
        activity.playInfoCache[rawUrl] = resolved
        return resolved
    }

    /**
     * Fetches the raw URL and decrypts its "data" field with a key derived from the raw URL. It
     * then optionally fires a verify request and returns either the direct request_url or, when
     * decrypt is "1", a play URL obtained by posting the fetched playlist back to the raw URL.
     */
    private fun resolveFrom(rawUrl: String): ResolvedPlayInfo? {
        val infoResponse = ApiClient.okHttpClient.newCall(
            Request.Builder().url(rawUrl).get().build(),
        ).execute()
        val infoBody = infoResponse.body?.string().orEmpty()
        // An empty body returns null, which the caller turns into the raw-URL fallback.
        if (infoBody.isEmpty()) return null
        val innerEncJson = org.json.JSONObject(infoBody).optString("data", "")
        val decKey = PlayerActivity.md5(rawUrl)
        val innerJson = org.json.JSONObject(PlayerActivity.decryptAes(innerEncJson, decKey))
        val reqUrl = innerJson.optString("request_url", "")
        val reqMethod = innerJson.optString("request_method", "")
        val reqBody = innerJson.optString("body", "")
        val reqHeader = innerJson.optString("header", "")
        val playHeader = innerJson.optString("play_header", "")
        // play_volume takes priority over volume; when neither key is present the value is null
        // and parseVolume yields 1.
        val volume = innerJson.opt("play_volume") ?: innerJson.opt("volume")
        val contentType = innerJson.optString("type", "")
        val verifyJson = innerJson.optString("verify_url", "")
        val decryptFlag = innerJson.optString("decrypt", "")
        val reqHeadersMap = PlayerActivity.parseJsonToMap(reqHeader)
        val initialPlayHeaders = PlayerActivity.parseJsonToMap(playHeader)
        val resolvedVolume = parseVolume(volume)
        if (verifyJson.isNotEmpty()) {
            val verify = org.json.JSONObject(verifyJson)
            val verifyUrl = verify.optString("request_url", "")
            val verifyMethod = verify.optString("request_method", "")
            val verifyBody = verify.optString("body", "")
            val verifyType = verify.optString("type", "")
            val verifyHeader = verify.optString("header", "")
            val verifyReq = Request.Builder().url(verifyUrl)
            // Only the exact string "POST" sends a body; any other method, including an empty one,
            // becomes GET. An empty or malformed type makes toMediaType throw, which ends in the
            // fallback.
            if (verifyMethod == "POST") verifyReq.post(verifyBody.toRequestBody(verifyType.toMediaType()))
            else verifyReq.get()
            PlayerActivity.parseJsonToMap(verifyHeader).forEach { (k, v) -> verifyReq.addHeader(k, v) }
            // Only the request is sent; its response is closed unread.
            OkHttpClient.Builder().build().newCall(verifyReq.build()).execute().close()
        }
        // The decrypt path sends reqUrl with the request method, body and headers, then posts the
        // returned text as JSON to the raw URL through the shared ApiClient client.
        if (decryptFlag == "1") {
            val m3uReq = Request.Builder().url(reqUrl)
            if (reqMethod == "POST") m3uReq.post(reqBody.toRequestBody(contentType.toMediaType()))
            else m3uReq.get()
            reqHeadersMap.forEach { (k, v) -> m3uReq.addHeader(k, v) }
            val m3uText = OkHttpClient.Builder().build().newCall(m3uReq.build()).execute().body?.string().orEmpty()
            val signedUrl = rawUrl.toHttpUrl().newBuilder().build()
            val signReq = Request.Builder().url(signedUrl)
                .post(m3uText.toRequestBody("application/json;".toMediaType())).build()
            val signBody = ApiClient.okHttpClient.newCall(signReq).execute().body?.string().orEmpty()
            if (signBody.isEmpty()) return null
            // The sign reply's "data" field is parsed as plain JSON here; if it is missing, the
            // empty string fails to parse and the exception leads to the fallback.
            val decryptedJson = org.json.JSONObject(org.json.JSONObject(signBody).optString("data", ""))
            val playUrl = decryptedJson.optString("play_url", "")
            // A reply without a play URL falls back to the raw URL.
            if (playUrl.isEmpty()) return null
            val playHeaderStr = decryptedJson.optString("play_header", "").ifEmpty { null }
            // Play headers from the sign reply replace the ones from the first reply only when
            // they are non-empty.
            val finalPlayHeaders = PlayerActivity.parseJsonToMap(playHeaderStr ?: playHeader)
            return ResolvedPlayInfo(playUrl, finalPlayHeaders, resolvedVolume)
        }
        // Without decryption, request_url itself is the play URL; if it is empty, the raw URL is
        // used instead.
        if (reqUrl.isEmpty()) return null
        return ResolvedPlayInfo(reqUrl, initialPlayHeaders, resolvedVolume)
    }

    /**
     * Accepts numbers or numeric strings in two scales. For example, -3 gives 0, 0.5 stays 0.5,
     * 2.0 stays 2.0, 80 gives 0.8 and 150 gives 1. Any other type, or text that is not a number,
     * gives 1.
     */
    private fun parseVolume(volume: Any?): Float {
        if (volume == null) return 1f
        val volRawDouble: Double = when (volume) {
            is Number -> volume.toDouble()
            is String -> {
                val d = volume.toDoubleOrNull()
                d ?: return 1f
            }
            else -> return 1f
        }
        return when {
            volRawDouble <= 0.0 -> 0f
            volRawDouble <= 2.0 -> volRawDouble.toFloat()
            // Values above 2 are treated as percentages, so 2.5 becomes 0.025.
            volRawDouble <= 100.0 -> (volRawDouble / 100.0).toFloat()
            else -> 1f
        }
    }

    // ── task 7: 接近列表末尾时加载下一页 ────────────────────────────────────
    private fun loadMoreIfNeeded(vm: ShortVideoFeedViewModel, state: State<*>) {
        val ui = state.value as UiState
        // Skipping while a load is running or after the feed has ended keeps repeated calls from
        // requesting the same page twice.
        if (ui.ended || ui.isLoading) return
        val total = ui.items.size
        if (total <= 0) return
        // Loads once the selection reaches one of the last three items; with 10 items,
        // selectedIndex 7, 8 or 9 triggers the next page.
        if (ui.selectedIndex >= total - 3) vm.loadNextPage()
    }

    // ── task 8: 校验参数后启动点播任务 ──────────────────────────────────────
    private fun loadDetail(vm: VodDetailViewModel, id: String) {
        // A blank id, including whitespace only, reports an error through playError instead of
        // starting a load.
        if (id.isBlank()) {
            vm.playError.value = "参数错误"
        } else {
            // Launched in viewModelScope, so the load is cancelled when the view model is cleared.
            vm.viewModelScope.launch { VodDetailLoadTask(vm, id, null, 2).run() }
        }
    }

    // ── task 9: 网格滚动任务 ─────────────────────────────────────────────────
    private fun scrollGrid(scope: CoroutineScope, gridState: LazyGridState) {
        // The scroll runs as a coroutine in the caller's scope, so it stops if that scope is
        // cancelled.
        scope.launch { scrollToStart(gridState) }
    }

}
