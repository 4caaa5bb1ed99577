/*
 * Runs ShortVideoComposeActivity and checks which numbered items it requests through the
 * RecordingProxy (URLs ending "short=<n>"), what the screen shows, and the state of its ExoPlayer.
 * start sets the proxy's failure mode before building the activity and then blocks until item 1
 * has been requested, so every test begins on the first item. Keys go through DesktopScreen, and
 * tearDown finishes the controller before closing the proxy.
 */
package com.cylalix.me.shortvideo

import android.view.KeyEvent
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import android.view.View
import android.view.ViewGroup
import com.cylalix.me.desktop.DesktopScreen
import com.cylalix.me.player.RecordingProxy
import com.cylalix.me.ui.activity.ShortVideoComposeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class ShortVideoTest {
    private lateinit var proxy: RecordingProxy
    private lateinit var activity: ShortVideoComposeActivity
    private var controller: ActivityController<ShortVideoComposeActivity>? = null

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        proxy = RecordingProxy()
    }

    /** Failing media (the default) keeps items from ending on their own while a test runs. */
    private fun start(failMedia: Boolean = true) {
        // Set before the activity is built so that even the first media request follows this mode.
        proxy.failMedia = failMedia
        controller = Robolectric.buildActivity(ShortVideoComposeActivity::class.java).setup()
        activity = controller!!.get()
        waitFor("the first item") { requested(1) }
    }

    @After
    fun tearDown() {
        RecordingProxy.finish(controller)
        proxy.close()
    }

    private fun waitFor(what: String, done: () -> Boolean) = RecordingProxy.waitFor(what, 15_000, done)

    /**
     * Item numbers run across pages: the first item of page 2 is 4.
     */
    private fun requested(item: Int) = proxy.media().any { it.url.endsWith("short=$item") }

    /**
     * Flattens the tree depth-first with each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /**
     * single() fails unless there is exactly one PlayerView under rootLayout; its player is cast
     * to ExoPlayer for position and play state.
     */
    private val player: ExoPlayer
        get() = views(activity.rootLayout).filterIsInstance<PlayerView>().single().player as ExoPlayer

    @Test
    fun theFirstPageShowsAndItsFirstItemPlaysWithThePageHeaders() {
        start()
        assertTrue(DesktopScreen.shows("1/"))
        // The first logged request carries the page's User-Agent, "CylalixStub/1.0".
        assertTrue(proxy.media().first().headers["User-Agent"] == "CylalixStub/1.0")
    }

    @Test
    fun downAtTheLastItemLoadsTheNextPage() {
        start()
        // Two downs, each followed by 400 ms of idling, move from item 1 to item 3, the last one
        // on the first page.
        repeat(2) { DesktopScreen.press(KeyEvent.KEYCODE_DPAD_DOWN); RecordingProxy.idle(400) }
        waitFor("the third item") { requested(3) }
        // Down on the last item fetches the next page, whose first item 4 must be requested and
        // counted as "4/".
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor("the next page's first item") { requested(4) && DesktopScreen.shows("4/") }
    }

    @Test
    fun anEndedItemAdvances() {
        // With working media the first item plays to its end, and the test passes once item 2 is
        // requested.
        start(failMedia = false)
        waitFor("the second item") { requested(2) }
    }

    @Test
    fun okPauses() {
        start()
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(player.playWhenReady)
        assertTrue(DesktopScreen.shows("暂停"))
    }

    @Test
    fun rightSeeksFiveSeconds() {
        start()
        val before = player.currentPosition
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Exactly 5 000 ms further, e.g. 0 becomes 5 000, read right after the press.
        assertEquals(before + 5_000L, player.currentPosition)
        assertTrue(DesktopScreen.shows("快进 5秒"))
    }

    @Test
    fun theOverlayListsTheItemsAndAPickPlaysIt() {
        start()
        DesktopScreen.press(KeyEvent.KEYCODE_MENU)
        waitFor("the playlist") { DesktopScreen.shows("播放列表") && DesktopScreen.shows("三步学会折纸鹤") }
        DesktopScreen.tap("三步学会折纸鹤")
        waitFor("the third item") { requested(3) && DesktopScreen.shows("3/") }
        // Picking an item also closes the 播放列表 overlay.
        assertFalse(DesktopScreen.shows("播放列表"))
    }

    @Test
    fun backClosesTheOverlay() {
        start()
        DesktopScreen.press(KeyEvent.KEYCODE_MENU)
        waitFor("the playlist") { DesktopScreen.shows("播放列表") }
        DesktopScreen.press(KeyEvent.KEYCODE_BACK)
        assertFalse(DesktopScreen.shows("播放列表"))
        // Back only closes the overlay; the activity keeps running.
        assertFalse(activity.isFinishing)
    }
}
