/*
 * Checks WatchHistoryRepository's ordering, its de-duplication by vodId, removal, clearing and its
 * limit of 200 entries. Each test calls clear first, so entries from the other test don't count.
 */
package com.cylalix.me.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.HistoryEntry
import app.desktop.remote.WatchHistoryRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchHistoryRepositoryTest {
    private val history = WatchHistoryRepository(ApplicationProvider.getApplicationContext<Context>())

    /**
     * Builds an entry whose episode id is "<vodId>-1" and whose position is 1,000 ms.
     */
    private fun entry(vodId: String, playedAt: Long = 0L) =
        HistoryEntry(vodId, "title $vodId", null, "$vodId-1", "第1集", playedAt, 1_000L)

    @Test
    fun recordListRemoveAndClear() {
        history.clear()
        history.recordEntry(entry("a"))
        history.recordEntry(entry("b", playedAt = 5L))
        // Recording "a" again replaces its first entry and moves it to the front. The checks below
        // expect this entry's playedAtMs to end above 5 while "b" keeps its 5.
        history.recordEntry(entry("a").copy(positionMs = 9_000L))
        val list = history.getHistory()
        assertEquals(listOf("a", "b"), list.map { it.vodId })
        assertEquals(9_000L, list.first().positionMs)
        assertTrue(list.first().playedAtMs > 5L)
        assertEquals(5L, list.last().playedAtMs)
        history.remove("a")
        assertEquals(listOf("b"), history.getHistory().map { it.vodId })
        history.clear()
        assertTrue(history.getHistory().isEmpty())
    }

    @Test
    fun keepsTheNewest200() {
        history.clear()
        (1..205).forEach { history.recordEntry(entry("v$it", playedAt = it.toLong())) }
        val list = history.getHistory()
        // Entries 1 to 205 are recorded in turn: the five oldest, v1 to v5, are dropped, leaving
        // v205 down to v6.
        assertEquals(200, list.size)
        assertEquals("v205", list.first().vodId)
        assertEquals("v6", list.last().vodId)
    }
}
