/*
 * Builds full-screen dialog and toast views in code and adds them on top of a caller-supplied root
 * FrameLayout, with every size scaled from a 960×540 reference through a screen-size scale factor
 * cached in shared fields. Confirm and download dialogs are overlays that are found or removed
 * again either by tag or by a held reference. Removing an overlay happens before the confirm or
 * cancel callback runs. The confirm dialog keeps its highlighted button in a shared IntRef, which
 * focus listeners and the key listener read and write. Toast type, the update-dialog click kind
 * and the download back key each pick a colour or an action through small listener classes and
 * enum ordinals.
 */
package app.ui.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.common.ProgressHolder
import kotlin.jvm.internal.Ref

/**
 * 通用 UI 对话框辅助工具类
 */
object DialogHelper {



    /** 缓存的缩放因子及对应的屏幕尺寸，当屏幕尺寸变化时重新计算 */
    var cachedScaleFactor = -1f
    /**
     * These two sizes are written only by getScaleFactor, together with the factor. The first call
     * always recomputes because the factor starts at -1 and fails the greater-than-zero check,
     * whatever these hold.
     */
    var cachedScreenWidth = -1
    var cachedScreenHeight = -1

    /**
     * 创建带描边的深灰圆角矩形背景
     */
    fun strokedRoundRect(context: Context, radiusDp: Float, strokeColor: Int, strokeDp: Float): GradientDrawable =
        GradientDrawable().apply {
            // The fill colour is fixed here, so only the radius and the stroke vary between
            // callers. The confirm dialog and the toast both get this same dark body.
            setColor(0xF5181818.toInt()) // 半透明深灰背景
            cornerRadius = dpToPx(context, radiusDp).toFloat()
            // dpToPx truncates, so a thin stroke on a small screen can reach 0 px. For example, 1
            // dp at scale 0.6 gives 0.6, which truncates to 0 and is then raised to 1 so the
            // outline never disappears.
            val strokePx = dpToPx(context, strokeDp).let { if (it < 1) 1 else it }
            setStroke(strokePx, strokeColor)
        }

    /**
     * 创建实心圆角矩形背景
     */
    fun solidRoundRect(context: Context, color: Int, radiusDp: Float): GradientDrawable =
        GradientDrawable().apply {
            // The radius goes through the same resolution scaling as every other size, so corners
            // grow with the screen.
            setColor(color)
            cornerRadius = dpToPx(context, radiusDp).toFloat()
        }

    /**
     * dp 转 px（带屏幕分辨率缩放）
     *
     * 基于 960×540 (qHD) 基准设计。在 1920×1080 等高分辨率屏幕上，
     * 所有 UI 元素尺寸自动等比放大。
     */
    fun dpToPx(context: Context, dp: Float): Int {
        // Device density is not used here. Sizes follow only the pixel size of the screen relative
        // to 960×540, so two screens with equal resolution get equal pixel sizes.
        val scale = getScaleFactor(context)
        // toInt truncates toward zero. For example, 24 dp at scale 1.333 gives 31.99, which
        // becomes 31 px.
        return (dp * scale).toInt()
    }

    /**
     * 获取屏幕分辨率缩放因子（缓存优化）
     *
     * 仅在屏幕宽高发生变化时重新计算。
     *
     * - 以 960×540 为基准，取宽、高缩放比例中的较小值
     * - 结果限制在 0.6× ~ 3.0× 之间
     * - 在 1920×1080 下缩放 2.0×
     */
    fun getScaleFactor(context: Context): Float {
        // widthPixels and heightPixels follow the current orientation, so rotating swaps them and
        // forces a recompute.
        val dm: DisplayMetrics = context.resources.displayMetrics
        val w = dm.widthPixels
        val h = dm.heightPixels
        // Cache hit only when a factor has already been computed and both dimensions equal the
        // ones it was computed for.
        if (cachedScaleFactor > 0f && cachedScreenWidth == w && cachedScreenHeight == h) {
            return cachedScaleFactor
        }
        // Taking the smaller ratio keeps 960×540 content inside the screen. For example, 1280×800
        // gives min(1.333, 1.481) = 1.333, so the wider axis limits it; 1920×1080 gives min(2.0,
        // 2.0) = 2.0.
        val scale = minOf(w / 960f, h / 540f)
        // The factor is clamped to the 0.6–3.0 range. For example, 480×270 would give 0.5, which
        // becomes 0.6; 3840×2160 gives 4.0, which is held at 3.0.
        val clamped = scale.coerceIn(0.6f, 3.0f)
        cachedScaleFactor = clamped
        cachedScreenWidth = w
        cachedScreenHeight = h
        return clamped
    }

    // ==================== 带遮罩/弹窗层级的确认对话框 ====================

    /**
     * 显示带遮罩层的确认对话框
     *
     * 用 FrameLayout 作为遮罩覆盖全屏，对话框显示在最顶层。
     * 点击遮罩可取消并关闭。
     *
     * @param rootLayout 根 FrameLayout（对话框的父容器）
     * @param context Activity Context
     * @param title 对话框标题
     * @param message 对话框内容
     * @param confirmText 确认按钮文字
     * @param cancelText 取消按钮文字
     * @param onConfirm 确认回调
     * @param onCancel 取消回调
     * @return 遮罩 View
     */
    fun showConfirmDialog(
        rootLayout: FrameLayout,
        context: Context,
        title: String,
        message: String,
        confirmText: String,
        cancelText: String,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
    ): FrameLayout {
        // 遮罩层（覆盖全屏，半透明背景）
        val overlay = FrameLayout(context).apply {
            // dismissConfirmDialog finds the overlay again by this exact tag, so the two strings
            // must stay equal.
            tag = "confirm_dialog_overlay"
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // With alpha 0xE0 the backdrop is about 88% black.
            setBackgroundColor(0xE0000000.toInt())  // 高遮罩：几乎遮住底层，弹窗更突出
            // Being clickable, the overlay consumes touches, so views underneath it do not receive
            // them while the dialog is shown.
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            // 点击遮罩 = 取消
            setOnClickListener { dismissConfirmDialog(rootLayout, onConfirm, onCancel, false) }
        }

        // 对话框容器
        val dialogContainer = LinearLayout(context).apply {
            // The width is 320 scaled units, not a true dp value: 640 px at scale 2.0, 192 px at
            // the 0.6 floor.
            layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, 320f),
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            orientation = LinearLayout.VERTICAL
            // 描边圆角矩形背景
            background = strokedRoundRect(context, 16f, 0x25FFFFFF, 1f)  // 半透明白色描边
            setPadding(dpToPx(context, 24f), dpToPx(context, 20f), dpToPx(context, 24f), dpToPx(context, 20f))
            // 阴影增强
            elevation = dpToPx(context, 24f).toFloat()
            // The container is clickable, so it takes taps inside the dialog body. Without this,
            // those taps would reach the overlay's click listener and cancel the dialog.
            isClickable = true
        }

        // 标题
        val titleView = TextView(context).apply {
            text = title
            textSize = scaledTextSize(context, 18f)
            setTextColor(0xFFFFFFFF.toInt())  // 白色
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
        }
        dialogContainer.addView(titleView)

        // 分隔线（白色半透明）
        val divider = View(context).apply {
            // The divider is at least 1 px high, for the same truncation reason as the stroke.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(context, 1f).let { if (it < 1) 1 else it }
            ).apply {
                topMargin = dpToPx(context, 14f)
                bottomMargin = dpToPx(context, 14f)
            }
            setBackgroundColor(0x25FFFFFF)  // 半透明白色分隔线
        }
        dialogContainer.addView(divider)

        // 消息
        val messageView = TextView(context).apply {
            text = message
            textSize = scaledTextSize(context, 14f)
            setTextColor(0xFFE0E0E0.toInt())
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, dpToPx(context, 16f))
        }
        dialogContainer.addView(messageView)

        // 按钮行（取消 + 确定）
        val buttonRow = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }

        // 焦点状态追踪（0=取消按钮, 1=确定按钮，默认聚焦取消）
        val focusState = Ref.IntRef()

        // === 取消按钮（初始为选中的琥珀色底） ===
        val cancelButton = LinearLayout(context).apply {
            // A width of 0 with weight 1 on both buttons splits the row evenly, and the two 8-unit
            // margins leave a 16-unit gap between them.
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                marginEnd = dpToPx(context, 8f)
            }
            // This amber matches focusState's default of 0, so the cancel button starts
            // highlighted. updateButtonFocus later redraws it anyway.
            background = solidRoundRect(context, 0xFFF5A723.toInt(), 8f)  // 琥珀色
            gravity = Gravity.CENTER
            setPadding(dpToPx(context, 16f), dpToPx(context, 12f), dpToPx(context, 16f), dpToPx(context, 12f))
            isFocusable = true
            isClickable = true
        }
        val cancelLabel = TextView(context).apply {
            text = cancelText
            textSize = scaledTextSize(context, 14f)
            setTextColor(0xFFFFFFFF.toInt())
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
        cancelButton.addView(cancelLabel)

        // === 确定按钮（初始为未选中的深灰底） ===
        val confirmButton = LinearLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            ).apply {
                marginStart = dpToPx(context, 8f)
            }
            // The confirm button starts with the unselected colour because focus starts on cancel.
            background = solidRoundRect(context, 0xFF2D2D2D.toInt(), 8f)  // 深灰
            gravity = Gravity.CENTER
            setPadding(dpToPx(context, 16f), dpToPx(context, 12f), dpToPx(context, 16f), dpToPx(context, 12f))
            isFocusable = true
            isClickable = true
        }
        val confirmLabel = TextView(context).apply {
            text = confirmText
            textSize = scaledTextSize(context, 14f)
            setTextColor(0xFFFFFFFF.toInt())
            typeface = android.graphics.Typeface.DEFAULT_BOLD
        }
        confirmButton.addView(confirmLabel)

        // 按钮点击事件
        cancelButton.setOnClickListener {
            // Cancelling only removes the overlay and runs onCancel. onConfirm is passed along but
            // is not called on this path.
            dismissConfirmDialog(rootLayout, onConfirm, onCancel, false)
        }
        confirmButton.setOnClickListener {
            // After the first click the tagged overlay is gone, so a repeated click finds nothing,
            // returns early and does not run the callback again.
            dismissConfirmDialog(rootLayout, onConfirm, onCancel, true)
        }

        // 按钮焦点切换
        cancelButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) focusState.element = 0
            // The state changes only when focus is gained. Losing focus leaves the stored index as
            // it was, so the redraw keeps the last focused button highlighted.
            updateButtonFocus(cancelButton, context, focusState, confirmButton)
        }
        confirmButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) focusState.element = 1
            // This mirrors the cancel listener with index 1.
            updateButtonFocus(cancelButton, context, focusState, confirmButton)
        }

        // Cancel is added first, so it is on the start side, matching index 0 in focusState.
        buttonRow.addView(cancelButton)
        buttonRow.addView(confirmButton)
        dialogContainer.addView(buttonRow)

        // D-pad 操作提示
        val hintView = TextView(context).apply {
            text = "◀▶选择  OK确定  返回取消"
            textSize = scaledTextSize(context, 10f)
            setTextColor(0xFF888888.toInt())
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(context, 12f)
            }
        }
        dialogContainer.addView(hintView)

        // The key listener is attached to the overlay and receives keys only while the overlay
        // itself holds focus.
        overlay.addView(dialogContainer)

        // 遮罩层键盘事件（DPAD 处理）
        overlay.setOnKeyListener(
            RepeatAwareDpadKeyListener(
                focusState,
                cancelButton,
                context,
                confirmButton,
                rootLayout,
                onConfirm,
                onCancel
            )
        )

        // The overlay is added last, so it is drawn above the root's earlier children.
        rootLayout.addView(overlay)
        // Focus is requested after attaching, once the view is in a hierarchy that can give it
        // focus. This lets its key listener receive D-pad keys.
        overlay.requestFocus()

        // 初始聚焦取消按钮
        updateButtonFocus(cancelButton, context, focusState, confirmButton)

        // The returned overlay can be removed directly, but dismissConfirmDialog finds it by tag
        // and does not use this return value.
        return overlay
    }

    /**
     * 关闭确认对话框
     */
    fun dismissConfirmDialog(
        rootLayout: FrameLayout,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
        confirmed: Boolean
    ) {
        // With no tagged overlay present, nothing is removed and neither callback runs.
        val overlay = rootLayout.findViewWithTag<View>("confirm_dialog_overlay") ?: return
        // The overlay is removed before the callback runs, so a callback that opens another dialog
        // does not find this one by the shared tag.
        rootLayout.removeView(overlay)

        // Exactly one of the two callbacks runs per successful dismissal.
        if (confirmed) {
            onConfirm()
        } else {
            onCancel()
        }
    }

    /**
     * 简化的退出确认对话框（快捷方法）
     *
     * @param rootLayout 根 FrameLayout
     * @param context Activity Context
     * @param title 退出确认的标题
     * @param message 退出确认的消息
     * @param onExit 确认退出的回调
     */
    fun showExitDialog(
        rootLayout: FrameLayout,
        context: Context,
        title: String,
        message: String,
        onExit: () -> Unit
    ) {
        // Cancel is a no-op, so backing out only closes the dialog. Only the exit path runs the
        // caller's code.
        showConfirmDialog(
            rootLayout, context,
            title = title,
            message = message,
            confirmText = "退出",
            cancelText = "取消",
            onConfirm = onExit,
            onCancel = {}
        )
    }

    /**
     * 刷新确认对话框的按钮焦点状态
     */
    fun updateButtonFocus(
        cancelBtn: LinearLayout,
        context: Context,
        focusState: Ref.IntRef,
        confirmBtn: LinearLayout
    ) {
        // 取消按钮：选中用琥珀色，未选中用深灰
        cancelBtn.background = solidRoundRect(
            context,
            if (focusState.element == 0) 0xFFF5A723.toInt() else 0xFF2D2D2D.toInt(),
            8f
        )

        // 确定按钮：选中用琥珀色，未选中用深灰
        confirmBtn.background = solidRoundRect(
            context,
            if (focusState.element == 1) 0xFFF5A723.toInt() else 0xFF2D2D2D.toInt(),
            8f
        )
    }

    // ==================== 下载进度对话框 ====================

    /**
     * 显示下载进度对话框（圆角 16 + 居中布局 + 遮罩层）
     *
     * @param rootLayout 根 FrameLayout
     * @param context Activity Context
     * @param versionName 目标版本号
     * @param onCancel 取消下载回调
     * @return ProgressHolder 用于后续更新进度和状态
     */
    fun showDownloadDialog(
        rootLayout: FrameLayout,
        context: Context,
        versionName: String,
        onCancel: () -> Unit
    ): ProgressHolder {
        // 遮罩层（覆盖全屏）
        val overlay = FrameLayout(context).apply {
            // This tag is never looked up here. Removal uses the overlay reference captured by the
            // cancel button and DownloadKeyListener.
            tag = "download_dialog_overlay"
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(0xE0000000.toInt())  // 遮罩层（与普通 Dialog 一致）
            // No click listener is set, so taps on the backdrop are swallowed and do not cancel
            // the download, unlike the confirm dialog.
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
        }

        // 对话框容器（居中，紧凑）
        val container = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                dpToPx(context, 340f),
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            orientation = LinearLayout.VERTICAL
            // Same dark colour as strokedRoundRect, but with no outline.
            background = solidRoundRect(context, 0xF5181818.toInt(), 16f)  // 半透明深灰背景
            setPadding(dpToPx(context, 28f), dpToPx(context, 24f), dpToPx(context, 28f), dpToPx(context, 24f))
            elevation = dpToPx(context, 24f).toFloat()
            isClickable = true
        }

        // 下载图标
        val iconView = TextView(context).apply {
            text = "⬇️"
            textSize = scaledTextSize(context, 32f)
            gravity = Gravity.CENTER
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        container.addView(iconView)

        // 标题（粗体）
        val titleText = TextView(context).apply {
            // The version string is inserted as given; an empty one leaves only the prefix.
            text = "正在下载 $versionName"
            textSize = scaledTextSize(context, 16f)
            setTextColor(0xFFFFFFFF.toInt())  // 白色
                        gravity = Gravity.CENTER
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(context, 10f)
            }
        }
        container.addView(titleText)

        // 副文字显示当前状态
        val subText = TextView(context).apply {
            // This initial status is meant to be replaced later through subText in the returned
            // ProgressHolder.
            text = "正在连接服务器..."
            textSize = scaledTextSize(context, 12f)
            setTextColor(0xFF888888.toInt())
            gravity = Gravity.CENTER
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(context, 6f)
            }
        }
        container.addView(subText)

        // 进度条（自绘，圆角 4dp）
        val barFrame = FrameLayout(context).apply {
            // The bar is 8 units high with a 4-unit radius, so its ends are fully rounded.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(context, 8f)
            ).apply {
                topMargin = dpToPx(context, 20f)
            }
        }

        // 背景条（深灰）
        val barBg = View(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            background = solidRoundRect(context, 0xFF2D2D2D.toInt(), 4f)  // 深灰底
        }
        barFrame.addView(barBg)

        // 进度填充条（琥珀色）
        val barFill = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            // The ProgressBar sits on top of barBg at the same size. Its own background layer is
            // transparent, so the grey bar shows through wherever it has not filled.
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // With max 100, progress values map directly to percent. For example, 37 fills 37% of
            // the width.
            max = 100
            this.progress = 0
            // 自定义进度条样式（琥珀色填充，透明背景）
            val progressDrawable = GradientDrawable().apply {
                setColor(0xFFF5A723.toInt())  // 琥珀色
                cornerRadius = dpToPx(context, 4f).toFloat()
            }
            // This plain drawable is replaced a few lines down by the layer drawable, and only
            // that one is used.
            this.progressDrawable = progressDrawable
            // 背景色和前景色分别设置
            val bgDrawable = GradientDrawable().apply {
                setColor(0x00000000)
                cornerRadius = dpToPx(context, 4f).toFloat()
            }
            val fgDrawable = GradientDrawable().apply {
                setColor(0xFFF5A723.toInt())  // 琥珀色
                cornerRadius = dpToPx(context, 4f).toFloat()
            }
            // ProgressBar sets the progress layer's level to progress/max × 10000. A START-gravity
            // horizontal ClipDrawable then shows that fraction from the start: 37 of 100 gives
            // level 3700, so 37% of the width is drawn.
            val clipDrawable = android.graphics.drawable.ClipDrawable(
                fgDrawable, Gravity.START, android.graphics.drawable.ClipDrawable.HORIZONTAL
            )
            // The layers are ordered background then progress, so the amber fill is drawn over the
            // transparent base.
            val layerDrawable = android.graphics.drawable.LayerDrawable(arrayOf(bgDrawable, clipDrawable))
            // ProgressBar finds its layers through these standard ids, so without them the
            // progress level would not reach the clip layer.
            layerDrawable.setId(0, android.R.id.background)
            layerDrawable.setId(1, android.R.id.progress)
            // The layered drawable is assigned last, replacing the earlier one.
            this.progressDrawable = layerDrawable
        }
        barFrame.addView(barFill)
        container.addView(barFrame)

        // 进度百分比（琥珀色）
        val percentText = TextView(context).apply {
            text = "0%"
            textSize = scaledTextSize(context, 14f)
            setTextColor(0xFFF5A723.toInt())  // 琥珀色
                        gravity = Gravity.CENTER
            typeface = android.graphics.Typeface.DEFAULT_BOLD
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(context, 12f)
            }
        }
        container.addView(percentText)

        // 取消按钮（圆角 8dp）
        val cancelBtn = LinearLayout(context).apply {
            // The height is fixed at 40 units rather than wrap_content, so the label is centred
            // inside a constant-height strip.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(context, 40f)
            ).apply {
                topMargin = dpToPx(context, 20f)
            }
            background = solidRoundRect(context, 0xFF2D2D2D.toInt(), 8f)  // 深灰底
            gravity = Gravity.CENTER
            // Being focusable lets the D-pad move onto the button, which then recolours through
            // DownloadCancelFocusListener.
            isFocusable = true
            isClickable = true
            // D-pad 焦点动态背景切换
            setOnFocusChangeListener(DownloadCancelFocusListener(context))
        }
        val cancelText = TextView(context).apply {
            text = "取消下载"
            textSize = scaledTextSize(context, 14f)
            setTextColor(0xFFFFFFFF.toInt())  // 白色
            includeFontPadding = false
        }
        cancelBtn.addView(cancelText)
        // The overlay reference is removed directly, not looked up by tag.
        cancelBtn.setOnClickListener {
            // The dialog is removed before onCancel runs, the same order as the back-key path in
            // DownloadKeyListener.
            rootLayout.removeView(overlay)
            onCancel()
        }
        container.addView(cancelBtn)

        // 底部提示
        val hintText = TextView(context).apply {
            text = "返回键取消"
            textSize = scaledTextSize(context, 10f)
            setTextColor(0xFF888888.toInt())
                    gravity = Gravity.CENTER
            includeFontPadding = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = dpToPx(context, 10f)
            }
        }
        container.addView(hintText)

        overlay.addView(container)

        // D-pad 键盘事件
        overlay.setOnKeyListener(DownloadKeyListener(rootLayout, overlay, onCancel))

        // The dialog is attached and then focused, in the same order as the confirm dialog, so the
        // back-key listener can fire.
        rootLayout.addView(overlay)
        overlay.requestFocus()

        // The holder receives the root, the overlay, the bar, the percent label and the status
        // label, which are the views a caller needs to update or remove later.
        return ProgressHolder(
            rootLayout,
            overlay,
            barFill,
            percentText,
            subText
        )
    }

    // ==================== Toast 提示 ====================

    /**
     * 在底部显示带图标的提示条，延时后自动移除
     *
     * @param rootLayout 根 FrameLayout
     * @param context Activity Context
     * @param message 提示内容
     * @param durationMs 显示时长（毫秒）
     * @param type 提示类型（决定图标与描边颜色）
     * @return 提示条 View
     */
    fun showToast(
        rootLayout: FrameLayout,
        context: Context,
        message: String,
        durationMs: Long,
        type: ToastType
    ): LinearLayout {
        // 按类型取强调色：绿 / 橙 / 红 / 琥珀
        val accentColor = when (type.ordinal) {
            // The ordinal order SUCCESS, WARNING, ERROR, INFO selects green, orange, red and
            // amber, so reordering ToastType changes these colours.
            0 -> 0xFF4CAF50.toInt()
            1 -> 0xFFFF9800.toInt()
            2 -> 0xFFF44336.toInt()
            3 -> 0xFFF5A723.toInt()
            else -> throw NoWhenBranchMatchedException()
        }

        // The toast is wrap-content, so its width follows the icon plus the message.
        val toast = LinearLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // It is centred horizontally and raised 80 units from the bottom, which is 160 px
                // at scale 2.0.
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = dpToPx(context, 80f)
            }
            orientation = LinearLayout.HORIZONTAL
            background = strokedRoundRect(context, 24f, accentColor, 2f)
            setPadding(dpToPx(context, 20f), dpToPx(context, 12f), dpToPx(context, 20f), dpToPx(context, 12f))
            gravity = Gravity.CENTER_VERTICAL
            elevation = dpToPx(context, 16f).toFloat()
        }

        // Icons are keyed by the same ordinals as accentColor. The else branch is reached by none
        // of the four current constants.
        val icon = when (type.ordinal) {
            0 -> "✔️"
            1 -> "⚠️"
            2 -> "❌"
            3 -> "💡"
            else -> throw NoWhenBranchMatchedException()
        }

        val iconView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginEnd = dpToPx(context, 8f)
            }
            text = icon
            textSize = scaledTextSize(context, 14f)
            setTextColor(accentColor)
            includeFontPadding = false
            gravity = Gravity.CENTER
        }
        toast.addView(iconView)

        val messageView = TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            text = message
            textSize = scaledTextSize(context, 14f)
            setTextColor(0xFFFFFFFF.toInt())
            includeFontPadding = false
            gravity = Gravity.CENTER
        }
        toast.addView(messageView)

        // The toast is not focusable or clickable, so adding it does not take focus from an open
        // dialog.
        rootLayout.addView(toast)
        // 到时自动移除
        toast.postDelayed({ rootLayout.removeView(toast) }, durationMs)
        // The returned view can be removed early. A later delayed removeView of a view that is no
        // longer a child finds no index and does nothing.
        return toast
    }

    /**
     * 关闭更新对话框
     */
    fun dismissUpdateDialog(
        rootLayout: FrameLayout,
        onConfirm: () -> Unit,
        onCancel: () -> Unit,
        confirmed: Boolean
    ) {
        // Same pattern as the confirm dialog but with its own tag. If no such view is attached, it
        // returns without running either callback.
        val overlay = rootLayout.findViewWithTag<View>("update_dialog_overlay") ?: return
        rootLayout.removeView(overlay)

        // kind from UpdateDialogClickListener decides which branch runs.
        if (confirmed) onConfirm() else onCancel()
    }

    /**
     * 刷新两个按钮的焦点状态（第一个按钮可能尚未创建，其首个子 TextView 同步变色）
     */
    fun updateUpdateDialogFocus(
        firstButtonRef: Ref.ObjectRef<LinearLayout?>,
        context: Context,
        focusState: Ref.IntRef,
        secondButton: LinearLayout
    ) {
        // Safe calls mean that while the reference still holds null, only the second button is
        // repainted.
        firstButtonRef.element?.background = solidRoundRect(
            context,
            if (focusState.element == 0) 0xFFF5A723.toInt() else 0xFF2D2D2D.toInt(),
            8f
        )
        // Only a first child that is a TextView is recoloured; any other child type leaves the
        // label untouched.
        val label = firstButtonRef.element?.getChildAt(0) as? TextView
        label?.setTextColor(if (focusState.element == 0) 0xFFFFFFFF.toInt() else 0xFFE0E0E0.toInt())
        // The second button is always repainted, independent of the first button's reference.
        secondButton.background = solidRoundRect(
            context,
            if (focusState.element == 1) 0xFFF5A723.toInt() else 0xFF2D2D2D.toInt(),
            8f
        )
    }

    /**
     * 按屏幕缩放因子换算的文字大小（以 sp 为单位传给 TextView.textSize）
     */
    fun scaledTextSize(context: Context, sp: Float): Float {
        // density is the system's px-per-dp ratio. Dividing by it cancels the density scaling
        // TextView applies to a size given in sp.
        val density = context.resources.displayMetrics.density
        // At a font scale of 1 the rendered size becomes scale × sp pixels. For example, 1920×1080
        // at density 2 gives 2.0 × 14 / 2 = 14 sp, which is 28 px, tracking dpToPx's
        // resolution-only scaling.
        return getScaleFactor(context) * sp / density
    }
}

/** 提示类型，顺序决定 showToast 的颜色与图标：成功 / 警告 / 错误 / 信息 */
enum class ToastType { SUCCESS, WARNING, ERROR, INFO }

/** 下载对话框的取消按钮：获得焦点为琥珀色，否则深灰 */
class DownloadCancelFocusListener(private val context: Context) : View.OnFocusChangeListener {
    /**
     * A new drawable is built on every focus change. Losing focus restores the same grey that
     * showDownloadDialog set initially.
     */
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        view.background = DialogHelper.solidRoundRect(
            context,
            if (hasFocus) 0xFFF5A723.toInt() else 0xFF2D2D2D.toInt(),
            8f
        )
    }
}

/** 下载对话框遮罩的按键：返回键移除对话框并取消下载 */
class DownloadKeyListener(
    private val rootLayout: FrameLayout,
    private val overlay: View,
    private val onCancel: () -> Unit
) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Any other key returns false, so D-pad and OK keys still reach the focused view and the
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false
        // Only the down event acts, so one back press removes the dialog and calls onCancel once,
        // not again on key up.
        if (event.action == KeyEvent.ACTION_DOWN) {
            rootLayout.removeView(overlay)
            onCancel()
        }
        // Both down and up of the back key are reported as handled, so the up event does not
        // trigger back handling elsewhere.
        return true
    }
}

/** 更新对话框的点击：kind 0 遮罩、1 稍后更新 → 取消；2 立即更新 → 确认 */
class UpdateDialogClickListener(
    private val rootLayout: FrameLayout,
    private val onConfirm: () -> Unit,
    private val onCancel: () -> Unit,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only kind 2 confirms. Any other value, including ones outside 0–2, takes the cancel
        // path.
        DialogHelper.dismissUpdateDialog(rootLayout, onConfirm, onCancel, kind == 2)
    }
}
