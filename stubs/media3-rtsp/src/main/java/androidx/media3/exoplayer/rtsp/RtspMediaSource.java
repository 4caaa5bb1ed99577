// Stand-in for media3-exoplayer-rtsp's RtspMediaSource (the library is not in the registry): only the calls the
// live-TV player makes. RTSP can't be served here, so the source it builds fails its preparation with a clear
// error, which the player reports like any other failing line.
package androidx.media3.exoplayer.rtsp;

import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.upstream.Allocator;
import java.io.IOException;

public final class RtspMediaSource extends BaseMediaSource {

    public static final class Factory {
        private boolean forceUseRtpTcp;
        private long timeoutMs = 8000;
        private String userAgent = "";

        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            this.forceUseRtpTcp = forceUseRtpTcp;
            return this;
        }

        public Factory setTimeoutMs(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Factory setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public RtspMediaSource createMediaSource(MediaItem mediaItem) {
            return new RtspMediaSource(mediaItem,
                    "tcp=" + forceUseRtpTcp + ", timeoutMs=" + timeoutMs + ", userAgent=" + userAgent);
        }
    }

    private final MediaItem mediaItem;
    private final String settings;

    private RtspMediaSource(MediaItem mediaItem, String settings) {
        this.mediaItem = mediaItem;
        this.settings = settings;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        // No timeline is ever published: the player asks maybeThrowSourceInfoRefreshError, which fails.
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        String uri = mediaItem.localConfiguration == null ? "" : String.valueOf(mediaItem.localConfiguration.uri);
        throw new IOException("RTSP is not available in this build (stand-in RtspMediaSource): " + uri + " [" + settings + "]");
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        throw new IllegalStateException("RTSP stand-in has no timeline, so no period can be created");
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
    }

    @Override
    protected void releaseSourceInternal() {
    }
}
