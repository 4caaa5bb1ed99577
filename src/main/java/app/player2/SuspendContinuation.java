/*
 * Continuation that keeps the saved state of ShortVideoComposables.animateCoverFade across a
 * suspension: an Animatable, three states, a view model and two indices.
 */
package app.player2;

import androidx.compose.animation.core.Animatable;
import androidx.compose.runtime.MutableState;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
	public Object result;
	public int flags;
	public Animatable animatable;
	public MutableState state1;
	public MutableState state2;
	public MutableState state3;
	public app.player.ShortVideoFeedViewModel viewModel;
	public int index1;
	public int index2;

	@Override
	public final Object invokeSuspend(Object $result) {
		this.result = $result;
		// The sign bit is set in flags before re-entry. animateCoverFade receives this object,
		// while its null and zero arguments carry no data.
		this.flags |= Integer.MIN_VALUE;
		return ShortVideoComposables.animateCoverFade(null, null, null, null, null, null, null, null, null, null, null, null, 0, 0, this);
	}

	public SuspendContinuation(Continuation completion) {
		super(completion);
	}
}
