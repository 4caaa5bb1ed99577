/*
 * Releases the given ExoPlayer when the Compose effect that returned this result leaves
 * composition or restarts.
 */
package app.player2;

import androidx.compose.runtime.DisposableEffectResult;
import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerDisposable implements DisposableEffectResult {
	@Override
	public final void dispose() {
		this.player.release();
	}

	public final ExoPlayer player;

	public PlayerDisposable(ExoPlayer player) {
		super();
		this.player = player;
	}
}
