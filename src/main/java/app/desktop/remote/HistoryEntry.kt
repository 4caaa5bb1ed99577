/*
 * Holds one watched item; WatchHistoryRepository keys entries by vodId and stamps playedAtMs.
 */
package app.desktop.remote

data class HistoryEntry(
    val vodId: String,
    val title: String,
    val cover: String?,
    val episodeId: String?,
    val episodeTitle: String?,
    val playedAtMs: Long,
    val positionMs: Long
)
