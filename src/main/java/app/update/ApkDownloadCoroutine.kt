/*
 * Downloads the APK described by `update` into the app cache directory and reports progress
 * through `progressHolder`. The result is then handed to `UiSideEffectCoroutine` on the main
 * thread: case 0 with the downloaded file, or case 1 with the exception. Label and progress writes
 * switch to `Dispatchers.Main`. The blocking network and file I/O run on whatever dispatcher
 * called `run()`. Cancellation returns quietly without any UI change.
 */
package app.update

import app.ui.common.ProgressHolder
import com.cylalix.me.data.model.AppUpdate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

class ApkDownloadCoroutine(
    private val checker: AppUpdateChecker,
    private val update: AppUpdate,
    private val progressHolder: ProgressHolder
) {
    suspend fun run() {
        val context = checker.context
        try {
            withContext(Dispatchers.Main) {
                progressHolder.statusText.text = "正在连接..."
            }
            // 创建下载目录
            val cacheDir = context.cacheDir
            val apkDir = File(cacheDir, "apk")
            if (!apkDir.exists()) {
                apkDir.mkdirs()
            }

            // The file name is keyed by `versionCode`, and a leftover file for the same version is
            // deleted before the new download is written.
            val downloadFile = File(apkDir, "update_${update.versionCode}.apk")

            // 如果文件已存在，先删除
            if (downloadFile.exists()) {
                downloadFile.delete()
            }

            // 创建 OkHttp 客户端
            val client = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .url(update.downloadUrl)
                .build()

            // 下载文件
            val response = client.newCall(request).execute()
            // A non-successful response is closed before throwing, and the throw lands in the
            // catch below, which reports it through case 1.
            if (!response.isSuccessful) {
                response.close()
                throw Exception("下载失败: ${response.code}")
            }

            val body = response.body!!
            // `contentLength()` is -1 when the server sends no length; the `totalBytes > 0` check
            // below then skips every progress update.
            val totalBytes = body.contentLength()

            withContext(Dispatchers.Main) {
                progressHolder.statusText.text = "正在下载..."
            }

            // 读取并保存文件
            var downloadedBytes = 0L
            // Starting at -1 guarantees the first computed percentage differs and is shown.
            var lastProgress = -1
            var lastUiUpdate = System.currentTimeMillis()
            body.byteStream().use { input ->
                downloadFile.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int

                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead

                        // 降低 UI 更新频率
                        val now = System.currentTimeMillis()
                        // Updates are throttled to percentage changes at least 100 ms apart; for
                        // example, 500,000 of 2,000,000 bytes gives 25. `lastUiUpdate` only
                        // advances when a new percentage is actually posted.
                        if (totalBytes > 0 && now - lastUiUpdate >= 100) {
                            val progress = (downloadedBytes * 100 / totalBytes).toInt()
                            if (progress != lastProgress) {
                                lastProgress = progress
                                lastUiUpdate = now
                                withContext(Dispatchers.Main) {
                                    progressHolder.setProgress(progress)
                                }
                            }
                        }
                    }
                }
            }

            // 下载完成，安装 APK
            withContext(Dispatchers.Main) {
                // On success, case 0 sets 100%, removes the overlay and starts the system
                // installer with the file.
                UiSideEffectCoroutine(0, progressHolder, checker, downloadFile).run()
            }

        } catch (e: Exception) {
            // A cancelled job returns without touching the UI, so no failure toast is shown.
            if (e is CancellationException) return
            withContext(Dispatchers.Main) {
                UiSideEffectCoroutine(1, progressHolder, checker, e).run()
            }
        }
    }
}
