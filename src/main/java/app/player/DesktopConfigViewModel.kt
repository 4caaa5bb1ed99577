/*
 * Holds the data and state flows for the desktop configuration, and warms a media cache for a
 * loaded DesktopConfig. preloadMedia gathers web URLs from the background image, the app icons and
 * the hotel promo. It then fetches them one after another on the IO dispatcher and returns only
 * when the last preload has finished or failed.
 */
package app.player

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.cylalix.me.data.model.DesktopConfig
import com.cylalix.me.data.repository.TvRepository
import app.desktop.remote.ActivationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Job
import app.update.DesktopMediaCache

internal class DesktopConfigViewModel(application: Application) : AndroidViewModel(application) {
    val repository = TvRepository(application)
    val configService = ActivationRepository(application)
    val isLoading = MutableStateFlow(true)
    val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    val _config = MutableStateFlow<DesktopConfig?>(null)
    val config: StateFlow<DesktopConfig?> = _config.asStateFlow()
    var loadJob: Job? = null

    suspend fun preloadMedia(config: DesktopConfig) {
        val application = getApplication<Application>()
        // The capacity of 32 is only a starting size, and the list grows past it if the config has
        // more URLs.
        val urls = ArrayList<String>(32)
        config.setting.backgroundImage?.trim()?.takeIf { it.startsWith("http", true) }?.let { urls += it }
        for (app in config.apps) {
            val icon = app.icon.trim()
            if (icon.startsWith("http", true)) urls += icon
        }
        val hotelInfo = config.setting.hotelInfo
        val promo = hotelInfo?.promoUrl?.trim().orEmpty()
        if (promo.startsWith("http", true)) {
            val isMp4Video = hotelInfo?.promoType == "video" &&
                promo.substringBefore('?').substringBefore('#').endsWith(".mp4", true)
            val isVideo = hotelInfo?.promoType == "video"
            if (isMp4Video || !isVideo) urls += promo
        }
        if (urls.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                for (url in urls) {
                    // A failed preload must not stop the remaining ones.
                    try {
                        DesktopMediaCache.preload(application, url)
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
