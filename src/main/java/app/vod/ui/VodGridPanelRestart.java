/*
 * Replays one VodGridPanel call with whichever Composer invoke receives, passing its fifteen
 * captured arguments back in the order the constructor took them. Before each replay, both
 * changed-flag words pass through RecomposeScopeImplKt.updateChangedFlags, and the first word also
 * gets its lowest bit set.
 */
package app.vod.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import java.util.List;

/**
 * Restart body for VodPanels.VodGridPanel. It holds every argument of the panel call, so
 * Compose can re-run that call on its own.
 */
public final class VodGridPanelRestart implements a4.e_2 {
    public final Modifier modifier;
    public final long id;
    public final String title;
    public final List items;
    public final boolean expanded;
    public final boolean enabled;
    public final boolean focused;
    /**
     * The two focus requesters reach the panel in constructor order, so swapping them in the
     * constructor call swaps them in the panel call too.
     */
    public final FocusRequester focusRequesterFirst;
    public final FocusRequester focusRequesterSecond;
    public final a4.a_2 onAction;
    public final Integer count;
    public final a4.a_2 onRetry;
    public final a4.c_2 onSelect;
    public final a4.c_2 onLongSelect;
    public final a4.a_2 onClose;
    /**
     * Both flag words are reused on every replay and are never altered in place. The adjusted
     * values live only in the locals of invoke.
     */
    public final int changedFlags;
    public final int changedFlags2;

    public VodGridPanelRestart(Modifier modifier, long id, String title, List items, boolean expanded, boolean enabled, boolean focused, FocusRequester focusRequesterFirst, FocusRequester focusRequesterSecond, a4.a_2 onAction, Integer count, a4.a_2 onRetry, a4.c_2 onSelect, a4.c_2 onLongSelect, a4.a_2 onClose, int changedFlags, int changedFlags2) {
        this.modifier = modifier;
        this.id = id;
        this.title = title;
        this.items = items;
        this.expanded = expanded;
        this.enabled = enabled;
        this.focused = focused;
        this.focusRequesterFirst = focusRequesterFirst;
        this.focusRequesterSecond = focusRequesterSecond;
        this.onAction = onAction;
        this.count = count;
        this.onRetry = onRetry;
        this.onSelect = onSelect;
        this.onLongSelect = onLongSelect;
        this.onClose = onClose;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override // a4.e_2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is set on the first word only: changedFlags 6 becomes 7 before updateChangedFlags,
        // while changedFlags2 goes in as stored.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        // Every value comes from fields fixed at construction, so a replay repeats the arguments
        // of the call that created this object, not newer ones.
        VodPanels.VodGridPanel(this.modifier, this.id, this.title, this.items, this.expanded, this.enabled, this.focused, this.focusRequesterFirst, this.focusRequesterSecond, this.onAction, this.count, this.onRetry, this.onSelect, this.onLongSelect, this.onClose, composer, updatedFlags, updatedFlags2);
        return m3.x.a;
    }
}
