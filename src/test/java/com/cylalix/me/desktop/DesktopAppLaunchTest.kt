/*
 * Drives the main desktop through DesktopScreen and checks what its tiles start. The live, VOD and
 * short-video tiles start their activities. The file-manager tile downloads an APK and hands it to
 * the installer; Back cancels that download, and without the install permission the download waits
 * until the settings screen returns. setUp seeds an activation, skips the offered update and goes
 * online; tearDown finishes the activity and drains the main looper. Started activities are read
 * from the shadow application's queue.
 */
package com.cylalix.me.desktop

import android.content.Intent
import android.provider.Settings
import android.view.KeyEvent
import androidx.core.content.FileProvider
import app.update.ApkDownloader
import com.cylalix.me.TestServer
import com.cylalix.me.desktop.DesktopScreen.focus
import com.cylalix.me.desktop.DesktopScreen.press
import com.cylalix.me.desktop.DesktopScreen.shows
import com.cylalix.me.desktop.DesktopScreen.waitFor
import com.cylalix.me.ui.activity.PlayerActivity
import com.cylalix.me.ui.activity.ShortVideoComposeActivity
import com.cylalix.me.ui.activity.VodComposeActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DesktopAppLaunchTest {
    /**
     * A getter, so each use reads the shadow of the current application.
     */
    private val app get() = shadowOf(DesktopScreen.context as android.app.Application)

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        DesktopScreen.skipServerUpdate()
        DesktopScreen.setOnline(true)
        // Both outlive a test in this JVM: the shadow's install permission, and FileProvider's roots
        // (which would point into an earlier test's data directory).
        shadowOf(DesktopScreen.context.packageManager).setCanRequestPackageInstalls(false)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun startOnTheTiles() {
        DesktopScreen.start()
        // The file-manager text shows once the tiles are composed.
        waitFor("the home desktop") { shows("文件管理") }
    }

    /** The next activity started, skipping none. */
    private fun next(): Intent? = app.nextStartedActivity

    @After
    fun tearDown() = DesktopScreen.finish()

    @Test
    fun eachTileTypeStartsItsScreen() {
        startOnTheTiles()
        focus("电视直播")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The live intent carries values from the seeded activation: channel 1, user type "vip",
        // and an expiry one day ahead.
        val live = next()!!
        assertEquals(PlayerActivity::class.java.name, live.component?.className)
        assertEquals(1, live.getIntExtra("channel_id", -1))
        assertEquals("vip", live.getStringExtra("user_type"))
        assertTrue(live.getLongExtra("expire_time", 0L) > System.currentTimeMillis())
        assertTrue(live.getBooleanExtra("from_desktop", false))
        // next() has already taken the live intent, so the next one in the queue belongs to the
        // VOD tile.
        focus("影视点播")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(VodComposeActivity::class.java.name, next()?.component?.className)
        focus("短视频")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(ShortVideoComposeActivity::class.java.name, next()?.component?.className)
    }

    private fun openTheFileManagerTile(settle: Boolean = true) {
        focus("文件管理")
        // With settle false, no 100 ms idle follows the key, so a test can act before the download
        // moves on.
        press(KeyEvent.KEYCODE_DPAD_CENTER, settle)
    }

    @Test
    fun anAppNotInstalledIsDownloadedAndHandedToTheInstaller() {
        // With the permission granted, the tile goes straight to the download.
        shadowOf(DesktopScreen.context.packageManager).setCanRequestPackageInstalls(true)
        startOnTheTiles()
        openTheFileManagerTile()
        // peekNextStartedActivity waits without taking the intent, so next() below still returns
        // it.
        waitFor("the install intent") { app.peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = next()!!
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent points at a content URI of the app's FileProvider authority.
        assertEquals("com.cylalix.me.fileProvider", install.data?.authority)
        // single fails if no file, or more than one, in cacheDir/apk starts with the package name
        // followed by "_".
        val apk = File(DesktopScreen.context.cacheDir, "apk").listFiles()!!.single { it.name.startsWith("com.example.stub.filemanager_") }
        val served = OkHttpClient().newCall(Request.Builder().url(TestServer.server.baseUrl() + "files/filemanager.apk").build())
            .execute().body!!.bytes()
        // The saved APK must match, byte for byte, what the server serves at the same path.
        assertArrayEquals(served, apk.readBytes())
    }

    @Test
    fun backCancelsTheDownload() {
        shadowOf(DesktopScreen.context.packageManager).setCanRequestPackageInstalls(true)
        startOnTheTiles()
        // The download waits for the main thread to show its status; Back comes as soon as the dialog is laid out.
        openTheFileManagerTile(settle = false)
        // Runs the looper only until the focused view has a width, so Back reaches the dialog
        // before the download ends.
        DesktopScreen.layOutFocus()
        press(KeyEvent.KEYCODE_BACK)
        waitFor("the cancel toast") { shows("下载已取消") }
        // Idle, real sleep, idle: background threads finish and their posts to the main thread run
        // before the checks.
        DesktopScreen.idle(1_000)
        Thread.sleep(500)
        DesktopScreen.idle(1_000)
        assertFalse(shows("取消下载"))
        // An empty pendingJobs shows the cancelled job was removed, and no install intent follows.
        assertTrue(ApkDownloader.pendingJobs.isEmpty())
        assertNull(next())
    }

    @Test
    fun withoutTheInstallPermissionTheSettingsOpenAndTheDownloadStartsOnReturn() {
        // The controller is kept for the pause and resume below. setUp has left the install
        // permission off.
        val controller = DesktopScreen.start()
        waitFor("the home desktop") { shows("文件管理") }
        openTheFileManagerTile()
        waitFor("the permission dialog") { shows("需要安装权限") }
        // Right, then centre, presses the dialog's second button, which opens the unknown-sources
        // settings.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next()?.action)
        shadowOf(DesktopScreen.context.packageManager).setCanRequestPackageInstalls(true)
        // Pause and resume stand for coming back from the settings: with the permission now on,
        // the download starts.
        controller.pause().resume()
        waitFor("the install intent") { app.peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
    }
}
