package app.update

import android.widget.FrameLayout
import app.player2.StatusCallback
import androidx.compose.animation.core.i
import androidx.compose.foundation.lazy.l_2
import com.cylalix.me.ui.activity.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ApkDownloader(
    private val activity: MainActivity,
    private val appName: String,
    private val downloadUrl: String,
    private val scope: StatusCallback,
    private val reporter: StatusCallback,
    private val loadingState: l_2,
    private val host: FrameLayout,
    private val animation: i
) {
    suspend fun download() {
        try {
            withContext(Dispatchers.Main) {
                showLoading(scope, 0)
            }

            val cacheDir = activity.cacheDir
            val apkDir = File(cacheDir, "apk")
            if (!apkDir.exists()) apkDir.mkdirs()

            val apkFile = File(apkDir, "${appName}_${System.currentTimeMillis()}.apk")
            if (apkFile.exists()) apkFile.delete()

            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder().url(downloadUrl).build()
            val response = client.newCall(request).execute()

            if (!response.isSuccessful) {
                throw Exception("下载失败: ${response.code}")
            }

            val body = response.body!!
            val contentLength = body.contentLength()
            var downloaded = 0L

            withContext(Dispatchers.Main) {
                showLoading(scope, 1)
            }

            body.byteStream().use { input ->
                FileOutputStream(apkFile).use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var lastProgress = -1
                    var lastUpdate = System.currentTimeMillis()

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloaded += bytesRead

                        // Report at most every 100 ms and only when the percentage changed
                        val now = System.currentTimeMillis()
                        if (contentLength > 0 && now - lastUpdate >= 100) {
                            val progress = ((downloaded * 100) / contentLength).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                lastUpdate = now
                                withContext(Dispatchers.Main) { reporter.onComplete(progress) }
                            }
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                loadingState.action(reporter, scope, activity, apkFile, host, animation)
            }

        } catch (e: Exception) {
            if (e is CancellationException) return

            withContext(Dispatchers.Main) {
                animation.report(activity, host, animation, e)
            }
        } finally {
            MainThreadRunner.pendingJobs.remove(appName)
        }
    }
}
