/*
 * Saves a suspended ImageLoaderImpl.executeRequest call. The request, its state, the result, the
 * loader and a bitmap are kept as fields, so on resume invokeSuspend re-enters executeRequest with
 * this object.
 */
package app.image.loader;

import android.graphics.Bitmap;

import continuation.ContinuationImpl;

import request.ImageRequest;
import request.ImageResult;

public final class ImageLoaderLoadContinuation extends ContinuationImpl {
    public Object resultValue;
    public int stateBits;
    public final ImageLoaderImpl loader;
    public ImageResult result;
    public ImageRequest request;
    public ImageLoaderRequestState state;
    public ImageLoaderImpl imageLoader;
    public Bitmap bitmap;

    public ImageLoaderLoadContinuation(ImageLoaderImpl loader, ContinuationImpl completion) {
        super(completion);
        this.loader = loader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        // Flags the resumed call so the request resumes where it suspended.
        this.stateBits |= Integer.MIN_VALUE;
        // No request is passed on resume; this continuation, which holds the request in its
        // fields, is handed over instead.
        return this.loader.executeRequest(null, this);
    }
}
