/*
 * Downloads an http(s) URL to a local file through DesktopMediaCache and publishes the file's Uri
 * into Compose state.
 */
package app.home.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import app.update.DesktopMediaCache

import kotlinx.coroutines.CoroutineScope

internal class HttpFileResolver(
    private val enabled: Boolean,
    private val url: String,
    private val context: Context,
    private val uriState: MutableState<Uri?>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (!enabled || !url.startsWith("http", ignoreCase = true)) {
            return
        }
        val file = DesktopMediaCache.downloadToFile(context, url)
        // A null download result keeps the previous Uri.
        if (file != null) {
            uriState.value = Uri.fromFile(file)
        }
    }
}
