/*
 * Coroutine exception handler, registered under ExceptionHandlerKey.KEY, that receives uncaught
 * coroutine errors for one ImageLoaderImpl and takes no action on them.
 */
package app.image.loader;

import coroutine.AbstractCoroutineContextElement;
import coroutine.CoroutineContext;

import jobs.ExceptionHandlerKey;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ImageLoaderExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public final ImageLoaderImpl loader;

    public ImageLoaderExceptionHandler(ImageLoaderImpl loader) {
        super(ExceptionHandlerKey.KEY);
        this.loader = loader;
    }

    @Override
    public final void handleException(CoroutineContext context, Throwable th) {
        // Uncaught errors are ignored.
        this.loader.getClass();
    }
}
