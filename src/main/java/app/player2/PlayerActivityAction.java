/*
 * Runs one of three activity actions, chosen by the mode fixed at construction: closing the
 * player, posting a player action to the UI thread, or launching a coroutine in the activity's
 * scope.
 */
package app.player2;

import com.cylalix.me.ui.activity.PlayerActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PlayerActivityAction implements Function0<Unit> {

    public final int mode;

    public final PlayerActivity activity;

    public PlayerActivityAction(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        final PlayerActivity playerActivity = this.activity;
        switch (this.mode) {
            case 0:
                // An intent without the from_desktop extra counts as false, so the whole task
                // affinity is finished; only a true extra closes just this activity.
                if (playerActivity.getIntent().getBooleanExtra("from_desktop", false)) {
                    playerActivity.finish();
                } else {
                    playerActivity.finishAffinity();
                }
                return unit;
            case 1:
                // Posted so PlayerAction runs on the UI thread, whatever thread calls invoke.
                playerActivity.runOnUiThread(new PlayerAction(playerActivity, 1));
                return unit;
            // Any mode other than 0 or 1 lands here and starts the coroutine at once, with no
            // added context.
            default:
                BuildersKt.launch(playerActivity.getScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new PlayerActivityCoroutine(4, playerActivity).run((Continuation) continuation));
                return unit;
        }
    }
}
