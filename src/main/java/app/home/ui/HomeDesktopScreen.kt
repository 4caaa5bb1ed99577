/*
 * Builds a TV home screen: a background image that crossfades when the configured image changes, a
 * header with a marquee welcome text, clock and network icon, a row of up to seven app cards with
 * an add card, and full-screen dialogs for picking or launching installed apps. Configured apps
 * come from DesktopConfig. Locally added apps are kept as JSON in SharedPreferences, read once
 * into state and written back through saveLocalApps on every add or delete. In picker mode
 * AppListDialog hands back a package, a label and a PNG data URI made by drawableToDataUri, and
 * HomeAppCard decodes that URI again to draw the icon. A key listener on the root box watches for
 * the arrow sequence below and calls onExitRequest.
 */
package app.home.ui

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Base64
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.graphics.drawable.toBitmap
import androidx.tv.material3.Border
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import app.compose.thunks.ThemeValues
import app.update.DesktopMediaCache
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.cylalix.me.R
import com.cylalix.me.data.model.DesktopApp
import com.cylalix.me.data.model.DesktopConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

// 退出桌面的组合键：上、上、左、左、右、右
val EXIT_KEY_SEQUENCE: List<Int> = listOf(
    KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT,
    KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT
)

/**
 * Owns all desktop state: the background crossfade, the local app list, the dialog and edit flags,
 * the exit-key window, and the clock and network values. The child cards only report events back
 * through callbacks.
 */
@Composable
fun HomeDesktopScreen(
    rootLayout: FrameLayout,
    config: DesktopConfig,
    onAppClick: (DesktopApp) -> Unit,
    onExitRequest: () -> Unit,
    modifier: Modifier = Modifier
) {
    val t = ThemeValues.LocalTvDimensions.current
    val context = LocalContext.current

    // 加载背景图
    val backgroundImage = config.setting.backgroundImage
    // Seeded from DesktopMediaCache.cachedFile and kept by remember, so a later backgroundImage
    // change does not reseed it. Only the effect below replaces it, after its fade finishes.
    var currentBackground by remember { mutableStateOf(DesktopMediaCache.cachedFile(context, backgroundImage)) }
    // Non-null only while a crossfade runs. The second Image below is drawn only in that window.
    var nextBackground by remember { mutableStateOf<Any?>(null) }
    // Crossfade progress from 0 to 1, read during composition so each animation frame recomposes
    // the two images.
    val crossfade = remember { Animatable(0f) }

    // 背景图变化时淡入新背景
    LaunchedEffect(backgroundImage) {
        // The file comes from the cache, or is downloaded on first use. Nothing happens when no file
        // can be had or it is already shown. A null target never replaces the current background.
        val target = backgroundImage?.let { DesktopMediaCache.downloadToFile(context, it) }
        // The new image is set as next and faded in from 0 to 1. Then it becomes current and next
        // is cleared. The reset to 0 comes last, so current draws at the plain 0.9 alpha again.
        // Without it the next change would start from the old progress.
        if (target != null && target != currentBackground) {
            nextBackground = target
            crossfade.snapTo(0f)
            crossfade.animateTo(1f)
            currentBackground = target
            nextBackground = null
            crossfade.snapTo(0f)
        }
    }

    // 本地应用列表
    val localApps = remember {
        // The preferences name and key must match those in saveLocalApps, or saved apps never come
        // back.
        val prefs = context.getSharedPreferences("home_desktop_local_apps", Context.MODE_PRIVATE)
        // A missing key gives an empty list, and so does JSON that Gson cannot parse, since the
        // exception is swallowed.
        mutableStateOf(prefs.getString("local_apps", null)?.let { json ->
            try { Gson().fromJson<List<LocalAppInfo>>(json, object : TypeToken<List<LocalAppInfo>>() {}.type) }
            catch (_: Exception) { emptyList() }
        } ?: emptyList())
    }

    // 配置的应用在前，本地添加的应用在后，最多显示 7 个
    val apps = remember(config.apps, localApps.value) {
        // Recomputed only when config.apps or the local list changes. sortedBy is stable, so apps
        // with equal sort values keep their config order.
        val configured = config.apps.sortedBy { it.sort }
        // Local entries become DesktopApp values built from the negated package-name hash, the
        // label, the icon data URI (an empty string when there is none), the package name,
        // ACTION_MAIN and index + 1000.
        val local = localApps.value.mapIndexed { index, info ->
            DesktopApp(
                -info.packageName.hashCode(),
                0,
                info.name,
                info.iconBase64 ?: "",
                info.packageName,
                Intent.ACTION_MAIN,
                index + 1000,
                null
            )
        }
        (configured + local).take(7)
    }

    // 弹窗状态
    var showPicker by remember { mutableStateOf(false) }
    // Holds the app whose delete button is shown. Cards compare it by package name, not by
    // identity.
    var editingApp by remember { mutableStateOf<DesktopApp?>(null) }
    var drawerVisible by remember { mutableStateOf(false) }

    // 焦点管理
    val firstAppFocusRequester = remember { FocusRequester() }

    // 退出组合键记录
    val keySequence = remember { mutableStateListOf<Int>() }
    // Time of the last key-down, used to reset the exit sequence after a pause.
    val lastKeyTime = remember { mutableLongStateOf(0L) }

    // 时间与网络状态
    var timeText by remember { mutableStateOf("") }
    var dateText by remember { mutableStateOf("") }
    var isNetworkConnected by remember { mutableStateOf(false) }
    var isWifi by remember { mutableStateOf(false) }
    var isEthernet by remember { mutableStateOf(false) }

    // Refreshes the clock and network state once a second for as long as the screen stays
    // composed. The formats use the default locale, and EEEE gives the full weekday name.
    LaunchedEffect(Unit) {
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val dateFormat = SimpleDateFormat("yyyy-MM-dd EEEE", Locale.getDefault())
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        while (true) {
            val now = Date()
            timeText = timeFormat.format(now)
            dateText = dateFormat.format(now)
            // With no ConnectivityManager or no active network, the capabilities are null, and all
            // three flags become false.
            val capabilities = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)
            isNetworkConnected = capabilities != null
            isWifi = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            isEthernet = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            delay(1000)
        }
    }

    // Asks for focus on the first app card, or on the add card when no apps are shown.
    LaunchedEffect(Unit) {
        firstAppFocusRequester.requestFocus()
    }

    // The hosting FrameLayout is asked for focus as well, in a separate effect started after the
    // one above.
    LaunchedEffect(Unit) {
        rootLayout.requestFocus()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeValues.colorBackground)
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown) {
                    // A pause of more than 2000 ms since the last key-down starts the sequence
                    // over. Example: UP, UP, a 3-second wait, then LEFT clears the list first and
                    // leaves just [LEFT].
                    val now = System.currentTimeMillis()
                    if (now - lastKeyTime.longValue > 2000L) {
                        keySequence.clear()
                    }
                    lastKeyTime.longValue = now
                    keySequence.add(event.nativeKeyEvent.keyCode)
                    // Keeps a sliding window of the last six key codes, so stray keys before the
                    // sequence don't block it. Example: DOWN, UP, UP, LEFT, LEFT, RIGHT, RIGHT
                    // drops DOWN on the seventh press and then matches.
                    while (keySequence.size > EXIT_KEY_SEQUENCE.size) {
                        keySequence.removeAt(0)
                    }
                    // toList copies the snapshot list so it can be compared by value with the
                    // plain list. The window is cleared before the callback so the same presses
                    // cannot trigger it twice.
                    if (keySequence.toList() == EXIT_KEY_SEQUENCE) {
                        keySequence.clear()
                        onExitRequest()
                    }
                }
                // The event is never consumed, so the same arrow presses still move focus between
                // cards.
                false
            }
    ) {
        // The values are read here so both images follow the current frame. Example: at progress
        // 0.5 the old image draws at (1 - 0.5) * 0.9 = 0.45 and the new one at 0.45.
        val progress = crossfade.value
        val hasNextBackground = nextBackground != null
        // With no cached or downloaded file, only the theme background color shows.
        if (currentBackground != null) {
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context).data(currentBackground).crossfade(false).build()
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = if (hasNextBackground) (1f - progress) * 0.9f else 0.9f
            )
        }
        // Coil's own crossfade is off on both requests, because the alpha values already do the
        // fade.
        if (hasNextBackground) {
            Image(
                painter = rememberAsyncImagePainter(
                    ImageRequest.Builder(context).data(nextBackground).crossfade(false).build()
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = 0.9f * progress
            )
        }

        // Header at the top, a weighted spacer, then the card row and the drawer arrow at the
        // bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = t.paddingLarge * 3, vertical = t.paddingLarge)
        ) {
            // 顶部标题
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = t.paddingMedium),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null or blank welcome text falls back to a hair-wide spacer, so SpaceBetween
                // still pushes the clock to the right edge.
                val welcomeText = config.setting.welcomeText
                if (!welcomeText.isNullOrBlank()) {
                    // Scrolls without end, first after 3 s and then with 2 s between passes, when
                    // the text is wider than its slot.
                    Text(
                        text = welcomeText,
                        modifier = Modifier.basicMarquee(
                            iterations = Int.MAX_VALUE,
                            repeatDelayMillis = 2000,
                            initialDelayMillis = 3000,
                            velocity = t.paddingLarge * 1.5f
                        ),
                        color = Color.White,
                        fontSize = t.titleLarge,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                } else {
                    // Takes at least 1 dp, so the placeholder never has zero width.
                    Spacer(modifier = Modifier.width(maxOf(1.dp, t.paddingSmall * 0.1f)))
                }
                // Gap that keeps the marquee text off the clock block.
                Spacer(modifier = Modifier.width(t.paddingLarge))
                // 网络状态与时间
                Row(
                    horizontalArrangement = Arrangement.spacedBy(t.paddingMedium),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Wi-Fi wins over Ethernet. A connection that is neither, such as cellular,
                    // still shows the Wi-Fi icon, but tinted white.
                    val networkIcon = when {
                        isWifi -> R.drawable.ic_wifi
                        isEthernet -> R.drawable.ic_ethernet
                        !isNetworkConnected -> R.drawable.ic_wifi_off
                        else -> R.drawable.ic_wifi
                    }
                    // Tinted red only when no active network was found.
                    Icon(
                        painter = painterResource(networkIcon),
                        contentDescription = "网络状态",
                        modifier = Modifier.size(t.iconSmall),
                        tint = if (isNetworkConnected) Color.White else Color.Red
                    )
                    // Time and date are stacked and right-aligned under the clock area.
                    Column(horizontalAlignment = Alignment.End) {
                        Text(
                            text = timeText,
                            color = Color.White,
                            fontSize = t.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = dateText,
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = t.bodyMedium
                        )
                    }
                }
            }

            // Weight 1 takes up all free height, which pushes the cards and the arrow to the
            // bottom.
            Spacer(modifier = Modifier.weight(1f))

            // 应用卡片
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cards take the rendered order, with configured apps first. Each card except the
                // last is followed by a gap.
                apps.forEachIndexed { index, app ->
                    // 本地添加的应用可以进入编辑状态删除
                    val isLocalApp = app.icon.startsWith("data:image") ||
                        localApps.value.any { it.packageName == app.packageName }
                    // Long-press editing is offered only for local apps: ones whose icon is a data
                    // URI, or whose package is in the local list. A configured app that shares a
                    // package with a local one counts too.
                    HomeAppCard(
                        app = app,
                        onClick = { onAppClick(app) },
                        modifier = if (index == 0) Modifier.focusRequester(firstAppFocusRequester) else Modifier,
                        onLongClick = {
                            if (isLocalApp) {
                                // Only one card is in edit mode at a time, because setting this
                                // replaces any earlier app.
                                editingApp = app
                            }
                        },
                        onOpenDrawer = { drawerVisible = true },
                        isEditing = editingApp?.packageName == app.packageName,
                        onExitEdit = { editingApp = null },
                        onDelete = {
                            val updated = ArrayList(localApps.value.filter { it.packageName != app.packageName })
                            localApps.value = updated
                            saveLocalApps(context, updated)
                            editingApp = null
                        }
                    )
                    // Gap after each card, which also spaces the last card from the add card.
                    Spacer(modifier = Modifier.width(t.paddingLarge))
                }
                // The add card is shown only while fewer than seven apps are displayed. It takes
                // the initial focus when there are no apps.
                if (apps.size < 7) {
                    AddAppCard(
                        onClick = { showPicker = true },
                        modifier = if (apps.isEmpty()) Modifier.focusRequester(firstAppFocusRequester) else Modifier,
                        onOpenDrawer = { drawerVisible = true }
                    )
                }
            }

            // 底部启动提示箭头
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = maxOf(1.dp, t.paddingSmall * 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                // 箭头上下跳动动画
                val infiniteTransition = rememberInfiniteTransition(label = "arrow")
                // Moves the arrow down by 0 to 8 dp and back, 600 ms each way.
                val arrowOffsetY by infiniteTransition.animateFloat(
                    initialValue = 0f,
                    targetValue = 8f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(600),
                        repeatMode = RepeatMode.Reverse
                    ),
                    label = "arrowBounce"
                )
                // The card's onClick covers the remote's select key. The tap detector covers
                // touch. Either one opens the drawer.
                Card(
                    onClick = { drawerVisible = true },
                    modifier = Modifier
                        .offset(y = arrowOffsetY.dp)
                        .size(t.iconLarge)
                        .pointerInput(Unit) {
                            // Touch opens the app drawer, as the select key does.
                            detectTapGestures(onTap = { drawerVisible = true })
                        },
                    colors = CardDefaults.colors(
                        containerColor = Color.Transparent,
                        focusedContainerColor = Color.White.copy(alpha = 0.15f)
                    ),
                    scale = CardDefaults.scale(focusedScale = 1.2f)
                ) {
                    // A plain caret serves as the arrow glyph.
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = "^",
                            color = Color.White,
                            fontSize = t.titleLarge,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }

        // 应用选择器对话框
        if (showPicker) {
            // Configured and local packages already on screen are left out of the picker.
            AppListDialog(
                mode = ViewMode.PICKER,
                title = "选择应用",
                excludedPackages = apps.map { it.packageName }.toSet(),
                onAppSelected = { packageName, name, icon ->
                    val updated = ArrayList(localApps.value)
                    updated.add(LocalAppInfo(packageName, name, icon))
                    localApps.value = updated
                    saveLocalApps(context, updated)
                    showPicker = false
                },
                onDismiss = { showPicker = false }
            )
        }

        // 抽屉菜单 - 所有应用
        if (drawerVisible) {
            // Launches the package's launch intent in a new task, since the context may not be an
            // activity. When the package has no launch intent nothing starts, but the drawer still
            // closes.
            AppListDialog(
                mode = ViewMode.ALL_APPS,
                title = "所有应用",
                onAppLaunch = { packageName ->
                    context.packageManager.getLaunchIntentForPackage(packageName)?.let { intent ->
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // Starts the chosen app. The intent carries FLAG_ACTIVITY_NEW_TASK.
                        context.startActivity(intent)
                    }
                    drawerVisible = false
                },
                onDismiss = { drawerVisible = false }
            )
        }
    }
}

/**
 * 添加应用卡片 - 白线空心设计
 */
@Composable
fun AddAppCard(
    onClick: () -> Unit,
    modifier: Modifier,
    onOpenDrawer: () -> Unit
) {
    // Same size and style as HomeAppCard, so the add card lines up in the row.
    val t = ThemeValues.LocalTvDimensions.current
    // Its own requester, so a touch tap can move focus here before the click runs.
    val focusRequester = remember { FocusRequester() }
    // Tracks focus only to brighten the label.
    var isFocused by remember { mutableStateOf(false) }
    // Card edge is twice the large icon size.
    val cardSize = t.iconLarge * 2f
    val contentPadding = t.paddingSmall * 0.75f
    val labelSpacing = t.paddingSmall * 0.5f
    // At least 1 dp, so the focus border stays visible on small dimension sets.
    val borderWidth = maxOf(1.dp, t.paddingSmall * 0.2f)

    // The outer modifier comes first, so a focusRequester passed by the parent attaches to this
    // card.
    Card(
        onClick = onClick,
        modifier = modifier
            .size(cardSize)
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused = it.isFocused }
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.Menu) {
                    // The Menu key opens the app drawer and is consumed.
                    onOpenDrawer()
                    true
                } else {
                    // Other keys pass through, so the select key still reaches onClick.
                    false
                }
            }
            .pointerInput(Unit) {
                // For touch, focus moves here first and then the click runs.
                detectTapGestures(onTap = {
                    focusRequester.requestFocus()
                    onClick()
                })
            },
        shape = CardDefaults.shape(shape = RoundedCornerShape(t.cornerSmall)),
        colors = CardDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.08f),
            focusedContainerColor = Color.White.copy(alpha = 0.18f),
            pressedContainerColor = Color.White.copy(alpha = 0.24f)
        ),
        scale = CardDefaults.scale(focusedScale = 1.15f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(borderWidth, Color.White.copy(alpha = 0.65f)),
                shape = RoundedCornerShape(t.cornerSmall)
            )
        )
    ) {
        // Plus sign above a single-line label, centred in the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // The plus sign uses the title size.
            Text(
                text = "+",
                color = Color.White,
                fontSize = t.titleLarge,
                fontWeight = FontWeight.Bold
            )
            // Gap between the plus sign and the label.
            Spacer(modifier = Modifier.height(labelSpacing))
            // The label is dimmed to 0.7 alpha unless the card is focused.
            Text(
                text = "添加应用",
                color = Color.White.copy(alpha = if (isFocused) 1f else 0.7f),
                fontSize = t.bodyMedium,
                maxLines = 1
            )
        }
    }
}

/**
 * 桌面应用卡片 - 白线空心设计，编辑状态下显示删除按钮
 */
@Composable
fun HomeAppCard(
    app: DesktopApp,
    onClick: () -> Unit,
    modifier: Modifier,
    onLongClick: () -> Unit,
    onOpenDrawer: () -> Unit,
    isEditing: Boolean,
    onExitEdit: () -> Unit,
    onDelete: () -> Unit
) {
    // Draws one app, plus a delete button in its corner while isEditing is true. Edit mode is
    // entered and left only through the callbacks. The parent owns the flag.
    val t = ThemeValues.LocalTvDimensions.current
    // Needed to load an installed app's icon from the PackageManager.
    val context = LocalContext.current
    // Two requesters: the card one is used on touch taps, and the delete one pulls focus into edit
    // mode.
    val cardFocusRequester = remember { FocusRequester() }
    val deleteFocusRequester = remember { FocusRequester() }
    // Drives the label marquee.
    var isFocused by remember { mutableStateOf(false) }
    // Drives the alpha of the delete button's red.
    var isDeleteFocused by remember { mutableStateOf(false) }
    // Same sizes as AddAppCard. The icon takes 1.2 times the large icon size inside a card of
    // twice that size.
    val cardSize = t.iconLarge * 2f
    val iconSize = t.iconLarge * 1.2f
    val contentPadding = t.paddingSmall * 0.75f
    val labelSpacing = t.paddingSmall * 0.5f
    // At least 1 dp, so the border stays visible.
    val borderWidth = maxOf(1.dp, t.paddingSmall * 0.2f)

    // 进入编辑状态时焦点移到删除按钮
    LaunchedEffect(isEditing) {
        // The delete button is composed only while editing, so its requester is attached by the
        // time this effect runs.
        if (isEditing) {
            deleteFocusRequester.requestFocus()
        } else {
            // On leaving edit mode the delete button is gone. Its focus flag is cleared so a stale
            // true does not carry into the next edit.
            isDeleteFocused = false
        }
    }

    // The parent's modifier, which may carry the first-card requester, goes on this wrapper box.
    Box(modifier = modifier) {
        // Clicks do nothing while editing, so selecting a card in edit mode cannot launch the app.
        Card(
            onClick = { if (!isEditing) onClick() },
            modifier = Modifier
                .size(cardSize)
                .focusRequester(cardFocusRequester)
                .onFocusChanged { isFocused = it.isFocused }
                .onKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                    // Only key-down events are handled here. Key-up falls through with false.
                    when {
                        // Back leaves edit mode and is consumed, so it does not also act as a back
                        // press.
                        isEditing && event.key == Key.Back -> {
                            onExitEdit()
                            true
                        }
                        // Outside edit mode, Menu opens the app drawer.
                        !isEditing && event.key == Key.Menu -> {
                            onOpenDrawer()
                            true
                        }
                        else -> false
                    }
                }
                .pointerInput(onLongClick, isEditing) {
                    // The block is keyed on onLongClick and isEditing, so the detector restarts
                    // with current values. Without the keys, taps would keep the isEditing it
                    // first saw.
                    detectTapGestures(
                        onTap = {
                            if (isEditing) {
                                // In edit mode a tap on the card only leaves edit mode.
                                onExitEdit()
                            } else {
                                // Outside edit mode, focus moves to the card before the click
                                // runs.
                                cardFocusRequester.requestFocus()
                                onClick()
                            }
                        },
                        onLongPress = { if (!isEditing) onLongClick() }
                    )
                },
            onLongClick = { if (!isEditing) onLongClick() },
            shape = CardDefaults.shape(shape = RoundedCornerShape(t.cornerSmall)),
            colors = CardDefaults.colors(
                containerColor = Color.White.copy(alpha = 0.08f),
                focusedContainerColor = Color.White.copy(alpha = 0.18f),
                pressedContainerColor = Color.White.copy(alpha = 0.24f)
            ),
            scale = CardDefaults.scale(focusedScale = if (isEditing) 1.0f else 1.15f),
            border = CardDefaults.border(
                focusedBorder = Border(
                    border = BorderStroke(borderWidth, Color.White.copy(alpha = 0.65f)),
                    shape = RoundedCornerShape(t.cornerSmall)
                )
            )
        ) {
            // The Box lets the delete button overlay the top-end corner.
            Box(modifier = Modifier.fillMaxSize()) {
                // Icon above a single-line label.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(contentPadding),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // 显示应用图标：本地应用为 data URI，其余取已安装应用图标
                    val iconBitmap = remember(app.icon, app.packageName) {
                        // Cached per icon string and package. A local icon is decoded from the
                        // base64 after the comma of its data URI. Any other icon is loaded from
                        // the installed package.
                        try {
                            // Local icons are detected by their data URI prefix.
                            if (app.icon.startsWith("data:image")) {
                                // The payload after the first comma is decoded.
                                val bytes = Base64.decode(app.icon.substringAfter(","), Base64.DEFAULT)
                                // BitmapFactory.decodeByteArray returns null for bytes it cannot
                                // decode.
                                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            } else {
                                // Any other icon is loaded from the installed package and turned
                                // into a bitmap.
                                context.packageManager.getApplicationIcon(app.packageName).toBitmap()
                            }
                        } catch (e: Exception) {
                            // Bad base64 or an uninstalled package makes this null. The card then
                            // shows only the label.
                            null
                        }
                    }
                    // A null bitmap skips the icon, so only the label shows.
                    if (iconBitmap != null) {
                        Image(
                            bitmap = iconBitmap.asImageBitmap(),
                            contentDescription = app.name,
                            modifier = Modifier.size(iconSize),
                            contentScale = ContentScale.Fit
                        )
                    }
                    // Gap between the icon and the label.
                    Spacer(modifier = Modifier.height(labelSpacing))
                    // Scrolls only while focused, so unfocused cards keep a single line cut off.
                    Text(
                        text = app.name,
                        modifier = if (isFocused) Modifier.basicMarquee() else Modifier,
                        color = Color.White,
                        fontSize = t.bodyMedium,
                        maxLines = 1
                    )
                }

                // 删除按钮（仅编辑状态）
                if (isEditing) {
                    // The red circle sits in the corner. Selecting it calls onDelete, and Back on
                    // it leaves edit mode.
                    Card(
                        onClick = onDelete,
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(t.iconSmall)
                            .focusRequester(deleteFocusRequester)
                            .onFocusChanged { isDeleteFocused = it.isFocused }
                            .onKeyEvent { event ->
                                if (event.type == KeyEventType.KeyDown && event.key == Key.Back) {
                                    // While the delete button has focus, Back leaves edit mode
                                    // here instead of on the card.
                                    onExitEdit()
                                    true
                                } else {
                                    false
                                }
                            },
                        shape = CardDefaults.shape(shape = CircleShape),
                        colors = CardDefaults.colors(
                            containerColor = Color.Red.copy(alpha = if (isDeleteFocused) 1f else 0.7f),
                            focusedContainerColor = Color.Red
                        )
                    ) {
                        // The cross is centred in the circle.
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // The cross uses the body size.
                            Text(
                                text = "×",
                                color = Color.White,
                                fontSize = t.bodyMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 应用列表弹窗
 */
@Composable
fun AppListDialog(
    mode: ViewMode,
    title: String,
    excludedPackages: Set<String> = emptySet(),
    onAppSelected: ((String, String, String?) -> Unit)? = null,
    onAppLaunch: ((String) -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // Lists the launcher activities on the device. PICKER mode returns a chosen app's details, and
    // ALL_APPS mode returns a package to launch.
    val context = LocalContext.current
    // Theme sizes come from the TV dimension set.
    val t = ThemeValues.LocalTvDimensions.current
    // Reused to load each row's label and icon.
    val packageManager = context.packageManager

    // 桌面可启动的应用，排除自身；选择模式下再排除已在桌面上的应用
    val launcherApps = remember(excludedPackages) {
        // Queries every activity that matches MAIN plus LAUNCHER. A package with several launcher
        // activities gives one row per activity.
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // MATCH_ALL is passed as the query flag.
        val resolved = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL)
        // Rows are sorted by label. This app's own package is always left out. Excluded packages
        // are left out only in PICKER mode.
        resolved
            .sortedBy { it.loadLabel(context.packageManager).toString() }
            .filter { info ->
                val packageName = info.activityInfo.packageName
                // This app's own package never appears in either mode.
                packageName != context.packageName &&
                    (mode == ViewMode.ALL_APPS || !excludedPackages.contains(packageName))
            }
    }
    // The empty-list message depends on the mode.
    val emptyText = if (mode == ViewMode.PICKER) "没有可添加的应用" else "没有可用的应用"

    // Full-screen dialog. The platform default width is off, so fillMaxSize covers the whole
    // screen.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Title, a gap, then either the empty message or the list.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(ThemeValues.colorBackground)
                .padding(t.paddingLarge)
        ) {
            // The title text is given by the caller.
            Text(
                text = title,
                color = Color.White,
                fontSize = t.titleMedium,
                fontWeight = FontWeight.Bold
            )
            // Gap between the title and the list.
            Spacer(modifier = Modifier.height(t.paddingMedium))
            // When the query or the filter leaves nothing, the empty message replaces the list.
            if (launcherApps.isEmpty()) {
                Text(
                    text = emptyText,
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = t.bodyMedium
                )
            } else {
                // The list is lazy, so rows are composed only as they scroll into view.
                LazyColumn(verticalArrangement = Arrangement.spacedBy(t.paddingMedium)) {
                    // Each row shows the activity's label.
                    items(launcherApps) { info ->
                        val packageName = info.activityInfo.packageName
                        // The label is loaded again per row, for display and for the PICKER
                        // result.
                        val label = info.loadLabel(packageManager).toString()
                        // Each row is a focusable card, so the remote can move through the list.
                        Card(
                            onClick = {
                                if (mode == ViewMode.PICKER) {
                                    // The icon is turned into a data URI only when a row is
                                    // picked. It may be null if the conversion fails, and
                                    // LocalAppInfo then gets no icon.
                                    onAppSelected?.invoke(
                                        packageName,
                                        label,
                                        drawableToDataUri(info.loadIcon(packageManager))
                                    )
                                } else {
                                    // ALL_APPS mode hands back only the package name.
                                    onAppLaunch?.invoke(packageName)
                                }
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // Label text inside the row.
                            Text(
                                text = label,
                                modifier = Modifier.padding(t.paddingMedium),
                                color = Color.White,
                                fontSize = t.bodyMedium
                            )
                        }
                    }
                }
            }
        }
    }
}

// ============ 辅助函数 ============

fun drawableToDataUri(drawable: Drawable): String? {
    // Any exception during drawing, compressing or encoding gives null.
    return try {
        // A BitmapDrawable's own bitmap is used as is.
        val bitmap = if (drawable is BitmapDrawable) {
            drawable.bitmap
        } else {
            // Drawables with no intrinsic size report a non-positive value, and fall back to 96
            // px. Example: an intrinsic width of -1 gives a 96 by 96 bitmap.
            val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 96
            val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 96
            // ARGB_8888 keeps the icon's transparency.
            val bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(bmp)
            // Bounds are set to the canvas size, so the drawable fills the whole bitmap.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            // The freshly drawn bitmap.
            bmp
        }
        // PNG is lossless, so the quality value of 100 has no effect on the result.
        val stream = ByteArrayOutputStream()
        // The bitmap is compressed into the in-memory stream.
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream)
        "data:image/png;base64," + Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
    } catch (e: Exception) {
        // The caller then stores the app with a null icon.
        null
    }
}

/**
 * Saves the whole list as JSON under the same preferences name and key that HomeDesktopScreen
 * reads at start.
 */
fun saveLocalApps(context: Context, apps: ArrayList<LocalAppInfo>) {
    // Each call replaces the previous JSON completely.
    val prefs = context.getSharedPreferences("home_desktop_local_apps", Context.MODE_PRIVATE)
    // apply() writes in the background and does not report failure.
    prefs.edit().putString("local_apps", Gson().toJson(apps)).apply()
}
