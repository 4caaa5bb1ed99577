/*
 * Serves as the body of a DisposableEffect. On start it stores the episode's focus and
 * bring-into-view requesters in two shared snapshot maps under the episode id. The returned
 * dispose result removes both entries again, so the maps hold only requesters of episodes still
 * composed.
 */
package app.vod.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.focus.FocusRequester
import com.cylalix.me.data.model.VodEpisode

// Registers the episode's requesters by episode id while it is in composition.
class FocusRegistrationEffect(
    private val focusRequesters: SnapshotStateMap<String, FocusRequester>,
    private val episode: VodEpisode,
    private val focusRequester: FocusRequester,
    private val bringRequesters: SnapshotStateMap<String, BringIntoViewRequester>,
    private val bringIntoViewRequester: BringIntoViewRequester
) : Function1<DisposableEffectScope, DisposableEffectResult> {
    public override fun invoke(effect: DisposableEffectScope): DisposableEffectResult {
        // A repeated id replaces the earlier entry, and dispose removes by id alone.
        focusRequesters.put(episode.id, focusRequester)
        bringRequesters.put(episode.id, bringIntoViewRequester)
        return object : DisposableEffectResult {
            public override fun dispose(): Unit {
                focusRequesters.remove(episode.id)
                bringRequesters.remove(episode.id)
            }
        }
    }
}
