/*
 * Checks how the desktop config for code type 1 loads. A cached JSON and hash, saved in setUp, is
 * shown offline and kept. Online, the server's config replaces it when the hashes differ. With an
 * empty cache offline, an error toast appears. In setUp, seedActivation blanks the cached configs
 * for both types, so the cached values must be saved after it.
 */
package com.cylalix.me.desktop

import app.desktop.remote.ActivationRepository
import com.cylalix.me.desktop.DesktopScreen.shows
import com.cylalix.me.desktop.DesktopScreen.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DesktopConfigTest {
    /**
     * A getter: each use builds a new ActivationRepository on the same stored data.
     */
    private val store get() = ActivationRepository(DesktopScreen.context)
    private val cached = """{"code_type":1,"code_type_text":"家庭版","apps":[{"id":9,"app_type":2,"name":"缓存点播",""" +
        """"icon":"","package_name":"","action":"vod","sort":1}],"setting":{"welcome_text":"缓存的欢迎"}}"""

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        DesktopScreen.skipServerUpdate()
        runBlocking {
            store.persistConfigJson(1, cached)
            // "stale" differs from the hash the server sends, so an online load has to replace
            // both values.
            store.persistConfigHash(1, "stale")
        }
    }

    @After
    fun tearDown() = DesktopScreen.finish()

    @Test
    fun offlineTheCachedConfigIsShown() {
        DesktopScreen.setOnline(false)
        DesktopScreen.start()
        waitFor("the cached desktop") { shows("缓存的欢迎") && shows("缓存点播") }
        // Offline the hash stays as it was: nothing rewrites the cache.
        assertEquals("stale", runBlocking { store.readConfigHash(1) })
    }

    @Test
    fun onlineAConfigWithAnotherHashReplacesTheCachedOne() {
        DesktopScreen.setOnline(true)
        DesktopScreen.start()
        waitFor("the server's desktop") { shows("欢迎回家") && shows("文件管理") }
        // The test thread reads while the loader writes on another: wait for both new values at once.
        waitFor("the new config and its SHA-256 stored") {
            // 64 characters is the length of a SHA-256 digest written in hex.
            runBlocking { store.readConfigHash(1)?.length == 64 && store.readConfigJson(1)?.contains("欢迎回家") == true }
        }
    }

    @Test
    fun offlineWithoutACachedConfigTheErrorIsToasted() {
        // An empty JSON leaves no cached config to show.
        runBlocking { store.persistConfigJson(1, "") }
        DesktopScreen.setOnline(false)
        DesktopScreen.start()
        waitFor("the offline toast") { shows("网络不可用") }
    }
}
