package com.cylalix.me.desktop

import android.content.Context
import android.view.KeyEvent
import app.update.DesktopMediaCache
import com.cylalix.me.TestServer
import com.cylalix.me.desktop.DesktopScreen.press
import com.cylalix.me.desktop.DesktopScreen.shows
import com.cylalix.me.desktop.DesktopScreen.waitFor
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeDesktopTest {
    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        DesktopScreen.skipServerUpdate()
        DesktopScreen.setOnline(true)
    }

    @After
    fun tearDown() = DesktopScreen.finish()

    @Test
    fun homeDesktopShowsTheConfigsTilesAndCachesItsMedia() {
        DesktopScreen.start()
        waitFor("the home desktop") { shows("欢迎回家") && shows("文件管理") }
        for (name in listOf("电视直播", "影视点播", "短视频", "添加应用")) waitFor(name) { shows(name) }
        val wallpaper = TestServer.server.baseUrl() + "files/wallpaper_home.png"
        waitFor("the wallpaper in the media cache") { DesktopMediaCache.cachedFile(DesktopScreen.context, wallpaper) != null }
    }

    @Test
    fun theExitComboOpensTheExitDialogAndAWrongOneDoesNot() {
        DesktopScreen.start()
        waitFor("the home desktop") { shows("电视直播") }
        for (k in listOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT)) press(k)
        assertFalse(shows("确定要退出应用吗？"))
        for (k in listOf(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)) press(k)
        waitFor("the exit dialog") { shows("确定要退出应用吗？") }
    }
}
