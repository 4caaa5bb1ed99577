/*
 * Robolectric UI tests for the VOD home screen on a 960×540 landscape layout. Each test builds
 * VodComposeActivity through start() and drives it with VodScreen. VodScreen presses keys, runs
 * the main looper and reads the compose and view texts, while the assertions read the view model's
 * state. setUp resets the process-wide view-model factory before each test, and tearDown tears the
 * activity down so compose's queued work does not carry over into the next test.
 */
package com.cylalix.me.vod

import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.HistoryEntry
import app.desktop.remote.WatchHistoryRepository
import app.player.VodTab
import com.cylalix.me.desktop.DesktopScreen
import com.cylalix.me.ui.activity.VodComposeActivity
import com.cylalix.me.ui.activity.VodDetailComposeActivity
import org.junit.Assert.assertEquals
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
class VodHomeTest {
    private lateinit var controller: ActivityController<VodComposeActivity>
    private lateinit var activity: VodComposeActivity
    private lateinit var screen: VodScreen
    /**
     * A getter, so each access reads the view model's latest uiState value instead of one captured
     * when the test started.
     */
    private val state get() = activity.viewModel!!.uiState.value

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        VodScreen.resetViewModelFactory()
    }

    @After
    fun tearDown() = VodScreen.finish(listOf(controller))

    private fun start() {
        controller = Robolectric.buildActivity(VodComposeActivity::class.java).setup()
        activity = controller.get()
        screen = VodScreen(activity)
        // Loading is only treated as finished once 动漫, the last server category, is on screen, so
        // the later tab indexes are valid.
        screen.waitUntil("the category tabs") { screen.shows("动漫") }
    }

    /** Selects a tab as the tab row does: focus moves right from 搜索, centre clicks. */
    private fun openTab(steps: Int) {
        // Tab indexes run 搜索 0, 电影 1, 电视剧 2, 动漫 3, 记录 4. For example, openTab(4) presses right
        // four times to reach 记录. Each press idles 100 ms, so focus settles before the next key.
        repeat(steps) { screen.press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    @Test
    fun tabsAreSearchTheServersCategoriesAndHistory() {
        start()
        assertEquals(listOf("搜索", "电影", "电视剧", "动漫", "记录"), state.navItems.map { it.title })
        assertTrue(screen.shows("电视剧") && screen.shows("记录"))
        assertEquals("搜索", screen.focusedText())
    }

    @Test
    fun categoryPagesUntilAnEmptyPage() {
        start()
        openTab(1)
        assertEquals(VodTab.Category("1", "电影"), state.selectedNav)
        // Page 1 holds 4 titles; the grid asks for the next page at its end, and page 3 is empty.
        screen.waitUntil("the end of category 1") { state.gridEnded }
        // At 4 titles a page, the five ids fill page 1 (101–104) and page 2 (105). A third, empty
        // page sets gridEnded.
        assertEquals(listOf("101", "102", "103", "104", "105"), state.gridItems.map { it.id })
        assertTrue(screen.shows("星河漫游"))
    }

    @Test
    fun hotListPagesThroughTheRecommendDescriptors() {
        start()
        screen.waitUntil("the hot list") { state.searchRecommend.isNotEmpty() }
        assertTrue(screen.shows("热搜视频"))
        // Page 2 comes through a POST descriptor; the 4th page is empty and ends the list.
        screen.waitUntil("the end of the hot list") { state.searchRecommendEnded }
        // 12 titles at 4 a page is exactly three full pages, so only the empty fourth page can end
        // the list.
        assertEquals(12, state.searchRecommend.size)
        assertEquals("101", state.searchRecommend.first().id)
    }

    @Test
    fun typedLettersSearchAndBackClearsTheQuery() {
        start()
        val vm = activity.viewModel!!
        vm.appendSearchLetter("X")
        vm.appendSearchLetter("Z")
        screen.waitUntil("the results of XZ") { state.searchResults.isNotEmpty() }
        assertEquals(listOf("201"), state.searchResults.map { it.id })
        assertTrue(screen.shows("搜索结果") && screen.shows("小镇医生"))
        vm.appendSearchLetter("Q")
        // 'XZQ' matches nothing, so the empty-result text replaces the XZ result.
        screen.waitUntil("no result") { screen.shows("暂无结果") }
        // Back inside the keyboard clears the query before anything else.
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN)
        screen.press(KeyEvent.KEYCODE_BACK)
        assertEquals("", state.searchQuery)
        assertTrue(screen.shows("请输入拼音首字母搜索"))
        // Back was used to clear the query here, so it must not also raise the exit request.
        assertTrue(!activity.exitRequested)
    }

    @Test
    fun historyListsDeletesAfterItsConfirmAndClears() {
        val store = WatchHistoryRepository(ApplicationProvider.getApplicationContext())
        listOf("101" to "星河漫游", "201" to "小镇医生", "301" to "小熊探险队").forEach { (id, title) ->
            store.recordEntry(HistoryEntry(id, title, null, "$id-1", "第1集", 0, 0))
        }
        start()
        openTab(4)
        screen.waitUntil("the history") { screen.shows("共 3 条") }
        // Entries were recorded 101, 201, 301, and the list shows them newest first.
        assertEquals(listOf("301", "201", "101"), state.historyItems.map { it.vodId })
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals("小熊探险队", screen.focusedText())
        // Coming back from the first entry's detail focuses that entry again.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.press(KeyEvent.KEYCODE_DPAD_UP)
        // This lifecycle round trip stands in for returning from the detail activity, which
        // Robolectric records but does not launch. idle(300) then runs 15 frames so focus can be
        // restored.
        controller.pause().stop().restart().start().resume()
        screen.idle(300)
        assertEquals("小熊探险队", screen.focusedText())
        // With longPress, press sends an extra key-down with repeat count 1 between the down and
        // up events.
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER, longPress = true)
        assertTrue(screen.shows("确定要删除这条记录吗？"))
        screen.clickDialogButton("删除")
        screen.waitUntil("two entries left") { screen.shows("共 2 条") }
        // Deleting the focused first entry (301) leaves the two older entries in the store, still
        // newest first.
        assertEquals(listOf("201", "101"), store.getHistory().map { it.vodId })
        // 清空记录
        activity.viewModel!!.clearHistory()
        screen.waitUntil("an empty history") { screen.shows("暂无观看记录") }
        assertTrue(store.getHistory().isEmpty())
    }

    @Test
    fun aCardOpensTheDetailWithItsId() {
        start()
        openTab(2)
        screen.waitUntil("category 2") { state.gridItems.isNotEmpty() }
        screen.press(KeyEvent.KEYCODE_DPAD_DOWN)
        screen.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Down enters the grid's first row and right moves to its second card, whose id the intent
        // must carry.
        assertEquals("江湖往事", screen.focusedText())
        screen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The Robolectric shadow returns the intent the click started, without running that
        // activity.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VodDetailComposeActivity::class.java.name, intent.component?.className)
        assertEquals("202", intent.getStringExtra("vod_id"))
        // Coming back focuses the same card again.
        screen.press(KeyEvent.KEYCODE_DPAD_UP)
        controller.pause().stop().restart().start().resume()
        screen.idle(300)
        assertEquals("江湖往事", screen.focusedText())
    }

    @Test
    fun backOnTheTabsAsksAndExitLeaves() {
        start()
        screen.press(KeyEvent.KEYCODE_BACK)
        assertTrue(screen.shows("确定要退出应用吗？"))
        screen.clickDialogButton("退出")
        assertTrue(activity.isFinishing)
    }
}
