/*
 * Holds a static helper that places the image_cache directory under a base File by joining
 * strings. It adds a separator only when the base path is non-empty and lacks a trailing one.
 */
package app.imagecache

import m0.ResultUtils
import java.io.File

abstract class CacheFiles protected constructor() : ResultUtils(0) {
    companion object {

        /** Returns the "image_cache" path under [file], or the path itself when it is already rooted. */
        @JvmStatic
        fun resolveCacheFile(file: File): File {
            val child = File("image_cache")
            val path = child.path
            val sep: Char = File.separatorChar
            val first: Int = path.indexOf(sep, 0)
            // Length of the root prefix ("/", "//host/share/", "C:\", "C:"); 0 for a relative path
            val prefix: Int = if (first == 0) {
                // With a leading double separator, the prefix runs through the separator after the
                // share name: for example //host/share/x gives 13. A single leading separator
                // gives 1.
                if (path.length > 1 && path[1] == sep) {
                    val next = path.indexOf(sep, 2)
                    if (next >= 0) {
                        val index = path.indexOf(sep, next + 1).let { i ->
                            if (i < 0) path.length else i + 1
                        }
                        index
                    } else 1
                } else 1
            } else if (first > 0 && path[first - 1] == ':') {
                first + 1
            } else if (first == -1 && path.endsWith(':')) path.length else 0
            // Because the child is the fixed relative name image_cache, the prefix here comes out
            // 0. For example, base /data/cache and base /data/cache/ both give
            // /data/cache/image_cache, and an empty base gives image_cache.
            return if (prefix > 0) child else file.toString().let { p ->
                if (p.isNotEmpty() && !p.endsWith(sep)) {
                    File("$p${sep}$child")
                } else {
                    File("$p$child")
                }
            }
        }
    }
}
