package app.vod.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import com.cylalix.me.data.model.VodEpisode

// Records the episode's position in the root layout, keyed by episode id.
class PositionTracker(
    private val positions: SnapshotStateMap<String, Offset>,
    private val episode: VodEpisode
) : Function1<LayoutCoordinates, Unit> {
    /**
     * This runs on every placement and overwrites the entry for this id, so the map only keeps the
     * latest root offset.
     */
    public override fun invoke(coords: LayoutCoordinates): Unit {
        positions.put(episode.id, coords.positionInRoot())
    }
}
