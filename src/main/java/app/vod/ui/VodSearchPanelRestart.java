/*
 * Replays one VodSearchPanel call, passing back twenty-four captured arguments in constructor
 * order, then the composer, then three refreshed flag words. It needs one flag word more than the
 * grid and history panels in this package. Each word goes through
 * RecomposeScopeImplKt.updateChangedFlags before the call, and only the first also gets bit 0 set.
 */
package app.vod.ui;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.focus.FocusRequester;

import java.util.List;

/**
 * Restart body for VodPanels.VodSearchPanel. It holds every argument of the panel call, so
 * Compose can re-run that call on its own without its parent.
 */
public final class VodSearchPanelRestart implements a4.e_2 {
    public final Modifier modifier;
    public final long id;
    public final String title;
    public final List items;
    public final boolean loading;
    public final boolean refreshing;
    public final List badges;
    public final boolean hasMore;
    public final FocusRequester focusRequesterFirst;
    public final FocusRequester focusRequesterSecond;
    public final FocusRequester focusRequesterThird;
    public final a4.a_2 onBack;
    /**
     * selectedIndex and count are boxed Integers that may be null. They pass straight to the panel
     * without unboxing, so a null is kept.
     */
    public final Integer selectedIndex;
    public final Integer count;
    public final a4.a_2 onPlay;
    public final a4.a_2 onFavorite;
    public final a4.c_2 onSelect;
    public final a4.c_2 onLongSelect;
    public final a4.c_2 onFocus;
    public final a4.a_2 onRetry;
    public final a4.a_2 onRefresh;
    public final a4.a_2 onLoadMore;
    public final a4.c_2 onKeyEvent;
    public final a4.a_2 onDismiss;
    /**
     * The three flag words are kept apart. Only changedFlags is modified before use, and the other
     * two just go through updateChangedFlags.
     */
    public final int changedFlags;
    public final int changedFlags2;
    public final int changedFlags3;

    public VodSearchPanelRestart(Modifier modifier, long id, String title, List items, boolean loading, boolean refreshing, List badges, boolean hasMore, FocusRequester focusRequesterFirst, FocusRequester focusRequesterSecond, FocusRequester focusRequesterThird, a4.a_2 onBack, Integer selectedIndex, Integer count, a4.a_2 onPlay, a4.a_2 onFavorite, a4.c_2 onSelect, a4.c_2 onLongSelect, a4.c_2 onFocus, a4.a_2 onRetry, a4.a_2 onRefresh, a4.a_2 onLoadMore, a4.c_2 onKeyEvent, a4.a_2 onDismiss, int changedFlags, int changedFlags2, int changedFlags3) {
        this.modifier = modifier;
        this.id = id;
        this.title = title;
        this.items = items;
        this.loading = loading;
        this.refreshing = refreshing;
        this.badges = badges;
        this.hasMore = hasMore;
        this.focusRequesterFirst = focusRequesterFirst;
        this.focusRequesterSecond = focusRequesterSecond;
        this.focusRequesterThird = focusRequesterThird;
        this.onBack = onBack;
        this.selectedIndex = selectedIndex;
        this.count = count;
        this.onPlay = onPlay;
        this.onFavorite = onFavorite;
        this.onSelect = onSelect;
        this.onLongSelect = onLongSelect;
        this.onFocus = onFocus;
        this.onRetry = onRetry;
        this.onRefresh = onRefresh;
        this.onLoadMore = onLoadMore;
        this.onKeyEvent = onKeyEvent;
        this.onDismiss = onDismiss;
        this.changedFlags = changedFlags;
        this.changedFlags2 = changedFlags2;
        this.changedFlags3 = changedFlags3;
    }

    @Override // a4.e_2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // Bit 0 is set on the first word only: changedFlags 10 becomes 11, while changedFlags2 and
        // changedFlags3 enter updateChangedFlags as stored.
        int updatedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
        int updatedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags2);
        int updatedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags3);
        // All twenty-four values come from final fields, so each replay uses the arguments
        // captured at construction. Adding a panel parameter means adding a field, a constructor
        // argument and a slot here, all in the same position.
        VodPanels.VodSearchPanel(this.modifier, this.id, this.title, this.items, this.loading, this.refreshing, this.badges, this.hasMore, this.focusRequesterFirst, this.focusRequesterSecond, this.focusRequesterThird, this.onBack, this.selectedIndex, this.count, this.onPlay, this.onFavorite, this.onSelect, this.onLongSelect, this.onFocus, this.onRetry, this.onRefresh, this.onLoadMore, this.onKeyEvent, this.onDismiss, composer, updatedFlags, updatedFlags2, updatedFlags3);
        return m3.x.a;
    }
}
