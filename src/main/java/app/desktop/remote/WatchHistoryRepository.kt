/*
 * Keeps a newest-first watch history as one Gson-encoded JSON list under history_json in the
 * vod_history SharedPreferences. Each change reads the whole list through getHistory, modifies it
 * in memory and writes it back whole.
 */
package app.desktop.remote

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class WatchHistoryRepository(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("vod_history", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun getHistory(): List<HistoryEntry> {
        val json = prefs.getString("history_json", null) ?: return emptyList()
        return try {
            val type = object : TypeToken<List<HistoryEntry>>() {}.type
            gson.fromJson<List<HistoryEntry>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    fun recordEntry(entry: HistoryEntry) {
        val now = System.currentTimeMillis()
        val combined = getHistory().toMutableList()
        // At most one entry per vodId: replaying a title removes its old entry and puts the new
        // one first.
        val existingIndex = combined.indexOfFirst { it.vodId == entry.vodId }
        if (existingIndex >= 0) {
            combined.removeAt(existingIndex)
        }
        // A playedAtMs of 0 or below is replaced by the current time.
        val playedAt = entry.playedAtMs.takeIf { it > 0 } ?: now
        combined.add(0, entry.copy(playedAtMs = playedAt))
        // Caps the list at 200: with 201 entries the last, oldest one is dropped.
        val trimmed = if (combined.size > 200) combined.take(200) else combined.toList()

        prefs.edit {
            putString("history_json", gson.toJson(trimmed))
        }
    }

    fun remove(vodId: String) {
        prefs.edit { putString("history_json", gson.toJson(getHistory().filter { it.vodId != vodId })) }
    }

    fun clear() {
        prefs.edit { remove("history_json") }
    }
}
