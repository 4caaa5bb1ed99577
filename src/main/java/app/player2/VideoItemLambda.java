/*
 * Holds the arguments of one ShortVideoPage call so Compose can run it again as a Function2 of
 * composer and changed flags. Each invoke passes the stored player, item, four flags, alpha,
 * title, subtitle and modifier to ShortVideoComposables.ShortVideoPage in constructor order.
 */
package app.player2;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.media3.exoplayer.ExoPlayer;

import com.cylalix.me.data.model.ShortVideoItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class VideoItemLambda implements Function2 {
	public final Modifier modifier;
	public final ExoPlayer player;
	public final ShortVideoItem item;

	public VideoItemLambda(ExoPlayer player, ShortVideoItem item, boolean isPlaying, boolean isMuted, boolean isVisible, boolean isLooping, float alpha, String title, String subtitle, Modifier modifier, int changedFlagsBase) {
		this.player = player;
		this.item = item;
		this.isPlaying = isPlaying;
		this.isMuted = isMuted;
		this.isVisible = isVisible;
		this.isLooping = isLooping;
		this.alpha = alpha;
		this.title = title;
		this.subtitle = subtitle;
		this.modifier = modifier;
		this.changedFlagsBase = changedFlagsBase;
	}

	@Override
	public final Object invoke(Object composer, Object changed) {
		Composer currentComposer = (Composer) composer;
		((Integer) changed).getClass();
		// The changed argument is ignored. The flags come from changedFlagsBase with bit 0 set, so
		// a base of 6 becomes 7 before updateChangedFlags.
		int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlagsBase | 1);

		// Runs in the composer passed to invoke, not in one kept from construction.
		ShortVideoComposables.ShortVideoPage(this.player, this.item, this.isPlaying, this.isMuted, this.isVisible, this.isLooping, this.alpha, this.title, this.subtitle, this.modifier, currentComposer, updatedFlags);
		return Unit.INSTANCE;
	}

	public final boolean isPlaying;
	public final boolean isMuted;
	public final boolean isVisible;
	public final boolean isLooping;
	public final float alpha;
	public final String title;
	public final String subtitle;
	public final int changedFlagsBase;
}
