/*
 * Draws a full-screen TV activation page: a title, a box that shows the code typed so far, an
 * on-screen keypad, a device-id footer and a dimmed overlay while verification runs.
 * ActivationScreen owns the typed code as local state. Each FlatKeyboardButton reports a tap
 * through onTap, and ActivationScreen reads the key's label to decide whether to append a digit,
 * delete, clear or pass the code to onActivate. onClearError runs before every one of these
 * actions. The caller's isVerifying flag both shows the overlay with LoadingIndicator and makes
 * every key ignore input.
 */
package app.home.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.compose.thunks.ThemeValues
import app.compose.thunks.TvDimensions
import app.ui.dialog.DialogHelper
import androidx.tv.material3.Text

/**
 * 精简全屏激活页（全屏居中）
 *
 * 顶部：
 *   "我的电视" — 大号 · 粗体
 *   "高清直播 · 精彩无限" — 小号 · 字间距
 *
 * 下方：
 *   [ 请输入激活码 ]  ← 输入框
 *   [1][2][3][4][5][6][7][8][9][0]
 *   [ 删除 ][    清空    ][ 确认 ]
 *
 * 底部：圆点 + "设备已就绪"
 */
@Composable
fun ActivationScreen(
    deviceId: String,
    isVerifying: Boolean,
    onActivate: (String) -> Unit,
    onClearError: () -> Unit
) {
    // Every size on the page is derived from this dimension set, so changing the theme's
    // dimensions rescales the whole layout.
    val t = ThemeValues.LocalTvDimensions.current
    // Held with remember only, so the code lives as long as this composable stays in composition;
    // it is never passed upward until 确认 is pressed.
    var code by remember { mutableStateOf("") }
    val firstKeyFocusRequester = remember { FocusRequester() }

    // Key labels double as action selectors: the when in onTap and FlatKeyboardButton's
    // isFunctional check and width table match on these exact strings, so renaming a label here
    // requires the same change there.
    val rows = listOf(
        listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"),
        listOf("删除", "清空", "确认")
    )


    // 输入框宽度：按 18 个字符估算，最多占屏幕宽度的 90%。
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    // containerSize is in pixels, so it is converted to dp before being compared with the dp
    // widths below.
    val screenWidthDp: Dp = with(density) { windowInfo.containerSize.width.toDp() }
    // Despite the name this is not a key width but a quarter of paddingMedium, used as the
    // horizontal padding on each shown character of the code.
    val keyW   = t.paddingMedium * 0.25f
    // Sixty-five percent of the digit font size, converted to dp, serves as an estimate of one
    // glyph's width.
    val keyH   = with(density) { (t.titleSmall * 0.65f).toDp() }
    // The border never drops below 1dp, even when paddingMedium is small.
    val borderWidth = maxOf(1.dp, t.paddingMedium * 0.25f)
    // Each character is estimated as its padding on both sides plus one glyph; e.g. keyW 4dp and
    // keyH 13dp give 21dp per character, times 18 is 378dp.
    val wrapContentW = (keyW * 2 + keyH) * 18
    // Adds the box's horizontal padding on both sides; with paddingLarge 24dp the example becomes
    // 48 + 378 = 426dp.
    val maxW = t.paddingLarge * 2 + wrapContentW
    val limitedMaxW = screenWidthDp * 0.9f
    // Takes the smaller of the two, so on a 960dp-wide window (limit 864dp) the 426dp estimate is
    // used, while a narrow window caps the box at 90% of its width.
    val actualMaxW = if (maxW < limitedMaxW) maxW else limitedMaxW
    val clampedWidth = actualMaxW
    // The height is 1.25 times a list row, kept between one row and one card; e.g. a 48dp row
    // gives 60dp unless cardHeight is lower. coerceIn needs cardHeight to be at least
    // listItemHeight.
    val clampedHeight = (t.listItemHeight * 1.25f).coerceIn(t.listItemHeight, t.cardHeight)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(ThemeValues.colorGradientTop, ThemeValues.colorGradientMiddle, ThemeValues.colorGradientBottom)
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // The outer padding is applied once here, so the header, input box, keypad and footer
        // share the same margins.
        Column(
            modifier = Modifier.padding(t.paddingLarge * 2),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                "我的电视",
                color = ThemeValues.colorText,
                fontSize = t.titleLarge,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(t.paddingMedium))
            Text(
                "高清直播 · 精彩无限",
                color = ThemeValues.colorMuted,
                fontSize = t.bodyMedium,
                letterSpacing = DialogHelper.scaledTextSize(LocalContext.current, 4f).sp
            )

            Spacer(Modifier.height(t.paddingLarge * 2))

            // 激活码输入框：有输入时显示半透明描边。
            Box(
                modifier = Modifier
                    .width(clampedWidth)
                    .height(clampedHeight)
                    .clip(RoundedCornerShape(t.cornerLarge))
                    .background(ThemeValues.colorSurface)
                    .border(
                        borderWidth,
                        if (code.isNotEmpty()) ThemeValues.colorPrimary.copy(alpha = 0.5f) else Color.Transparent,
                        RoundedCornerShape(t.cornerLarge)
                    )
                    .padding(horizontal = t.paddingLarge),
                contentAlignment = Alignment.Center
            ) {
                // An empty code shows the hint; the border drawn above is also transparent in this
                // case.
                if (code.isEmpty()) {
                    Text(
                        "请输入激活码",
                        color = ThemeValues.colorHint,
                        fontSize = t.bodyLarge
                    )
                } else {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each character is drawn as its own Text with keyW padding on both sides,
                        // which is the per-character layout the width estimate above assumes.
                        code.forEach { c ->
                            Text(
                                c.toString(),
                                modifier = Modifier.padding(horizontal = keyW),
                                color = ThemeValues.colorText,
                                fontSize = t.titleSmall,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(t.paddingLarge * 2))

            Column(
                verticalArrangement = Arrangement.spacedBy(t.paddingMedium),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Only the first row's first key gets the shared focus requester, the one
                // LaunchedEffect focuses on entry.
                rows.forEachIndexed { rowIdx, row ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(t.paddingMedium),
                        verticalAlignment = Alignment.Top
                    ) {
                        row.forEachIndexed { colIdx, key ->
                            val isFirstKey = rowIdx == 0 && colIdx == 0
                            val keyModifier = if (isFirstKey) Modifier.focusRequester(firstKeyFocusRequester) else Modifier
                            // The onTap lambda captures key and reads code when it runs, so each
                            // press acts on the latest typed value.
                            FlatKeyboardButton(
                                text = key,
                                isVerifying = isVerifying,
                                t = t,
                                onTap = {
                                    onClearError()
                                    when (key) {
                                        "删除" -> { if (code.isNotEmpty()) code = code.dropLast(1) }
                                        "清空" -> code = ""
                                        "确认" -> { onActivate(code) }
                                        // At most 18 characters, the width the input box is sized for.
                                        else -> if (code.length < 18) code += key
                                    }
                                },
                                modifier = keyModifier
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(t.paddingLarge * 2))

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(t.paddingMedium),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A small filled circle in the accent color, sized by paddingMedium so it
                    // scales with the rest of the layout.
                    Box(
                        Modifier
                            .size(t.paddingMedium)
                            .clip(CircleShape)
                            .background(ThemeValues.colorAccent)
                    )
                    Text(
                        "设备已就绪",
                        color = ThemeValues.colorMuted,
                        fontSize = t.labelMedium
                    )
                }
                Spacer(Modifier.height(t.paddingMedium))
                // deviceId is shown exactly as passed in, with no formatting or truncation.
                Text(
                    "ID: $deviceId",
                    color = ThemeValues.colorHint,
                    fontSize = t.labelSmall
                )
            }
        }

        // Declared after the main Column inside the same Box, so it draws on top of everything.
        // Input is blocked by the isVerifying checks inside each key, not by this overlay.
        if (isVerifying) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.7f)),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    LoadingIndicator()
                    Spacer(Modifier.height(t.paddingLarge))
                    Text("正在验证...", color = ThemeValues.colorText, fontSize = t.bodyLarge)
                }
            }
        }
    }

    // 首次进入激活页时，自动把焦点交给第一个数字键，确保 D-pad 一上来就能用。
    LaunchedEffect(Unit) { firstKeyFocusRequester.requestFocus() }
}

/** 极简键盘按钮：无文字阴影、无描边 */
@Composable
fun FlatKeyboardButton(
    text: String,
    isVerifying: Boolean,
    t: TvDimensions,
    onTap: () -> Unit,
    modifier: Modifier
) {
    // A single interaction source is shared by focusable and the two state collectors, so the
    // colors, scale and font weight follow this button's own focus.
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    // This button's own requester lets a touch tap move focus to the tapped key; it is separate
    // from any requester the caller puts in modifier.
    val focusRequester = remember { FocusRequester() }

    // Function keys get a smaller font and wider boxes than digits.
    val isFunctional = text in listOf("删除", "清空", "确认")
    val baseWidth = t.iconLarge * 1.3f
    // With iconLarge 32dp the base is 41.6dp, so 删除 and 清空 are 70.72dp and 确认 is 91.52dp wide.
    val keyW = when (text) {
        "删除"   -> baseWidth * 1.7f
        "清空"   -> baseWidth * 1.7f
        "确认"   -> baseWidth * 2.2f
        else     -> baseWidth
    }

    // 扁平配色：按下 / 聚焦 / 正常 三种背景
    val bgColor = when {
        // Pressed wins over focused, so a focused key that is pressed shows the secondary color.
        isPressed -> ThemeValues.colorSecondary
        isFocused -> ThemeValues.colorPrimary
        else      -> ThemeValues.colorSurface
    }
    val textColor = when {
        // White text is only used on the colored pressed or focused backgrounds; a plain key uses
        // the theme text color on the surface color.
        isPressed || isFocused -> Color.White
        else                      -> ThemeValues.colorText
    }

    // 轻微缩放（无阴影）
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f,
        animationSpec = tween(100),
        label = "scale"
    )

    // The caller's modifier comes first, and scale comes before clip and background, so the shrink
    // affects the whole drawn key.
    Box(
        modifier = modifier
            .width(keyW)
            .height(t.listItemHeight)
            .scale(scale)
            .clip(RoundedCornerShape(t.cornerMedium))
            .background(bgColor)
            .focusRequester(focusRequester)
            .focusable(interactionSource = interactionSource)
            .onKeyEvent { keyEvent ->
                if (!isVerifying && keyEvent.type == KeyEventType.KeyUp &&
                    (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter)
                ) {
                    // Acts on key release only, so one press of Center or Enter fires once;
                    // returning true consumes the event.
                    onTap()
                    true
                } else {
                    // Every other key, including the D-pad arrows, is left unconsumed so focus can
                    // move between keys.
                    false
                }
            }
            .pointerInput(isVerifying) {
                // isVerifying is the pointerInput key, so the gesture handler restarts when it
                // changes; otherwise it would keep checking the value captured at first
                // composition.
                detectTapGestures(onTap = {
                    if (!isVerifying) {
                        // Focus is moved before the action runs, so a touched key also becomes the
                        // focused one for later D-pad input.
                        focusRequester.requestFocus()
                        onTap()
                    }
                })
            },
        contentAlignment = Alignment.Center
    ) {
        // Bold text shows the same focused or pressed state as the background color.
        Text(
            text = text,
            color = textColor,
            fontSize = if (isFunctional) t.bodyMedium else t.bodyLarge,
            fontWeight = if (isFocused || isPressed) FontWeight.Bold else FontWeight.Medium
        )
    }
}

/**
 * Three dots pulse between 60% and 100% size, each running 600ms and reversing, so one full cycle
 * takes 1200ms.
 */
@Composable
fun LoadingIndicator() {
    val infiniteTransition = rememberInfiniteTransition(label = "loading")
    val t = ThemeValues.LocalTvDimensions.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(t.paddingMedium),
        verticalAlignment = Alignment.Top
    ) {
        // Since the loop runs a fixed three times, each animateFloat call sits in the same place
        // on every recomposition and keeps its own state.
        for (i in 0..2) {
            // The start offsets are 0, 200 and 400ms, so the dots peak one after another and form
            // a wave.
            val scale by infiniteTransition.animateFloat(
                initialValue = 0.6f,
                targetValue = 1.0f,
                animationSpec = infiniteRepeatable(
                    animation = tween(600),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(i * 200)
                ),
                label = "dot$i"
            )
            Box(
                modifier = Modifier
                    .size(t.iconSmall * 0.7f)
                    .scale(scale)
                    .clip(CircleShape)
                    .background(ThemeValues.colorPrimary)
            )
        }
    }
}
