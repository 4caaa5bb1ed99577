/*
 * Action on VodComposeActivity selected by kind. Kind 0 shows the exit dialog, 1 clears
 * exitRequested and finishes the activity, and any other kind only clears exitRequested.
 */
package app.player2;

import com.cylalix.me.ui.activity.VodComposeActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VodActivityAction implements Function0<Unit> {
    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0: {
                // No dialog is shown while exitRequested is true.
                if (!activity.exitRequested) {
                    activity.showExitDialog();
                }
                break;
            }
            case 1: {
                // The flag is cleared before finish is called.
                activity.exitRequested = false;
                activity.finish();
                break;
            }
            default: {
                activity.exitRequested = false;
                break;
            }
        }
        return Unit.INSTANCE;
    }

    public final int kind;
    public final VodComposeActivity activity;

    public VodActivityAction(VodComposeActivity activity, int kind) {
        super();
        this.kind = kind;
        this.activity = activity;
    }
}
