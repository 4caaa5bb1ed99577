package app.player2;

import app.compose.functions.Function0;
import com.cylalix.me.ui.activity.PlayerActivity;
import l4.a0_2;
import m3.Unit;

public final class PlayerActivityAction implements Function0 {

    public final int mode;

    public final PlayerActivity activity;

    public PlayerActivityAction(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        final PlayerActivity playerActivity = this.activity;
        switch (this.mode) {
            case 0:
                // From the desktop, only this activity closes; otherwise finishAffinity also
                // closes the same-affinity activities below it in the task.
                if (playerActivity.getIntent().getBooleanExtra("from_desktop", false)) {
                    playerActivity.finish();
                } else {
                    playerActivity.finishAffinity();
                }
                return unit;
            case 1:
                // Posted so UpdateContext runs on the UI thread, whatever thread calls invoke.
                playerActivity.runOnUiThread(new UpdateContext(playerActivity, 1));
                return unit;
            default:
                a0_2.u(playerActivity.scope, null, null, new PlayerActivityCoroutine(4, playerActivity, null), 3);
                return unit;
        }
    }
}
