/*
 * Runs the stored request through the loader's executeRequest inside a coroutine, passing 0 when
 * type is 0 and 1 for any other type.
 */
package app.image.loader

import app.image.request.LoadRequest
import kotlinx.coroutines.CoroutineScope

class LoadCoroutine(
    val loader: ImageLoaderImpl,
    val request: LoadRequest,
    val type: Int
) {
    suspend fun invoke(scope: CoroutineScope): Any {
        return if (this.type == 0) this.loader.executeRequest(this.request, 0) else this.loader.executeRequest(this.request, 1)
    }
}
