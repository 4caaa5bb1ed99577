/*
 * Runs VodPlayerComposeActivity under Robolectric from an intent that carries vod_id, play_id and
 * play_title, and checks its playback through a RecordingProxy that logs each media request with
 * its URL and headers. Each test seeds an activation, starts the activity, then polls until the
 * proxy log or the player state shows progress. It presses remote keys through DesktopScreen and
 * asserts on the player, the request log or the watch history. setUp clears the history before
 * each test, and tearDown finishes the controller before closing the proxy.
 */
package com.cylalix.me.player

import android.content.Intent
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.HistoryEntry
import app.desktop.remote.WatchHistoryRepository
import com.cylalix.me.desktop.DesktopScreen
import com.cylalix.me.ui.activity.VodPlayerComposeActivity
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
class VodPlayerTest {
    /**
     * A new proxy is made in setUp and closed in tearDown; media() returns the requests it has
     * logged so far.
     */
    private lateinit var proxy: RecordingProxy
    /**
     * Set only by start, so a test that never starts the activity passes null to
     * RecordingProxy.finish.
     */
    private var controller: ActivityController<VodPlayerComposeActivity>? = null
    /**
     * The getter builds a new repository object over the application context on every access.
     */
    private val history get() = WatchHistoryRepository(ApplicationProvider.getApplicationContext())

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        proxy = RecordingProxy()
        // History starts empty in each test, so the single { } lookups below see only the entries
        // that this test produced.
        history.clear()
    }

    @After
    fun tearDown() {
        // The activity is finished first and the proxy is closed after it.
        RecordingProxy.finish(controller)
        proxy.close()
    }

    /**
     * setup() takes the activity through create, start and resume before returning, and the
     * controller is kept for tearDown.
     */
    private fun start(vodId: String, playId: String, title: String = "第1集"): ActivityController<VodPlayerComposeActivity> {
        val intent = Intent(ApplicationProvider.getApplicationContext(), VodPlayerComposeActivity::class.java)
            .putExtra("vod_id", vodId).putExtra("play_id", playId).putExtra("play_title", title)
        return Robolectric.buildActivity(VodPlayerComposeActivity::class.java, intent).setup().also { controller = it }
    }

    /**
     * Only the vod id, episode id and position vary; the title "剧名", the episode title "第1集" and
     * the 0L field stay fixed.
     */
    private fun seedHistory(vodId: String, episodeId: String, positionMs: Long) =
        history.recordEntry(HistoryEntry(vodId, "剧名", null, episodeId, "第1集", 0L, positionMs))

    /**
     * The default wait is 15 s; the description names what was awaited.
     */
    private fun waitFor(what: String, timeoutMs: Long = 15_000, done: () -> Boolean) =
        RecordingProxy.waitFor(what, timeoutMs, done)

    /**
     * Matches on the URL suffix: for "201-2" a request must end in "ep=201-2".
     */
    private fun mediaRequestedFor(episodeId: String) = proxy.media().any { it.url.endsWith("ep=$episodeId") }

    @Test
    fun playsTheEpisodeThroughTheProxyWithItsHeaders() {
        start("102", "102-1")
        waitFor("the media request") { mediaRequestedFor("102-1") }
        // Checks every logged media request, not just the first, for X-Token "abc".
        assertTrue(proxy.media().all { it.headers["X-Token"] == "abc" })
    }

    @Test
    fun theSavedPositionIsAppliedWhenTheEpisodeMatches() {
        // The stand-in's media runs 2 s.
        seedHistory("201", "201-1", 1_500L)
        val activity = start("201", "201-1").get()
        // The position only reaches 1 500 ms once the saved position has been applied.
        waitFor("the resume seek") { (activity.player?.currentPosition ?: 0L) >= 1_500L }
    }

    @Test
    fun okPausesAndPlays() {
        val activity = start("101", "101-1").get()
        waitFor("the player") { mediaRequestedFor("101-1") }
        // The first centre press pauses, and the assertion runs directly after the press returns.
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(activity.player!!.playWhenReady)
        // A second centre press toggles playback back on.
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.player!!.playWhenReady)
    }

    @Test
    fun rightSeeksForward() {
        val activity = start("101", "101-1").get()
        // Waits for a known duration so the seek has a range to move within; the start position is
        // read only after that.
        waitFor("the duration") { (activity.player?.duration ?: 0L) > 0L }
        val before = activity.player!!.currentPosition
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(activity.player!!.currentPosition > before)
    }

    @Test
    fun pickingAnEpisodeFromThePanelPlaysIt() {
        start("201", "201-1")
        waitFor("the first episode") { mediaRequestedFor("201-1") }
        // The stand-in's media runs 2 s: paused, the first episode stays while the panel is used.
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Down opens the episode panel, which the next wait looks for by its "选集" heading and the
        // "第2集" entry.
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor("the episode panel") { DesktopScreen.shows("选集") && DesktopScreen.shows("第2集") }
        DesktopScreen.tap("第2集")
        waitFor("the second episode") { mediaRequestedFor("201-2") }
        // last picks the newest request for the second episode, so the headers are checked on the
        // switched request itself.
        assertTrue(proxy.media().last { it.url.endsWith("ep=201-2") }.headers["X-Token"] == "abc")
    }

    @Test
    fun aPickedEpisodeLeavesAtItsEndAndStaysInHistory() {
        seedHistory("201", "201-1", 0L)
        val controller = start("201", "201-1")
        waitFor("the first episode") { mediaRequestedFor("201-1") }
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_CENTER)
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_DOWN)
        waitFor("the episode panel") { DesktopScreen.shows("第2集") }
        DesktopScreen.tap("第2集")
        // Nothing is pressed here: the second episode plays to its end and the activity finishes
        // on its own.
        waitFor("the end of the second episode") { controller.get().isFinishing }
        // Runs the remaining lifecycle so that everything the activity does on pause, stop and
        // destroy is done before history is read.
        controller.pause().stop().destroy()
        // single requires exactly one entry for "201", so the picked episode must replace the
        // seeded "201-1" rather than sit beside it.
        assertEquals("201-2", history.getHistory().single { it.vodId == "201" }.episodeId)
    }

    @Test
    fun leavingKeepsTheEpisodeAndPositionInHistory() {
        seedHistory("101", "101-1", 0L)
        val controller = start("101", "101-1")
        waitFor("the duration") { (controller.get().player?.duration ?: 0L) > 0L }
        DesktopScreen.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Back is pressed right after the seek, so the recorded position comes from the seek and
        // not from a long stretch of playback.
        DesktopScreen.press(KeyEvent.KEYCODE_BACK)
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        val entry = history.getHistory().single { it.vodId == "101" }
        assertEquals("101-1", entry.episodeId)
        // A position above zero shows that the seek position was kept, since the entry was seeded
        // at 0.
        assertTrue(entry.positionMs > 0L)
    }

    @Test
    fun aFailingSourceIsRetriedThenToastsAndLeaves() {
        // Every media request now fails.
        proxy.failMedia = true
        val activity = start("101", "101-1").get()
        // The limit is 90 s instead of 15 s because the retries all have to run before the 播放失败
        // toast shows.
        waitFor("the toast", 90_000) { DesktopScreen.shows("播放失败") }
        // Six or more logged requests means the source was requested again after failing.
        assertTrue(proxy.media().size >= 6)
        assertTrue(activity.isFinishing)
    }
}
