/*
 * Re-runs the VodPlayerScreen composable with the arguments it was first called with, as a
 * two-argument function that receives a Composer. The constructor stores every screen argument
 * plus two words of change flags. invoke copies them into locals and forwards them unchanged,
 * adding only the composer it is given and the recomputed flags.
 */
package app.player2;

import app.compose.functions.Function0;
import app.compose.functions.Function1;
import app.compose.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import m3.Unit;

import java.util.Map;

public final class PlayerContentComposable implements Function2 {

    public final String videoId;

    public final String title;

    public final String subtitle;

    public final Function1 onItemSelected;

    public final String thumbnailUrl;

    public final Map extras;

    public final boolean isLive;

    public final long durationMs;

    public final Function0 onPlay;

    public final Function0 onPause;

    public final Function0 onSeek;

    public final Function1 onIndexChanged;

    public final Function0 onFullscreen;

    public final Function0 onClose;

    public final Function1 onError;

    /**
     * Change flags for VodPlayerScreen's two trailing int parameters; they are stored as given and
     * are only transformed inside invoke.
     */
    public final int changedFlags;

    public final int changedFlags2;

    public PlayerContentComposable(String videoId, String title, String subtitle, Function1 onItemSelected, String thumbnailUrl, Map extras, boolean isLive, long durationMs, Function0 onPlay, Function0 onPause, Function0 onSeek, Function1 onIndexChanged, Function0 onFullscreen, Function0 onClose, Function1 onError, int changedFlags, int changedFlags2) {
        this.videoId = videoId;
        this.title = title;
        this.subtitle = subtitle;
        this.onItemSelected = onItemSelected;
        this.thumbnailUrl = thumbnailUrl;
        this.extras = extras;
        this.isLive = isLive;
        this.durationMs = durationMs;
        this.onPlay = onPlay;
        this.onPause = onPause;
        this.onSeek = onSeek;
        this.onIndexChanged = onIndexChanged;
        this.onFullscreen = onFullscreen;
        this.onClose = onClose;
        this.onError = onError;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override
    public final Object invoke(Object composer, Object phase) {
        Composer currentComposer = (Composer) composer;
        ((Integer) phase).intValue();
        String videoId = this.videoId;
        String title = this.title;
        String subtitle = this.subtitle;
        Function1 onItemSelected = this.onItemSelected;
        String thumbnailUrl = this.thumbnailUrl;
        Map extras = this.extras;
        boolean isLive = this.isLive;
        long durationMs = this.durationMs;
        Function0 onPlay = this.onPlay;
        Function0 onPause = this.onPause;
        Function0 onSeek = this.onSeek;
        Function1 onIndexChanged = this.onIndexChanged;
        Function0 onFullscreen = this.onFullscreen;
        Function0 onClose = this.onClose;
        Function1 onError = this.onError;
        // Only the first word gets its lowest bit set before updateChangedFlags; the second word
        // goes through updateChangedFlags untouched, so the two words are handled differently.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        // The composer passed in, not a stored one, drives the call, so each invocation draws into
        // whatever composition invoked it.
        VodPlayerScreenKt.VodPlayerScreen(videoId, title, subtitle, onItemSelected, thumbnailUrl, extras, isLive, durationMs, onPlay, onPause, onSeek, onIndexChanged, onFullscreen, onClose, onError, currentComposer, updatedFlags, updatedFlags2);
        return Unit.INSTANCE;
    }
}
