package app.update

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.Log
import android.widget.FrameLayout
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import com.cylalix.me.R
import com.cylalix.me.data.model.AppUpdate
import com.cylalix.me.data.remote.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import n.o2_2
import n.t2_2
import n.u

/**
 * App 更新检测与下载器（自更新）：
 * - checkUpdate() 请求接口，非强制更新且已跳过该 versionName 时直接 return
 * - showUpdateDialog() 展示进度弹窗，并在 IO 协程中开始下载
 * - resumePendingInstall() 获得安装权限后继续之前挂起的更新
 */
class AppUpdateChecker(
    private val context: Context,
    private val rootLayout: FrameLayout,
    private val scope: CoroutineScope
) {
    private val apiService = ApiClient.apiService
    private var updateJob: Job? = null
    private var pendingUpdate: AppUpdate? = null

    /**
     * 检测应用更新
     */
    suspend fun checkUpdate() {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode needs API 28; toInt() keeps only its low 32 bits, so any major
            // version part is dropped before the comparison.
            val currentVersionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) pInfo.longVersionCode.toInt() else @Suppress("DEPRECATION") pInfo.versionCode
            val currentVersionName = pInfo.versionName ?: ""

            // Any exception from the request or from the checks below is caught at the end and
            // only logged, so a failed check shows nothing.
            val resp = apiService.checkAppUpdate(currentVersionCode)
            // A non-zero code or a missing payload means no update is offered.
            if (resp.code != 0 || resp.data == null) return

            // Both a matching versionName and a lower versionCode stop the prompt, so a build with
            // a higher versionCode but an unchanged name is never offered.
            val update = resp.data
            // 若版本号相同或更低，则不提示更新
            if (update.versionName == currentVersionName || update.versionCode < currentVersionCode) {
                Log.d("AppUpdateChecker", "当前已是最新版本 $currentVersionName")
                return
            }

            // Forced updates ignore the stored skipped version and are offered on every check.
            if (!update.forceUpdate) {
                val prefs = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)
                val skipped = prefs.getString("skipped_version", null)
                if (skipped == update.versionName) {
                    Log.d("AppUpdateChecker", "用户已跳过版本 ${update.versionName}")
                    return
                }
            }

            // The dialog works on views, so it has to run on Main whatever dispatcher checkUpdate
            // was called from.
            withContext(Dispatchers.Main) {
                showUpdateDialog(update)
            }
        } catch (e: Exception) {
            Log.e("AppUpdateChecker", "检测更新失败", e)
        }
    }

    /**
     * 若此前因缺少安装权限而挂起了更新，且现已获得权限，则继续弹窗并开始下载
     */
    fun resumePendingInstall() {
        // Below API 26, or while permission is still missing, pendingUpdate stays set and a later
        // call tries again.
        val pending = pendingUpdate ?: return
        // 再次校验权限是否已获取
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (context.packageManager.canRequestPackageInstalls()) {
                // Cleared before the dialog opens so that a second call cannot start another
                // download for the same update.
                pendingUpdate = null
                DialogHelper.showToast(
                    rootLayout = rootLayout,
                    context = context,
                    message = "权限已获取，开始下载",
                    duration = 2000,
                    type = ToastType.SUCCESS
                )
                showUpdateDialog(pending)
            }
        }
    }

    /**
     * 展示下载弹窗并开始下载
     */
    private fun showUpdateDialog(update: AppUpdate) {
        // Cancel cancels whatever job updateJob holds when it is pressed, then hides the dialog
        // back on Main.
        val cancelAction = { dialogHolder: Any ->
            scope.launch(Dispatchers.IO) {
                updateJob?.cancel()
                withContext(Dispatchers.Main) {
                    DialogHelper.hideDialog(dialogHolder)
                }
            }
        }
        val dialogHolder = DialogHelper.showDownloadDialog(rootLayout, context, update.versionName, cancelAction)

        // The job runs in scope, so it also ends when scope is cancelled; keeping it lets the
        // cancel action stop it.
        updateJob = scope.launch(Dispatchers.IO) {
            apkDownload(update, dialogHolder)
        }
    }

    companion object {
        /**
         * 根据 drawable 资源 ID 返回对应的 tint 颜色列表
         */
        fun getTintList(context: Context, resId: Int): ColorStateList? {
            // Branches are tried in order and the first match wins; ids not listed get null.
            return when {
                resId == R.drawable.abc_edit_text_material -> a.a_2.b0(context, R.color.abc_tint_edittext)
                resId == R.drawable.abc_switch_track_mtrl_alpha -> a.a_2.b0(context, R.color.abc_tint_switch_track)
                resId == R.drawable.abc_switch_thumb_material -> {
                    // ColorStateList uses the first state that matches, so the order of the three
                    // pairs matters.
                    val states = Array(3) { IntArray(0) }
                    val colors = IntArray(3)
                    val sl2 = t2_2.d(context, R.attr.colorSwitchThumbNormal)
                    // A stateful list from the theme supplies its own colour for the first state
                    // and its default for the last; otherwise single colours are read per state.
                    if (sl2 != null && sl2.isStateful) {
                        states[0] = t2_2.b
                        colors[0] = sl2.getColorForState(states[0], 0)
                        states[1] = t2_2.e
                        colors[1] = t2_2.c(context, R.attr.colorControlActivated)
                        states[2] = t2_2.f
                        colors[2] = sl2.defaultColor
                    } else {
                        states[0] = t2_2.b
                        colors[0] = t2_2.b(context, R.attr.colorSwitchThumbNormal)
                        states[1] = t2_2.e
                        colors[1] = t2_2.c(context, R.attr.colorControlActivated)
                        states[2] = t2_2.f
                        colors[2] = t2_2.c(context, R.attr.colorSwitchThumbNormal)
                    }
                    ColorStateList(states, colors)
                }
                resId == R.drawable.abc_btn_default_mtrl_shape -> {
                    val normalColor = t2_2.c(context, R.attr.colorButtonNormal)
                    createButtonTint(context, normalColor)
                }
                resId == R.drawable.abc_btn_borderless_material -> createButtonTint(context, 0)
                resId == R.drawable.abc_btn_colored_material -> {
                    val colorAccent = t2_2.c(context, R.attr.colorAccent)
                    createButtonTint(context, colorAccent)
                }
                resId == R.drawable.abc_spinner_mtrl_am_alpha
                    || resId == R.drawable.abc_spinner_textfield_background_material -> {
                    a.a_2.b0(context, R.color.abc_tint_spinner)
                }
                // An id found in more than one array takes the tint of the earliest branch.
                containsId(controlIds, resId) -> t2_2.d(context, R.attr.colorControlNormal)
                containsId(tabIds, resId) -> a.a_2.b0(context, R.color.abc_tint_default)
                containsId(checkableIds, resId) -> a.a_2.b0(context, R.color.abc_tint_btn_checkable)
                resId == R.drawable.abc_seekbar_thumb_material -> a.a_2.b0(context, R.color.abc_tint_seek_thumb)
                else -> null
            }
        }

        private fun containsId(arr: IntArray, id: Int): Boolean {
            for (v in arr) if (v == id) return true
            return false
        }

        /** 按给定底色生成按钮的 tint 颜色列表 */
        fun createButtonTint(context: Context, color: Int): ColorStateList {
            // The second and third entries get the same blend of controlHighlight over color; the
            // last entry is color unchanged.
            val states = arrayOf(t2_2.b, t2_2.d, t2_2.c, t2_2.f)
            val colors = IntArray(4)
            val controlHighlight = t2_2.c(context, R.attr.colorControlHighlight)
            colors[0] = t2_2.b(context, R.attr.colorButtonNormal)
            colors[1] = j0.a_2.b(controlHighlight, color)
            colors[2] = j0.a_2.b(controlHighlight, color)
            colors[3] = color
            return ColorStateList(states, colors)
        }

        /** 生成评分条使用的星形 LayerDrawable */
        fun createStarRatingDrawable(drawables: o2_2, context: Context, px: Int): LayerDrawable {
            // px is a dimension resource id, resolved to pixels here.
            val sizePx = context.resources.getDimensionPixelSize(px)
            val empty = drawables.f(context, R.drawable.abc_star_black_48dp)
            val half = drawables.f(context, R.drawable.abc_star_half_black_48dp)

            // The source is reused only when it is already a BitmapDrawable exactly sizePx square;
            // otherwise it is drawn into a new ARGB_8888 bitmap, e.g. 48 px gives 48×48×4 = 9216
            // bytes.
            fun toBitmapDrawable(src: Drawable): android.graphics.drawable.BitmapDrawable {
                if (src is android.graphics.drawable.BitmapDrawable &&
                    src.intrinsicWidth == sizePx && src.intrinsicHeight == sizePx) {
                    return src
                }
                val bmp = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
                val c = Canvas(bmp)
                src.setBounds(0, 0, sizePx, sizePx)
                src.draw(c)
                return android.graphics.drawable.BitmapDrawable(bmp)
            }

            val backgroundBmp = toBitmapDrawable(empty)
            // progressBmp 与 backgroundBmp 共用同一位图，另建实例并设置 REPEAT 平铺
            val progressBmp = BitmapDrawable(backgroundBmp.bitmap).also {
                it.tileModeX = android.graphics.Shader.TileMode.REPEAT
            }
            val secondaryProgressBmp = toBitmapDrawable(half)

            // ProgressBar looks layers up by these ids, with progress drawn last, on top.
            return LayerDrawable(arrayOf<Drawable>(backgroundBmp, secondaryProgressBmp, progressBmp)).apply {
                setId(0, android.R.id.background)
                setId(1, android.R.id.secondaryProgress)
                setId(2, android.R.id.progress)
            }
        }

        /** 以 PorterDuff 颜色滤镜为 drawable 着色，mode 为空时使用默认模式 */
        fun applyTint(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            // mutate() keeps the filter off other drawables that share the same constant state.
            val d = drawable.mutate()
            val filter = synchronized(u::class.java) {
                o2_2.h(color, mode ?: u.b)
            }
            d.colorFilter = filter
        }

        /** 使用 colorControlNormal 着色的 drawable */
        private val controlIds = intArrayOf(
            R.drawable.abc_ic_commit_search_api_mtrl_alpha,
            R.drawable.abc_seekbar_tick_mark_material,
            R.drawable.abc_ic_menu_share_mtrl_alpha,
            R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
            R.drawable.abc_ic_menu_cut_mtrl_alpha,
            R.drawable.abc_ic_menu_selectall_mtrl_alpha,
            R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        )

        private val textFieldIds = intArrayOf(
            R.drawable.abc_textfield_search_default_mtrl_alpha,
            R.drawable.abc_textfield_default_mtrl_alpha,
            R.drawable.abc_ab_share_pack_mtrl_alpha
        )

        private val cursorIds = intArrayOf(
            R.drawable.abc_textfield_activated_mtrl_alpha,
            R.drawable.abc_textfield_search_activated_mtrl_alpha,
            R.drawable.abc_cab_background_top_mtrl_alpha,
            R.drawable.abc_text_cursor_material,
            R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl,
            R.drawable.abc_text_select_handle_right_mtrl
        )

        private val popupIds = intArrayOf(
            R.drawable.abc_popup_background_mtrl_mult,
            R.drawable.abc_cab_background_internal_bg,
            R.drawable.abc_menu_hardkey_panel_mtrl_mult
        )

        private val tabIds = intArrayOf(
            R.drawable.abc_tab_indicator_material,
            R.drawable.abc_textfield_search_material
        )

        private val checkableIds = intArrayOf(
            R.drawable.abc_btn_check_material,
            R.drawable.abc_btn_radio_material,
            R.drawable.abc_btn_check_material_anim,
            R.drawable.abc_btn_radio_material_anim
        )
    }

    private suspend fun apkDownload(update: AppUpdate, dialogHolder: Any) {
    }
}
