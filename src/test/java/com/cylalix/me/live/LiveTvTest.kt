package com.cylalix.me.live

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import app.desktop.remote.ActivationRepository
import app.desktop.remote.dataStore
import com.cylalix.me.TestServer
import com.cylalix.me.data.repository.TvRepository
import com.cylalix.me.live.LiveScreen.clickable
import com.cylalix.me.live.LiveScreen.context
import com.cylalix.me.live.LiveScreen.idle
import com.cylalix.me.live.LiveScreen.seedActivation
import com.cylalix.me.live.LiveScreen.start
import com.cylalix.me.live.LiveScreen.texts
import com.cylalix.me.live.LiveScreen.waitFor
import com.cylalix.me.player.RecordingProxy
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveTvTest {

    private fun PlayerActivity.press(keyCode: Int) {
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    private fun PlayerActivity.onScreen() = texts(rootLayout).joinToString(" | ")

    @Test
    fun theStartChannelsResolvedLineIsRequestedWithItsHeaders() {
        seedActivation("guest")
        val activity = start(1, "guest").get()
        waitFor("channel 1 playing", activity) { activity.playbackReady }
        val line = activity.playInfoCache.getValue(activity.currentStreamUrl!!)
        assertTrue(activity.currentStreamUrl!!.endsWith("/live/1/line1/hls"))
        assertTrue(line.url.endsWith("/live/play/1/hls/index.m3u8"))
        assertEquals("ch-1", line.headers["X-Line-Key"])
        assertEquals(0.8f, activity.exoPlayer!!.volume)
        // The stand-in serves a line's stream only when its play headers come with the request.
        assertTrue(TestServer.server.servedStreams().contains("/live/play/1/hls/index.m3u8"))
        assertTrue(activity.onScreen().contains("1  新闻综合"))
    }

    @Test
    fun aFailingFirstLineFallsToTheNextThroughTheDecryptRoundTrip() {
        seedActivation("guest")
        val activity = start(2, "guest").get()
        waitFor("channel 2 playing", activity) { activity.playbackReady }
        assertEquals(1, activity.streamIndex)
        assertTrue(activity.currentStreamUrl!!.endsWith("/live/2/line2/enc"))
        // decrypt = "1": the m3u text went back to the line's URL, which answered the stream to play.
        assertTrue(activity.playInfoCache.getValue(activity.currentStreamUrl!!).url.endsWith("/live/play/2/hls/index.m3u8"))
        assertEquals(View.GONE, activity.errorView.visibility)
    }

    @Test
    fun aLineThatDoesNotPlayWithin10sGivesWayToTheNext() = RecordingProxy().use { proxy ->
        seedActivation("guest")
        proxy.stallPath = "/live/play/1/hls/"
        val activity = start(1, "guest").get()
        waitFor("line 1 requested", activity) { proxy.seen.any { "/live/play/1/hls/" in it.url } }
        idle(9_000)
        assertEquals(0, activity.streamIndex)
        // The stream never answers (OkHttp would give up only after 10 s of real time): the watchdog moves on.
        idle(1_000)
        waitFor("line 2 playing", activity) { activity.playbackReady && activity.currentStreamUrl!!.endsWith("/live/1/line2/mp4") }
    }

    @Test
    fun aStreamThatEndsAfterPlayingIsRetriedOnTheSameLine() = RecordingProxy().use { proxy ->
        seedActivation("guest")
        val activity = start(1, "guest").get()
        waitFor("channel 1 playing", activity) { activity.playbackReady }
        val loads = { proxy.seen.count { it.url.endsWith("/live/play/1/hls/index.m3u8") } }
        val before = loads()
        // The stand-in's stream is one 2 s segment: it ends, and 2 s later the same line loads again.
        waitFor("the line reloaded", activity, 15_000) { loads() > before }
        assertEquals(0, activity.streamIndex)
    }

    @Test
    fun aNumberEntrySwitchesChannelAfterTheWaitAndSavesIt() {
        seedActivation("guest")
        val activity = start(1, "guest").get()
        waitFor("channel 1 playing", activity) { activity.playbackReady }
        activity.press(KeyEvent.KEYCODE_4)
        idle(1000)
        assertEquals(1, activity.currentChannel!!.id)
        waitFor("channel 4 chosen", activity) { activity.currentChannel?.id == 4 }
        waitFor("channel 4 saved", activity) {
            runBlocking { context.dataStore.data.first()[ActivationRepository.lastChannelIdKey] } == "4"
        }
        // The kind of line that played on channel 1 (hls) goes first on channel 4, ahead of its RTSP line.
        waitFor("channel 4 playing", activity) { activity.playbackReady && activity.currentStreamUrl!!.endsWith("/live/4/line2/hls") }
    }

    @Test
    fun quickChannelUpsPlayOnlyTheLastTargetSkippingVipChannelsForAGuest() {
        seedActivation("guest")
        val activity = start(1, "guest").get()
        waitFor("channel 1 playing", activity) { activity.playbackReady }
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(activity.onScreen().contains("4  少儿动画"))
        waitFor("channel 4 chosen", activity) { activity.currentChannel?.id == 4 }
        // Channel 2 was only passed over, and VIP channel 3 skipped: neither line was ever loaded.
        assertTrue(activity.playInfoCache.keys.none { "/live/2/" in it || "/live/3/" in it })
    }

    @Test
    fun aVipChannelIsRefusedForAGuest() {
        seedActivation("guest")
        val activity = start(1, "guest").get()
        waitFor("channels loaded", activity) { activity.channels.isNotEmpty() }
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        clickable(activity.channelPanelView, "卫视")!!.performClick()
        clickable(activity.channelContainer, "电影频道")!!.performClick()
        idle(100)
        assertTrue(activity.onScreen().contains("该频道需要VIP会员"))
        assertEquals(1, activity.currentChannel!!.id)
        assertEquals(View.VISIBLE, activity.channelPanelView.visibility)
    }

    @Test
    fun theCurrentProgramsTitleIsShown() {
        seedActivation("guest")
        val activity = start(1, "guest").get()
        waitFor("the guide", activity) { TvRepository.programsByChannel[1] != null && activity.currentProgramText.text.isNotEmpty() }
        val now = System.currentTimeMillis()
        val current = TvRepository.programsByChannel.getValue(1).first { now >= it.startTime && now < it.endTime }
        waitFor("the current program", activity) { activity.currentProgramText.text.startsWith(current.title) }
        assertEquals(View.VISIBLE, activity.channelInfoView.visibility)
    }

    @Test
    fun logoutClearsTheActivationAndReturnsToTheActivationScreen() {
        seedActivation("vip")
        val activity = start(1, "vip").get()
        waitFor("channels loaded", activity) { activity.channels.isNotEmpty() }
        activity.press(KeyEvent.KEYCODE_MENU)
        assertEquals(View.VISIBLE, activity.userInfoView.visibility)
        clickable(activity.userInfoView, "退出登录")!!.performClick()
        clickable(activity.rootLayout, "取消")!!.parent.let { row ->
            (0 until (row as android.view.ViewGroup).childCount).map { row.getChildAt(it) }.first { "退出登录" in texts(it) }.performClick()
        }
        waitFor("MainActivity", activity) { activity.isFinishing }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertFalse(runBlocking { ActivationRepository(context).isActivatedFlow.first() })
    }

    @Test
    fun aLogoutCodeFromTheServerReturnsToTheActivationScreen() {
        seedActivation("vip", code = "REVOKED-9001")
        val activity = start(1, "vip").get()
        waitFor("MainActivity", activity) { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(runBlocking { ActivationRepository(context).isActivatedFlow.first() })
    }

    @Test
    fun backClosesThePanelThenAsksToExit() {
        seedActivation("guest")
        val activity = start(1, "guest", fromDesktop = true).get()
        waitFor("channels loaded", activity) { activity.channels.isNotEmpty() }
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, activity.channelPanelView.visibility)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, activity.channelPanelView.visibility)
        assertFalse(activity.onScreen().contains("确定要退出应用吗？"))
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.onScreen().contains("确定要退出应用吗？"))
        clickable(activity.rootLayout, "取消")!!.parent.let { row ->
            (0 until (row as android.view.ViewGroup).childCount).map { row.getChildAt(it) }.first { texts(it) == listOf("退出") }.performClick()
        }
        idle(100)
        assertTrue(activity.isFinishing)
    }
}
