/*
 * Builds the main screen inside the TV theme. A full-size box gets two view models, collects their
 * state flows, and picks what to show from loading, ended, timestamp and selectedIndex. When not
 * loading, ActivationScreen appears if ended is false or timestamp is not in the future; otherwise
 * a positive selectedIndex picks a desktop screen from the loaded config. Side effects run in
 * LaunchedEffect blocks keyed on collected values, so each one is cancelled and restarted when its
 * keys change.
 */
package app.player2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.cylalix.me.ui.activity.MainActivity
import app.compose.thunks.ThemeValues
import app.ui.dialog.ToastType
import app.ui.dialog.DialogHelper
import app.home.ui.ActivationScreen
import app.home.ui.BootReceiverEnabler
import app.home.ui.HomeDesktopScreen
import app.home.ui.HotelDesktopScreen
import app.player.ShortVideoViewModel
import app.player.DesktopConfigViewModel
import app.player.TaskDispatcher

/** MainActivity 的界面内容：TvTheme 下的主界面。 */
@Composable
fun MainContent(activity: MainActivity) {
    ThemeValues.TvTheme { MainContentBody(activity) }
}

@Composable
private fun MainContentBody(activity: MainActivity) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeValues.colorBackground),
        contentAlignment = Alignment.TopStart
    ) {
        val shortVideoViewModel: ShortVideoViewModel = viewModel()
        val promoPreloadViewModel: DesktopConfigViewModel = viewModel()

        // ① ShortVideoViewModel 的状态流 collectAsState
        val loading by shortVideoViewModel.loading.collectAsState()
        val ended by shortVideoViewModel.loggedIn.collectAsState()
        val busy by shortVideoViewModel.vip.collectAsState()
        // errorState stays a State object instead of a delegated value, so TaskDispatcher receives
        // the holder itself and the effect below can key on its value.
        val errorState = shortVideoViewModel.message.collectAsState()
        val title by shortVideoViewModel.deviceId.collectAsState()

        // ② 其余 ShortVideoViewModel 状态流与 DesktopConfigViewModel 的 2 个状态流
        val userTypeState = shortVideoViewModel.userName.collectAsState()
        // timestampState is kept as a State for DesktopAppClickHandler and is also unwrapped on
        // the next line for the screen conditions and effect keys.
        val timestampState = shortVideoViewModel.expireTime.collectAsState()
        val timestamp by timestampState
        val selectedIndex by shortVideoViewModel.points.collectAsState()
        val subtitleState = shortVideoViewModel.lastChannelId.collectAsState()
        val promoStateView by promoPreloadViewModel.config.collectAsState()
        val imageStateView by promoPreloadViewModel.error.collectAsState()

        // ③ loading / ended / timestamp / selectedIndex 变化时重新执行 AutoExitCoroutine
        LaunchedEffect(loading, ended, timestamp, selectedIndex) {
            // subtitleState and userTypeState are read once when the effect starts; they are not
            // keys, so a change to only those values does not rerun AutoExitCoroutine.
            AutoExitCoroutine(
                activity, promoPreloadViewModel, selectedIndex, ended, timestamp, loading,
                subtitleState.value, userTypeState.value
            ).invoke()
        }

        // ④ error 变化时弹出错误提示
        LaunchedEffect(errorState.value) { TaskDispatcher(5, errorState, activity).execute() }

        // ⑤ ActivationScreen: !loading && (!ended || timestamp <= now)
        if (!loading && (!ended || timestamp <= System.currentTimeMillis())) {
            // The two screen conditions exclude each other: this one needs ended false or an
            // expired timestamp, while the desktop needs ended true and a future timestamp. The
            // clock is read only during recomposition, so a timestamp passing does not switch
            // screens until some collected state changes.
            ActivationScreen(
                deviceId = title,
                isVerifying = busy,
                onActivate = shortVideoViewModel::onConfirm,
                onClearError = shortVideoViewModel::onBack
            )
        }

        // ⑥ !loading && ended && timestamp > now && selectedIndex > 0: 按 selectedIndex 显示桌面, 再弹出错误提示
        if (!loading && ended && timestamp > System.currentTimeMillis() && selectedIndex > 0) {
            // With loading false, ended true and a future timestamp but selectedIndex 0 or above
            // 2, no screen renders and the box stays empty. The delegated promoStateView is copied
            // into a local so it can be smart-cast to non-null.
            val config = promoStateView
            if (config != null) {
                when (selectedIndex) {
                    1 -> HomeDesktopScreen(
                        activity.rootLayout,
                        config,
                        DesktopAppClickHandler(activity, userTypeState, timestampState, subtitleState, 0),
                        ActivityCallback(activity, 0)
                    )
                    2 -> HotelDesktopScreen(
                        activity.rootLayout,
                        config,
                        DesktopAppClickHandler(activity, userTypeState, timestampState, subtitleState, 0),
                        ActivityCallback(activity, 1)
                    )
                }
            }
            // 桌面首次显示时启用开机自启，并提示设为默认桌面
            LaunchedEffect(Unit) { BootReceiverEnabler(activity, activity.rootLayout, 0).enable() }
            // 桌面配置加载失败的提示，每条消息只弹一次
            LaunchedEffect(imageStateView) {
                // A null error ends the effect at once; this also happens right after the reset
                // below, which changes the key to null.
                val message = imageStateView ?: return@LaunchedEffect
                DialogHelper.showToast(
                    rootLayout = activity.rootLayout,
                    context = activity,
                    message = message,
                    durationMs = 3000L,
                    type = ToastType.ERROR
                )
                // Clearing the error changes the key, so a later error with the same text restarts
                // the effect and is shown again.
                promoPreloadViewModel._error.value = null
            }
        }
    }
}
