/*
 * Maps each media URL to one file in the desktop_media folder under the app cache: cachedFile
 * looks it up, downloadToFile fills a miss on the IO dispatcher through FileDownloader, and
 * preload just warms the cache.
 */
package app.update

import android.content.Context
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 桌面媒体文件缓存：壁纸、应用图标、宣传图片/视频按 URL 的哈希存为本地文件。
 */
object DesktopMediaCache {

    private fun cacheFile(context: Context, url: String): File {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray(Charsets.UTF_8))
        // Sixteen digest bytes become 32 lowercase hex characters.
        val name = digest.joinToString("") { "%02x".format(it) }
        // The extension survives so a cached .mp4 still plays as video; query and fragment are dropped.
        val ext = url.substringBefore('?').substringBefore('#').substringAfterLast('/').substringAfterLast('.', "")
        // For a URL ending in clip.mp4?t=1 the name is the hash plus .mp4; no dot, or an extension
        // over five characters, leaves the bare hash.
        return File(File(context.cacheDir, "desktop_media"), if (ext.isNotEmpty() && ext.length <= 5) "$name.$ext" else name)
    }

    /** 已缓存的文件，未缓存（或 URL 为空）时为 null */
    fun cachedFile(context: Context, url: String?): File? {
        if (url.isNullOrBlank()) return null
        val file = cacheFile(context, url.trim())
        // A zero-length file counts as not cached.
        return if (file.exists() && file.length() > 0L) file else null
    }

    /** 返回缓存文件，没有则在 IO 线程下载；任何失败都返回 null */
    suspend fun downloadToFile(context: Context, url: String): File? = withContext(Dispatchers.IO) {
        try {
            cachedFile(context, url) ?: run {
                val target = cacheFile(context, url.trim())
                FileDownloader(File(target.path + ".tmp"), url.trim(), target).download()
                // Checking again turns a download that left nothing usable into null.
                cachedFile(context, url)
            }
        } catch (e: Exception) {
            null
        }
    }

    suspend fun preload(context: Context, url: String) {
        downloadToFile(context, url)
    }
}
