/*
 * Opens VodDetailComposeActivity for a vod id and checks its detail text, its paged episode list,
 * which episode is focused, and what picking an episode starts and records. VodScreen wraps the
 * current activity to read texts and focus, press keys and poll. Every controller a test creates
 * is kept so tearDown can finish them all, and setUp resets VodScreen's view-model factory before
 * each test.
 */
package com.cylalix.me.vod

import android.content.Intent
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.HistoryEntry
import app.desktop.remote.WatchHistoryRepository
import com.cylalix.me.desktop.DesktopScreen
import com.cylalix.me.ui.activity.VodDetailComposeActivity
import com.cylalix.me.ui.activity.VodPlayerComposeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class VodDetailTest {
    private val history get() = WatchHistoryRepository(ApplicationProvider.getApplicationContext())
    private lateinit var activity: VodDetailComposeActivity
    private lateinit var screen: VodScreen
    /**
     * A test may start more than one detail activity, and each one is finished in tearDown.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        VodScreen.resetViewModelFactory()
    }

    @After
    fun tearDown() = VodScreen.finish(controllers)

    private fun start(vodId: String) {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VodDetailComposeActivity::class.java)
            .putExtra("vod_id", vodId)
        val controller = Robolectric.buildActivity(VodDetailComposeActivity::class.java, intent).setup()
        controllers += controller
        activity = controller.get()
        // A second start replaces both activity and screen, so later checks read the newest
        // detail.
        screen = VodScreen(activity)
    }

    @Test
    fun detailFieldsAreShown() {
        start("201")
        screen.waitUntil("the detail") { screen.shows("小镇医生") }
        assertTrue(screen.shows("演员: 卫十,蒋一 | 导演: 沈导"))
        assertTrue(screen.shows("类型: 都市 | 地区: 中国大陆 | 年份: 2024 | 共5集"))
        assertTrue(screen.shows("年轻医生回到家乡小镇行医的故事。"))
        // A movie (type "1") shows no episode count.
        start("101")
        screen.waitUntil("the movie") { screen.shows("星河漫游") }
        assertTrue(screen.shows("类型: 科幻 | 地区: 中国大陆 | 年份: 2023"))
    }

    @Test
    fun episodesPageToTheEnd() {
        start("201")
        // 3 episodes a page: page 2 holds the last two, page 3 is empty and ends the list.
        screen.waitUntil("all episodes") { screen.shows("第5集") }
        // Exactly the five episodes in order among the texts that begin with "第", with none
        // repeated across pages.
        assertEquals((1..5).map { "第${it}集" }, screen.texts().filter { it.startsWith("第") })
        // With no history, focus starts on the first episode.
        assertEquals("第1集", screen.focusedText())
    }

    @Test
    fun theHistoryEpisodeIsFocused() {
        // History points at "201-5", so focus starts on the last episode and not on the first.
        history.recordEntry(HistoryEntry("201", "小镇医生", null, "201-5", "第5集", 0, 60_000))
        start("201")
        screen.waitUntil("the history episode focused") { screen.focusedText() == "第5集" }
    }

    @Test
    fun pickingAnEpisodeRecordsHistoryAndStartsThePlayer() {
        start("201")
        screen.waitUntil("the episodes") { screen.focusedText() == "第1集" }
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Right moves focus by one episode.
        assertEquals("第2集", screen.focusedText())
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The started intent is read from the activity's shadow and must carry the picked
        // episode's ids and title.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VodPlayerComposeActivity::class.java.name, intent.component?.className)
        assertEquals("201-2", intent.getStringExtra("play_id"))
        assertEquals("第2集", intent.getStringExtra("play_title"))
        assertEquals("201", intent.getStringExtra("vod_id"))
        // single: the pick records exactly one history entry.
        val entry = history.getHistory().single()
        assertEquals(listOf("201", "小镇医生", "201-2", "第2集"), listOf(entry.vodId, entry.title, entry.episodeId, entry.episodeTitle))
        // Back leaves the detail.
        screen.press(KeyEvent.KEYCODE_BACK)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedDetailShowsItsToast() {
        // "nope" is an id the server has no detail for.
        start("nope")
        screen.waitUntil("the error toast") { screen.shows("影片不存在") }
        assertTrue(screen.shows("暂无内容"))
        // The error leaves the detail activity open.
        assertFalse(activity.isFinishing)
    }
}
