/*
 * Suspend block that copies an ExoPlayer's playback progress into Compose state once per run. When
 * isPlaying is true, it reads duration and position, stores a fraction in progressState and stores
 * formatted text in positionState and durationState. When isPlaying is false, it leaves all three
 * unchanged. It runs without suspending.
 */
package app.player2;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.MutableState;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PlayerProgressCoroutine extends SuspendLambda implements Function2 {
	@Override
	public final Object invokeSuspend(Object $result) {
		CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
		ResultKt.throwOnFailure($result);
		if (!this.isPlaying) {
			return Unit.INSTANCE;
		} else {
			ExoPlayer currentPlayer = this.player;
			long duration = currentPlayer.getDuration();
			long currentPosition = currentPlayer.getCurrentPosition();
			// A duration of zero or less, such as the negative value ExoPlayer reports while the
			// duration is unknown, gives 0 without dividing. Otherwise, 30000 ms of 120000 ms
			// yields 0.25, which is passed to a.a_2.F with bounds 0 and 1.
			float progress = duration > 0L ? a.a_2.F((float) currentPosition / (float) duration, 0.0F, 1.0F) : 0.0F;

			this.progressState.setFloatValue(progress);
			this.positionState.setValue(VodPlayerScreenKt.formatDuration(currentPosition));
			// The duration text is formatted from the raw value, even when that value is zero or
			// negative.
			this.durationState.setValue(VodPlayerScreenKt.formatDuration(duration));
			return Unit.INSTANCE;
		}
	}

	public final boolean isPlaying;
	public final ExoPlayer player;
	public final MutableFloatState progressState;
	public final MutableState positionState;
	public final MutableState durationState;

	@Override
	public final Continuation<Unit> create(Object value, Continuation<?> completion) {
		MutableState position = this.positionState;
		MutableState durationText = this.durationState;

		// Copies the captured values into a fresh instance bound to completion; isPlaying stays
		// fixed for that run.
		return new PlayerProgressCoroutine(this.isPlaying, this.player, this.progressState, position, durationText, (Continuation) completion);
	}

	public PlayerProgressCoroutine(boolean isPlaying, ExoPlayer player,
							MutableFloatState progressState, MutableState positionState, MutableState durationState, Continuation completion) {
		super(2, completion);

		this.isPlaying = isPlaying;
		this.player = player;
		this.progressState = progressState;
		this.positionState = positionState;
		this.durationState = durationState;
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		return ((PlayerProgressCoroutine) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
}
