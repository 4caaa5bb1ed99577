/*
 * Fetches a remote file through DesktopMediaCache and publishes it into Compose state when the
 * download yields a file.
 */
package app.home.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.update.DesktopMediaCache
import java.io.File

internal class FileDownloadSuspend(
    private val url:String,
    private val context:Context,
    private val fileState:MutableState<File?>,
    private val kind:Int
) {
    suspend fun execute() {
        if (url.startsWith("http",true)) DesktopMediaCache.download(context,url)?.let { file ->
            when(kind){
                0 -> ItemCallback.items
                else -> LongSequences.items
            }
            fileState.value=file
        }
    }
}
