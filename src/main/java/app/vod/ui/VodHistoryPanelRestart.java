/*
 * Replays one VodHistoryPanel call with the Composer handed to invoke. Its sixteen captured
 * arguments, led by the FrameLayout container, go back in constructor order, followed by the
 * composer. Both changed-flag words are refreshed through RecomposeScopeImplKt.updateChangedFlags
 * first, and only the first also gets bit 0 set.
 */
package app.vod.ui;

import android.widget.FrameLayout;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import java.util.List;

/**
 * Restart body for VodPanels.VodHistoryPanel. It holds every argument of the panel call, so
 * Compose can re-run that call on its own.
 */
public final class VodHistoryPanelRestart implements a4.e_2 {
    public final FrameLayout container;
    public final Modifier modifier;
    public final long selectionId;
    public final List episodes;
    public final boolean selected;
    /**
     * selectedIndex is a boxed Integer that may be null. It is handed on without unboxing, so null
     * reaches the panel unchanged.
     */
    public final Integer selectedIndex;
    public final FocusRequester focusRequesterFirst;
    public final FocusRequester focusRequesterSecond;
    public final FocusRequester focusRequesterThird;
    public final a4.a_2 onClick;
    public final a4.a_2 onLongClick;
    public final a4.c_2 onSelect;
    public final a4.c_2 onFocus;
    public final a4.c_2 onKeyEvent;
    public final a4.a_2 onDismiss;
    public final a4.a_2 onRetry;
    /**
     * Two flag words travel with the call. Each replay refreshes copies of them and leaves these
     * fields as they were.
     */
    public final int changedFlags;
    public final int changedFlags2;

    public VodHistoryPanelRestart(FrameLayout container, Modifier modifier, long selectionId, List episodes, boolean selected, Integer selectedIndex, FocusRequester focusRequesterFirst, FocusRequester focusRequesterSecond, FocusRequester focusRequesterThird, a4.a_2 onClick, a4.a_2 onLongClick, a4.c_2 onSelect, a4.c_2 onFocus, a4.c_2 onKeyEvent, a4.a_2 onDismiss, a4.a_2 onRetry, int changedFlags, int changedFlags2) {
        this.container = container;
        this.modifier = modifier;
        this.selectionId = selectionId;
        this.episodes = episodes;
        this.selected = selected;
        this.selectedIndex = selectedIndex;
        this.focusRequesterFirst = focusRequesterFirst;
        this.focusRequesterSecond = focusRequesterSecond;
        this.focusRequesterThird = focusRequesterThird;
        this.onClick = onClick;
        this.onLongClick = onLongClick;
        this.onSelect = onSelect;
        this.onFocus = onFocus;
        this.onKeyEvent = onKeyEvent;
        this.onDismiss = onDismiss;
        this.onRetry = onRetry;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
    }

    @Override // a4.e_2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Only the first word gets bit 0 set: with changedFlags 0, the value 1 goes to
        // updateChangedFlags, and changedFlags2 is passed as stored.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        // All arguments come from final fields, so every replay repeats the original call, with
        // the composer and the two refreshed words appended last.
        VodPanels.VodHistoryPanel(this.container, this.modifier, this.selectionId, this.episodes, this.selected, this.selectedIndex, this.focusRequesterFirst, this.focusRequesterSecond, this.focusRequesterThird, this.onClick, this.onLongClick, this.onSelect, this.onFocus, this.onKeyEvent, this.onDismiss, this.onRetry, composer, updatedFlags, updatedFlags2);
        return m3.x.a;
    }
}
