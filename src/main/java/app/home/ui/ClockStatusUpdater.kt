/*
 * Refreshes Compose state once per second with the current time, a Chinese-locale date and three
 * network flags, all held in state objects the caller supplies. Each pass reads the active
 * network's capabilities again, so the flags follow connectivity changes within about a second.
 * The loop has no exit condition. It stops only when the calling coroutine is cancelled, which
 * delay responds to.
 */
package app.home.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ClockStatusUpdater(
    private val context: Context,
    private val timeText: MutableState<String>,
    private val dateText: MutableState<String>,
    private val internetState: MutableState<Boolean>,
    private val wifiState: MutableState<Boolean>,
    private val ethernetState: MutableState<Boolean>,
    private val variant: Int) {

    suspend fun run() {
        while (true) {
            val now = Date()
            val timeString = SimpleDateFormat("HH:mm", Locale.getDefault()).format(now)
            timeText.value = timeString
            // Locale.CHINESE renders EEEE as a Chinese weekday name whatever the device locale is,
            // while the time format follows the default locale.
            dateText.value = SimpleDateFormat("MM月dd日 EEEE", Locale.CHINESE).format(now)
            // When no network is active, the capabilities are null and the comparison gives false,
            // so all three flags clear together.
            internetState.value =
                currentNetworkCapabilities(context)
                    ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            wifiState.value =
                currentNetworkCapabilities(context)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            ethernetState.value =
                currentNetworkCapabilities(context)
                    ?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true
            delay(1_000)
        }
    }

    // Capabilities of the active network, or null when there is none.
    private fun currentNetworkCapabilities(context: Context): NetworkCapabilities? {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork ?: return null
        return manager.getNetworkCapabilities(network)
    }
}
