/*
 * Holds the ids and title describing what to play; the VOD id may be null.
 */
package app.player

data class PlayRequest(
    val playId: String,
    val vodId: String?,
    val title: String
)
