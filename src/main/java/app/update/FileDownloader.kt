/*
 * Downloads a URL into a temp file with the shared OkHttp client, then moves a non-empty result
 * onto targetFile. execute() blocks the calling thread, so the caller chooses the dispatcher.
 */
package app.update

import java.io.File
import java.io.FileOutputStream
import com.cylalix.me.data.remote.ApiClient
import okhttp3.Request

class FileDownloader(
    private val tempFile: File,
    private val url: String,
    private val targetFile: File,
) {
    suspend fun download() {
        tempFile.parentFile?.mkdirs()

        val request = Request.Builder().url(url).build()
        val response = ApiClient.okHttpClient.newCall(request).execute()

        response.use {
            // Because use is inline, this return leaves download() itself and skips the replace
            // step below.
            if (!response.isSuccessful) return

            val body = response.body!!
            FileOutputStream(tempFile).use { fos ->
                body.byteStream().use { inputStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // read returns -1 at end of stream; a zero-byte read writes nothing.
                    while (inputStream.read(buffer).also { bytesRead = it } >= 0) {
                        fos.write(buffer, 0, bytesRead)
                    }
                }
            }
        }

        // 下载成功则用临时文件替换目标文件，否则删除临时文件
        if (tempFile.exists() && tempFile.length() > 0L) {
            if (targetFile.exists()) {
                // The old target is removed first, so renameTo moves the temp file into a free
                // path.
                targetFile.delete()
            }
            tempFile.renameTo(targetFile)
        } else {
            tempFile.delete()
        }
    }
}
