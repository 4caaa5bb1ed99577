/*
 * Calls TvRepository's VOD, short-video, play-URL and device-id methods against the test server
 * and checks the parsed results. setUp starts the server first, clears the activation store, then
 * builds the repository and calls restoreSession, so every test starts from the same empty
 * session. The methods return Result: success paths use getOrThrow, and failure paths read
 * exceptionOrNull or isFailure.
 */
package com.cylalix.me.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.ActivationRepository
import com.cylalix.me.TestServer
import com.cylalix.me.data.remote.ApiClient
import com.cylalix.me.data.repository.TvRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var repository: TvRepository
    private lateinit var auth: ActivationRepository

    @Before
    fun setUp() = runBlocking {
        TestServer.server
        auth = ActivationRepository(context)
        auth.clearSession()
        repository = TvRepository(context)
        // Run after clearSession, so the repository loads the empty session and not one left by
        // another test.
        repository.restoreSession()
    }

    @Test
    fun vodListsInEveryPayloadForm() = runBlocking {
        val categories = repository.fetchVodCategories().getOrThrow()
        val firstPage = repository.fetchVodList(categories.first().id, 1).getOrThrow()
        // A page holds 4 items. The next line checks that page 2 shares no id with page 1.
        assertEquals(4, firstPage.size)
        val secondPage = repository.fetchVodList(categories.first().id, 2).getOrThrow()
        assertTrue(secondPage.none { item -> firstPage.any { it.id == item.id } })
        // A page past the end gives an empty list, not a failure.
        assertTrue(repository.fetchVodList(categories.first().id, 9).getOrThrow().isEmpty())
        // Recommend answers with proxy descriptors: GET on page 1, POST with a body on page 2.
        assertTrue(repository.fetchVodRecommend(1).getOrThrow().isNotEmpty())
        assertTrue(repository.fetchVodRecommend(2).getOrThrow().isNotEmpty())
        // Of the server's items, only id 201 matches the term.
        assertEquals(listOf("201"), repository.searchVod("XZ").getOrThrow().map { it.id })
    }

    @Test
    fun detailThroughTheEncryptedProxyAndEpisodesPaged() = runBlocking {
        val detail = repository.fetchVodDetail("101").getOrThrow()
        assertEquals("星河漫游", detail.title)
        // An unknown id fails, and the server's message becomes the exception message.
        assertEquals("影片不存在", repository.fetchVodDetail("nope").exceptionOrNull()?.message)
        val page1 = repository.fetchVodEpisodes("201", 1).getOrThrow()
        val page2 = repository.fetchVodEpisodes("201", 2).getOrThrow()
        // Episodes come 3 per page, so page 2 starts with the fourth episode, "201-4", and page 3
        // is empty.
        assertEquals(3, page1.size)
        assertEquals("201-4", page2.first().id)
        assertTrue(repository.fetchVodEpisodes("201", 3).getOrThrow().isEmpty())
    }

    @Test
    fun playUrlHeadersComeFromPlayHeaderElseFromTheProxy() = runBlocking {
        // Episode 101-1 carries its own play headers. 102-1 and 103-1 take theirs from the proxy
        // answer, plain ("abc") or in the encrypted form ("enc-abc").
        val (directUrl, directHeaders) = repository.fetchPlayUrl("101-1").getOrThrow()
        assertTrue(directUrl.startsWith("http"))
        assertTrue(directHeaders.containsKey("Referer"))
        val (proxiedUrl, proxiedHeaders) = repository.fetchPlayUrl("102-1").getOrThrow()
        assertTrue(proxiedUrl.startsWith("http"))
        assertEquals("abc", proxiedHeaders["X-Token"])
        assertEquals("enc-abc", repository.fetchPlayUrl("103-1").getOrThrow().second["X-Token"])
        // An unknown episode id gives a failed Result rather than a throw.
        assertTrue(repository.fetchPlayUrl("missing").isFailure)
    }

    @Test
    fun shortVideoPagesInIndexOrderWithTheirHeaders() = runBlocking {
        val page = repository.fetchShortRecommend(page = 1).getOrThrow()
        // The titles must arrive in index order, and the page carries the play headers for its
        // items.
        assertEquals(listOf("街头美食一分钟", "猫咪的日常", "三步学会折纸鹤"), page.items.map { it.title })
        assertTrue(page.playHeader.containsKey("Referer"))
        // Page 4 lies past the end and yields no items.
        assertTrue(repository.fetchShortRecommend(page = 4).getOrThrow().items.isEmpty())
    }

    @Test
    fun theDeviceIdStaysTheSame() {
        // A 32-character id, returned unchanged by a new repository and also set on ApiClient.
        val id = repository.obtainDeviceId()
        assertEquals(32, id.length)
        assertEquals(id, TvRepository(context).obtainDeviceId())
        assertEquals(id, ApiClient.deviceId)
    }
}
