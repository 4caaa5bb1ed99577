/*
 * Downloads an update APK over HTTP into the app cache, then hands the file to
 * InstallAndPlayTask.installApk. The companion download builds an ApkDownloader and launches its
 * suspend download on Dispatchers.IO. It stores the Job under the package name in the map shared
 * with MainThreadRunner, and the coroutine removes that entry itself when it ends. Status,
 * progress and install calls are switched to the main thread. Any failure other than cancellation
 * reaches onError through MainThreadRunner.runOnMain.
 */
package app.update

import android.widget.FrameLayout
import com.cylalix.me.ui.activity.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class ApkDownloader(
    private val activity: MainActivity,
    private val packageName: String,
    private val downloadUrl: String,
    private val onStatus: (String) -> Unit,
    private val onProgress: (Int) -> Unit,
    private val onComplete: () -> Unit,
    private val host: FrameLayout,
    private val onError: (String) -> Unit
) {
    companion object {
        /** 进行中的下载任务，按包名索引（取消时用） */
        val pendingJobs: MutableMap<String, Job> get() = MainThreadRunner.pendingJobs

        fun download(
            context: MainActivity,
            scope: CoroutineScope,
            packageName: String,
            downloadUrl: String,
            container: FrameLayout,
            onProgress: (Int) -> Unit,
            onStatus: (String) -> Unit,
            onComplete: () -> Unit,
            onError: (String) -> Unit
        ) {
            val downloader = ApkDownloader(context, packageName, downloadUrl, onStatus, onProgress, onComplete, container, onError)
            // A second download for the same package replaces the stored Job in the map without
            // cancelling the earlier one.
            pendingJobs[packageName] = scope.launch(Dispatchers.IO) { downloader.download() }
        }
    }

    suspend fun download() {
        try {
            withContext(Dispatchers.Main) {
                onStatus("正在连接...")
            }

            val cacheDir = activity.cacheDir
            val apkDir = File(cacheDir, "apk")
            if (!apkDir.exists()) apkDir.mkdirs()

            // The millisecond timestamp in the name gives each attempt its own file instead of
            // reusing an earlier one.
            val apkFile = File(apkDir, "${packageName}_${System.currentTimeMillis()}.apk")
            if (apkFile.exists()) apkFile.delete()

            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder().url(downloadUrl).build()
            // execute() blocks this IO thread until the response headers arrive; connecting is
            // bounded at 30 s and each read at 120 s.
            val response = client.newCall(request).execute()

            // The response is closed before throwing so the connection is released, and the HTTP
            // code, for example 404, goes into the message passed to onError.
            if (!response.isSuccessful) {
                response.close()
                throw Exception("下载失败: ${response.code}")
            }

            val body = response.body!!
            val contentLength = body.contentLength()
            var downloaded = 0L

            withContext(Dispatchers.Main) {
                onStatus("正在下载...")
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
                        // contentLength is -1 when the server sends no length, and then no
                        // percentages are reported. lastUpdate moves only when a value is sent:
                        // with a 2,000,000-byte body, reaching 500,000 bytes reports 50, and the
                        // next report needs both 100 ms to pass and a different percentage.
                        if (contentLength > 0 && now - lastUpdate >= 100) {
                            val progress = ((downloaded * 100) / contentLength).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                lastUpdate = now
                                withContext(Dispatchers.Main) { onProgress(progress) }
                            }
                        }
                    }
                }
            }

            withContext(Dispatchers.Main) {
                InstallAndPlayTask.installApk(onProgress, onStatus, onComplete, activity, apkFile, host, onError)
            }

        } catch (e: Exception) {
            // Cancellation returns without calling onError, and the finally block still drops the
            // map entry.
            if (e is CancellationException) return

            withContext(Dispatchers.Main) {
                MainThreadRunner.runOnMain(activity, host, onError, "下载失败: " + e.message)
            }
        } finally {
            MainThreadRunner.pendingJobs.remove(packageName)
        }
    }
}
