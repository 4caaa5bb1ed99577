package app.player2

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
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
import app.home.ui.HomeDesktopScreen
import app.home.ui.HotelDesktopScreen
import app.player.ShortVideoViewModel
import app.player.PromoPreloadViewModel
import app.player.MultiTaskContinuation

/** MainActivity 的界面内容: contentKind 为 0 时套上 TvTheme, 其它直接绘制主界面。 */
class MainContentLambda(
    val activity: MainActivity,
    val contentKind: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // contentKind 0 wraps the body in TvTheme; any other value draws it without it.
        val content: @Composable () -> Unit = when (contentKind) {
            0 -> { { ThemeValues.TvTheme { MainContentBody(activity) } } }
            else -> { { MainContentBody(activity) } }
        }
        // 可组合 lambda 编译后即 (Composer, Int) -> Unit, 直接交给传入的 composer 执行
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit).invoke(p1, p2)
    }
}

@Composable
private fun MainContentBody(activity: MainActivity) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ThemeValues.colorSurface),
        contentAlignment = Alignment.TopStart
    ) {
        // viewModel() returns the same instance on every recomposition for the same
        // ViewModelStoreOwner.
        val shortVideoViewModel: ShortVideoViewModel = viewModel()
        val promoPreloadViewModel: PromoPreloadViewModel = viewModel()

        // ① ShortVideoViewModel 的状态流 collectAsState
        val loading by shortVideoViewModel.loading.collectAsState()
        val ended by shortVideoViewModel.ended.collectAsState()
        val busy by shortVideoViewModel.busy.collectAsState()
        val errorState = shortVideoViewModel.error.collectAsState()
        val title by shortVideoViewModel.title.collectAsState()

        // ② 其余 ShortVideoViewModel 状态流与 PromoPreloadViewModel 的 2 个状态流
        val userType by shortVideoViewModel.userType.collectAsState()
        val timestamp by shortVideoViewModel.timestamp.collectAsState()
        val selectedIndex by shortVideoViewModel.selectedIndex.collectAsState()
        val subtitle by shortVideoViewModel.subtitle.collectAsState()
        val promoStateView by promoPreloadViewModel.promoStateView.collectAsState()
        val imageStateView by promoPreloadViewModel.imageStateView.collectAsState()

        // ③ loading / ended / timestamp / selectedIndex 变化时重新执行 MainContentEffect
        LaunchedEffect(loading, ended, timestamp, selectedIndex) {
            // subtitle and userType are not keys. Changing only them does not restart the effect,
            // which keeps the values read at launch.
            MainContentEffect(
                activity = activity,
                promoPreloadViewModel = promoPreloadViewModel,
                selectedIndex = selectedIndex,
                ended = ended,
                timestamp = timestamp,
                loading = loading,
                subtitle = subtitle,
                userType = userType
            )
        }

        // ④ error 变化时启动 MultiTaskContinuation
        LaunchedEffect(key1 = errorState.value, block = MultiTaskContinuation(p1 = errorState, p2 = activity, p3 = null, trailing = 5))

        // ⑤ ActivationScreen: !loading && (!ended || timestamp <= now)
        if (!loading && (!ended || timestamp <= System.currentTimeMillis())) {
            ActivationScreen(
                videoStream = title,
                busy = busy,
                onBack = shortVideoViewModel::onBack,
                onConfirm = shortVideoViewModel::onConfirm
            )
        }

        // ⑥ !loading && ended && timestamp > now && selectedIndex > 0: 按 selectedIndex 显示桌面, 再弹出错误提示
        if (!loading && ended && timestamp > System.currentTimeMillis() && selectedIndex > 0) {
            // Copied into a local because a delegated property cannot be smart-cast. A null config
            // draws no desktop, but the toast below still runs.
            val config = promoStateView
            if (config != null) {
                // selectedIndex values other than 1 and 2 draw no desktop.
                when (selectedIndex) {
                    1 -> HomeDesktopScreen(
                        activity.rootLayout,
                        config,
                        { activity.startDownload(it) },
                        { activity.showExitDialog() },
                        null
                    )
                    2 -> HotelDesktopScreen(
                        activity.rootLayout,
                        config,
                        { activity.startDownload(it) },
                        { activity.showExitDialog() },
                        null
                    )
                }
            }
            if (imageStateView != null) {
                // The toast is issued from composition, so it repeats on every recomposition while
                // imageStateView is non-null. imageState is set to null right after it.
                DialogHelper.showToast(
                    containerLayout = activity.rootLayout,
                    activity = activity,
                    message = imageStateView.orEmpty(),
                    duration = 3000L,
                    type = ToastType.ERROR
                )
                promoPreloadViewModel.imageState.value = null
            }
        }
    }
}
