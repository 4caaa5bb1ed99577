/*
 * Checks that TvRepository keeps its programme schedule in process-wide static fields, saves it to
 * the "programs_cache" preferences with an absolute expiry time, restores it in a new
 * TvRepository, and serves it stale when a refresh fails. setUp starts the test server, clears the
 * stored session and the preferences, then resets the static fields by reflection, so each test
 * starts as a fresh process would. The first test runs fetch, cache hit, restore and stale
 * fallback in that order. The second checks that a saved entry that has already expired is not
 * loaded.
 */
package com.cylalix.me.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.ActivationRepository
import com.cylalix.me.TestServer
import com.cylalix.me.data.repository.TvRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgramsCacheTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The programme cache lives for the process: reset it as a new process would find it. */
    private fun newProcess() {
        // Each name must match a static field of TvRepository: getDeclaredField throws on any
        // other name, and set(null, …) only works on static fields whose type takes the value.
        listOf("cachedPrograms" to null, "cacheRestored" to false, "programsExpiresAt" to 0L).forEach { (name, value) ->
            TvRepository::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)
        }
    }

    @Before
    fun setUp() = runBlocking {
        // Reading the lazy server starts it and sets the base URL property before any repository
        // is built.
        TestServer.server
        ActivationRepository(context).clearSession()
        // commit writes synchronously, so the cleared file is in place before the repository reads
        // it.
        context.getSharedPreferences("programs_cache", Context.MODE_PRIVATE).edit().clear().commit()
        newProcess()
    }

    @Test
    fun programsAreCachedPersistedRestoredAndServedStaleOnFailure() = runBlocking {
        val repository = TvRepository(context)
        // Taken before the fetch, so it is a lower bound for the stored expiry and a moment the
        // current programme must cover.
        val before = System.currentTimeMillis()
        val data = repository.fetchPrograms().getOrThrow()
        // The server's expires is in minutes: 30 gives a deadline 1,800,000 ms after the fetch,
        // which is the range checked below.
        assertEquals(30L, data.expires)
        val channelOne = TvRepository.programsByChannel.getValue(1)
        assertTrue(channelOne.all { it.channelId == 1 })
        // Passes only if channel 1's schedule contains a programme with startTime <= before <
        // endTime.
        assertTrue(channelOne.any { it.startTime <= before && before < it.endTime })
        // Until `expires` minutes pass, the same data is served without a request.
        assertSame(data, repository.fetchPrograms().getOrThrow())
        val expiresAt = context.getSharedPreferences("programs_cache", Context.MODE_PRIVATE)
            .getLong("programs_expires_at_ms", 0L)
        assertTrue(expiresAt >= before + 30 * 60_000L && expiresAt <= System.currentTimeMillis() + 30 * 60_000L)

        newProcess()
        // Building the repository alone restores the saved schedule: no fetch is called before the
        // checks.
        val restored = TvRepository(context)
        // assertEquals and not assertSame: the restored data is parsed again from preferences, so
        // only equality holds.
        assertEquals(data, TvRepository.cachedPrograms)
        assertEquals(channelOne, TvRepository.programsByChannel[1])

        // Once expired, a failing server (a revoked code here) still gets the stale schedule.
        TvRepository::class.java.getDeclaredField("programsExpiresAt").apply { isAccessible = true }.set(null, 1L)
        // programsExpiresAt = 1 ms lies long in the past, so the cache counts as expired. The
        // revoked code, loaded by restoreSession, makes the refresh fail.
        ActivationRepository(context).saveCoreAuth("REVOKED-9001", System.currentTimeMillis() + 60_000L, null, 1)
        restored.restoreSession()
        // The server refuses, yet the result equals the old data: that is the stale fallback.
        assertEquals(data, restored.fetchPrograms().getOrThrow())
    }

    @Test
    fun anExpiredPersistedCacheIsNotRestored() = runBlocking {
        // The saved deadline is 1 ms before now, so the entry is already expired when the
        // repository starts.
        context.getSharedPreferences("programs_cache", Context.MODE_PRIVATE).edit()
            .putString("programs_json", "{\"expires\":5,\"channels\":{}}")
            .putLong("programs_expires_at_ms", System.currentTimeMillis() - 1L).commit()
        // The constructor must skip the expired entry, leaving cachedPrograms null.
        TvRepository(context)
        assertEquals(null, TvRepository.cachedPrograms)
    }
}
