package app.home.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.update.DesktopMediaCache
import java.io.File

internal class FileDownloadSuspend(
    private val invoke:String,
    private val update:Context,
    private val cancel:MutableState<File?>,
    private val isNetworkUrl:Int
) {
    suspend fun execute() {
        // Only URLs starting with "http", in any case, are fetched; a null download leaves the
        // state unchanged.
        if (invoke.startsWith("http",true)) DesktopMediaCache.download(update,invoke)?.let { file ->
            when(isNetworkUrl){
                0 -> ItemCallback.items
                else -> LongSequences.items
            }
            cancel.value=file
        }
    }
}
