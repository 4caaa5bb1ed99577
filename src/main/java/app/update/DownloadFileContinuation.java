package app.update;

import continuation.ContinuationImpl;

import java.io.File;

import transfer.TransferState;

/**
 * Holds the state of a suspended DesktopMediaCache.download call. invokeSuspend re-enters download with
 * this object instead of fresh arguments.
 */
public final class DownloadFileContinuation extends ContinuationImpl {
    public Object resultValue;
    public TransferState tempFile;
    public int stateBits;
    public final DesktopMediaCache cache;
    public File file;
    public File targetFile;
    public String url;
    public int stage;

    public DownloadFileContinuation(DesktopMediaCache cache, ContinuationImpl completion) {
        super(completion);
        this.cache = cache;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        // Flags the resumed call so the download resumes where it suspended.
        this.stateBits |= Integer.MIN_VALUE;
        return this.cache.download(null, null, this);
    }
}
