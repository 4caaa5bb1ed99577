/*
 * Runs image requests. The constructor builds the registry of fetchers, mappers, decoders and
 * transformers, plus an interceptor list ending in CoreInterceptor, and wires a
 * RequestManagerCallback and a connectivity observer into requestManager. executeRequest moves to
 * the main dispatcher and calls runRequest. runRequest attaches the loader's defaults, waits for
 * the lifecycle to start, runs a RequestChain on the request's dispatcher, then hands the result
 * to the target. Any failure other than cancellation becomes an ErrorResult from requestManager
 * and takes the same path as a failed chain.
 */
package app.image.loader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import app.util.CollectionUtils
import app.util.UpdateContext
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl

class ImageLoaderImpl(
    val context: Context,
    val defaults: ImageLoaderDefaults,
    val memoryCache: Lazy<MemoryCache?>,
    storageLazy: Lazy<*>,
    networkLazy: Lazy<*>,
    componentRegistry: ComponentRegistry,
    val options: ImageLoaderOptions,
) : ImageLoader {

    /**
     * SupervisorJob keeps one failed child from cancelling the others, and the empty handler
     * discards their uncaught exceptions.
     */
    val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate + CoroutineExceptionHandler { _, _ -> },
    )
    val requestManager = UpdateContext()
    val components: ComponentRegistry
    val interceptors: List<Interceptor>

    init {
        val callback = RequestManagerCallback(this)
        requestManager.listener = callback
        // On API 26 and 27 with ImageLoaderFlags.enabled false, a ConnectivityObserverNoop is
        // used. From 28 up, the observer gets true exactly when the flag is false, and below 26 it
        // always gets false. For example, API 27 with the flag on gives
        // ConnectivityObserver(false), and API 28 with the flag off gives
        // ConnectivityObserver(true).
        requestManager.observer = if (Build.VERSION.SDK_INT >= 26) {
            if (!ImageLoaderFlags.enabled && (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27)) {
                ConnectivityObserverNoop()
            } else {
                ConnectivityObserver(!ImageLoaderFlags.enabled)
            }
        } else {
            ConnectivityObserver(false)
        }

        val builder = ComponentBuilder(componentRegistry).apply {

            add(FetcherFactory(2), HttpUrl::class.java)
            add(FetcherFactory(5), String::class.java)
            add(FetcherFactory(1), Uri::class.java)
            add(FetcherFactory(4), Uri::class.java)
            add(FetcherFactory(3), Integer::class.java)
            add(FetcherFactory(0), ByteArray::class.java)

            decoders.add(Pair(UriMapper(), Uri::class.java))
            decoders.add(Pair(FileMapper(options.fileSystem), File::class.java))

            addDecoder(
                UriDecoderFactory(networkLazy, storageLazy, options.scale),
                Uri::class.java,
            )

            addDecoder(DecoderFactory(5), File::class.java)
            addDecoder(DecoderFactory(0), Uri::class.java)
            addDecoder(DecoderFactory(3), Uri::class.java)
            addDecoder(DecoderFactory(6), Uri::class.java)
            addDecoder(DecoderFactory(4), Drawable::class.java)
            addDecoder(DecoderFactory(1), Bitmap::class.java)
            addDecoder(DecoderFactory(2), ByteBuffer::class.java)

            others.add(BitmapTransformer(options.memoryPolicy, options.diskPolicy))
        }

        val fetchers = CollectionUtils.copy(builder.fetchers)
        components = ComponentRegistry(
            fetchers,
            CollectionUtils.copy(builder.mappers),
            CollectionUtils.copy(builder.decoders),
            CollectionUtils.copy(builder.transformers),
            CollectionUtils.copy(builder.others),
        )
        // The interceptor list is the fetcher list followed by CoreInterceptor, which always sits
        // last and shares the same callback and requestManager set up above.
        interceptors = fetchers + CoreInterceptor(this, callback, requestManager)

        AtomicBoolean(false)
    }

    override suspend fun executeRequest(request: ImageRequest): ImageResult {
        return withContext(Dispatchers.Main.immediate) {
            // Type 0 makes runRequest wait for the request's lifecycle to start before loading.
            runRequest(request, 0)
        }
    }

    private suspend fun runRequest(initialRequest: ImageRequest, type: Int): ImageResult {
        val lifecycle = initialRequest.lifecycle
        val delegate = RequestLifecycleObserver(lifecycle, coroutineContext.job)
        // The request is rebuilt with the loader's defaults attached and any previously resolved
        // scale cleared before the chain sees it.
        val builder = initialRequest.newBuilder()
        builder.defaults = defaults
        builder.resolvedScale = null
        val request = builder.build()
        val callback = RequestCallback.NONE
        try {
            // This check runs before the observer is added. The throw lands in the catch below and
            // is returned as an ErrorResult instead of escaping.
            if (request.data == NullRequestData) {
                throw NullRequestDataException("The request's data is null.")
            }
            lifecycle.addObserver(delegate)
            if (type == 0) {
                // Suspends until the request's lifecycle has started.
                CollectionUtils.awaitStarted(request.lifecycle)
            }
            // Creates the memory cache if it does not exist yet.
            memoryCache.value
            request.target?.onStart(null)
            val size = request.sizeResolver.size()
            // The chain runs on the request's own dispatcher. withContext then resumes here on
            // Main.immediate, so targets are updated on the main thread.
            val result = withContext(request.dispatcher) {
                RequestChain(request, this@ImageLoaderImpl, size, callback, null).proceed()
            }
            when (result) {
                is SuccessResult -> handleResult(result, request.target, callback)
                is ErrorResult -> handleError(result, request.target, callback)
            }
            return result
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so the caller's coroutine stops. kotlinx's
            // CancellationException is this Java type, so coroutine cancellation matches here as
            // well.
            if (throwable is CancellationException) {
                throw throwable
            }
            val result = requestManager.errorResult(request, throwable)
            handleError(result, request.target, callback)
            return result
        } finally {
            // This runs on success, error and cancellation, so the lifecycle does not keep the
            // observer after the request ends.
            delegate.lifecycle.removeObserver(delegate)
        }
    }

    private fun handleResult(result: SuccessResult, target: RequestTarget?, callback: RequestCallback) {
        val request = result.request
        // An ImageTarget with a real transition gets the result only through transition(), and
        // onSuccess is skipped. Other targets, or a NoneTransition, fall through to onSuccess, and
        // a null target receives nothing.
        if (target is ImageTarget) {
            val transition = request.transitionFactory.create(target, result)
            // A NoneTransition is never run; the target then gets the image directly below.
            if (transition !is NoneTransition) {
                transition.transition()
                return
            }
        }
        target?.onSuccess(result.drawable)
    }

    private fun handleError(error: ErrorResult, target: RequestTarget?, callback: RequestCallback) {
        val request = error.request
        // Routing is the same as in handleResult, with onError receiving the error drawable.
        if (target is ImageTarget) {
            val transition = request.transitionFactory.create(target, error)
            if (transition !is NoneTransition) {
                transition.transition()
                return
            }
        }
        target?.onError(error.drawable)
    }
}
