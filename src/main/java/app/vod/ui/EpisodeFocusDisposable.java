/*
 * Undoes one episode's entries in two shared snapshot maps keyed by episode id when Compose
 * disposes the effect that returned this object. Each instance keeps the episode, the
 * FocusRequester and BringIntoViewRequester it was built with, and both maps. On dispose it drops
 * only the entries that still hold those exact instances, leaving anything stored there since
 * untouched.
 */
package app.vod.ui;

import androidx.compose.foundation.relocation.BringIntoViewRequester;
import androidx.compose.runtime.DisposableEffectResult;
import androidx.compose.runtime.snapshots.SnapshotStateMap;
import androidx.compose.ui.focus.FocusRequester;

import com.cylalix.me.data.model.VodEpisode;

public final class EpisodeFocusDisposable implements DisposableEffectResult {
    public final int kind;
    public final SnapshotStateMap focusRequesters;
    public final VodEpisode episode;
    public final FocusRequester focusRequester;
    public final SnapshotStateMap bringIntoViewRequesters;
    public final BringIntoViewRequester bringIntoViewRequester;

    public EpisodeFocusDisposable(SnapshotStateMap focusRequesters, VodEpisode episode, FocusRequester focusRequester, SnapshotStateMap bringIntoViewRequesters, BringIntoViewRequester bringIntoViewRequester, int kind) {
        this.kind = kind;
        this.focusRequesters = focusRequesters;
        this.episode = episode;
        this.focusRequester = focusRequester;
        this.bringIntoViewRequesters = bringIntoViewRequesters;
        this.bringIntoViewRequester = bringIntoViewRequester;
    }

    @Override // androidx.compose.runtime.DisposableEffectResult
    public final void dispose() {
        // Entries are only removed while they still belong to this episode's requesters
        switch (this.kind) {
            // Whatever value kind holds, both branches run the same two checks with the same
            // outcome.
            case 0: {
                VodEpisode vodEpisode = this.episode;
                // The test is ==, identity rather than equals. If a later composition put
                // requester R2 under the same id, this object's R1 no longer matches and R2 stays.
                // A null episode throws NullPointerException at getId().
                if (this.focusRequesters.get(vodEpisode.getId()) == this.focusRequester) {
                    this.focusRequesters.remove(vodEpisode.getId());
                }
                // This is checked apart from the focus map, so one entry can be removed while the
                // other, already replaced, is kept.
                if (this.bringIntoViewRequesters.get(vodEpisode.getId()) == this.bringIntoViewRequester) {
                    this.bringIntoViewRequesters.remove(vodEpisode.getId());
                }
                return;
            }
            default: {
                VodEpisode vodEpisode = this.episode;
                if (this.focusRequesters.get(vodEpisode.getId()) == this.focusRequester) {
                    this.focusRequesters.remove(vodEpisode.getId());
                }
                if (this.bringIntoViewRequesters.get(vodEpisode.getId()) == this.bringIntoViewRequester) {
                    this.bringIntoViewRequesters.remove(vodEpisode.getId());
                }
                return;
            }
        }
    }
}
