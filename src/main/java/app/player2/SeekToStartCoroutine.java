/*
 * Sets a player's saved position and clears a loading flag, then hands the player to a callback,
 * as a coroutine body. invoke builds a fresh instance bound to the given continuation through
 * create and runs its body. The body has no suspension point, so it finishes in a single step and
 * returns Unit.
 */
package app.player2;

import app.compose.functions.Function1;
import app.compose.functions.Function2;
import androidx.compose.runtime.MutableLongState;
import androidx.compose.runtime.MutableState;
import androidx.media3.exoplayer.ExoPlayer;
import l4.CoroutineScope;
import m3.Unit;
import q3.Continuation;
import r3.CoroutineSingletons;
import s3.SuspendLambda;

public final class SeekToStartCoroutine extends SuspendLambda implements Function2 {

    public final long position;

    public final MutableLongState positionState;

    public final ExoPlayer player;

    public final MutableState loadingState;

    public final Function1 onSeek;

    public SeekToStartCoroutine(long position, Function1 onSeek, ExoPlayer player, MutableLongState positionState, MutableState loadingState, Continuation continuation) {
        super(2, continuation);
        this.position = position;
        this.onSeek = onSeek;
        this.player = player;
        this.positionState = positionState;
        this.loadingState = loadingState;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SeekToStartCoroutine(this.position, this.onSeek, this.player, this.positionState, this.loadingState, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        m0.c_2.B(obj);
        long startPosition = this.position;
        // Negative positions clamp to zero: -1500 stores 0, while 4000 stores 4000 unchanged.
        if (startPosition < 0) {
            startPosition = 0;
        }
        this.positionState.setLongValue(startPosition);
        this.loadingState.setValue(Boolean.FALSE);
        // The callback runs after both state writes, so it sees the clamped position and loading
        // already false.
        this.onSeek.invoke(player);
        return Unit.INSTANCE;
    }
}
