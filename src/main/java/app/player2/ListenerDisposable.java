package app.player2;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.media3.exoplayer.ExoPlayer;

import com.cylalix.me.ui.activity.VodDetailComposeActivity;

public final class ListenerDisposable implements DisposableEffectResult {
    public final Object target;
    public final Object listener;

    public ListenerDisposable(int kind, Object target, Object listener) {
        this.kind = kind;
        this.target = target;
        this.listener = listener;
    }

    @Override
    public final void dispose() {
        // kind 0 expects an ExoPlayer target and a PlayerStateListener; any other kind casts to
        // VodDetailComposeActivity and a LifecycleObserver. A mismatched kind throws ClassCastException on
        // dispose.
        switch (kind) {
            case 0:
                {
                    ((ExoPlayer) this.target).removeListener((PlayerStateListener) this.listener);
                    break;
                }
            default:
                {
                    ((VodDetailComposeActivity) this.target).getLifecycle().removeObserver((androidx.lifecycle.LifecycleObserver) this.listener);
                    break;
                }
        }
    }

    public final int kind;
}
