/*
 * Click listener for PlayerActivity whose kind picks the action. Kind 0 opens the program column
 * with true; any other kind asks the activity to confirm logout.
 */
package app.player2;

import android.view.View;

import com.cylalix.me.ui.activity.PlayerActivity;

public final class PlayerClickListener implements android.view.View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Any value other than 0, negatives included, goes to the logout branch.
        switch (kind) {
            case 0: {
                this.activity.openProgramColumn(true);
                break;
            }
            default: {
                this.activity.confirmLogout();
                break;
            }
        }
    }

    public final int kind;
    public final PlayerActivity activity;

    public PlayerClickListener(PlayerActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }
}
