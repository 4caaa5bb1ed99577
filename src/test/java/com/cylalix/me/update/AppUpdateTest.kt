/*
 * Checks the update prompt on the home desktop. Each test sets the installed version through
 * Robolectric's package-manager shadow, starts the desktop and waits past the delayed update
 * check. It then looks for the "发现新版本" dialog, the "skipped_version" value in "update_prefs", the
 * install intent or the downloaded APK. Screens and keys go through DesktopScreen, which also
 * finishes the activity after each test.
 */
package com.cylalix.me.update

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import app.player.TaskDispatcher
import com.cylalix.me.TestServer
import com.cylalix.me.data.remote.ApiClient
import com.cylalix.me.desktop.DesktopScreen
import com.cylalix.me.desktop.DesktopScreen.press
import com.cylalix.me.desktop.DesktopScreen.shows
import com.cylalix.me.desktop.DesktopScreen.waitFor
import com.cylalix.me.ui.activity.MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val context get() = DesktopScreen.context
    /**
     * Read afresh on each access from the "update_prefs" file.
     */
    private val prefs get() = context.getSharedPreferences("update_prefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        DesktopScreen.setOnline(true)
    }

    /**
     * Edits the app's own package info in place, so the update check sees this version code and
     * name.
     */
    private fun installedVersion(code: Int, name: String) {
        val info = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
        info.versionName = name
        info.longVersionCode = code.toLong()
    }

    /** The desktop shows, then the check runs 3 s later. */
    private fun startAndPassTheCheck(): MainActivity {
        val activity = DesktopScreen.start().get()
        waitFor("the home desktop") { shows("文件管理") }
        // 3.5 s of looper time covers the 3 s delay before the check.
        DesktopScreen.idle(3_500)
        // Real sleep lets the check's background work finish, and the idle after it delivers the
        // result to the main looper.
        Thread.sleep(500)
        DesktopScreen.idle(500)
        return activity
    }

    @After
    fun tearDown() = DesktopScreen.finish()

    @Test
    fun noDialogWhenTheServerHasNoNewerBuild() {
        // Version code 200 with its own name: the server has nothing newer.
        installedVersion(200, "2.0.0-current")
        startAndPassTheCheck()
        assertFalse(shows("发现新版本"))
    }

    @Test
    fun noDialogForTheSameVersionName() {
        // The version code is lower but the name equals the offered "2.0.0", and no dialog shows.
        installedVersion(100, "2.0.0")
        startAndPassTheCheck()
        assertFalse(shows("发现新版本"))
    }

    @Test
    fun noDialogForTheVersionTheUserSkipped() {
        installedVersion(100, "1.0.0")
        // commit writes the skip synchronously, before the activity starts.
        prefs.edit().putString("skipped_version", "2.0.0").commit()
        startAndPassTheCheck()
        assertFalse(shows("发现新版本"))
    }

    @Test
    fun laterStoresTheSkippedVersion() {
        installedVersion(100, "1.0.0")
        startAndPassTheCheck()
        waitFor("the update dialog") { shows("发现新版本 v2.0.0") && shows("新增短视频频道") && shows("稍后更新") }
        // Left moves focus from the default button to 稍后更新, which centre then activates.
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(shows("发现新版本"))
        assertEquals("2.0.0", prefs.getString("skipped_version", null))
    }

    @Test
    fun nowDownloadsTheBuildAndFiresTheInstallIntent() {
        installedVersion(100, "1.0.0")
        // Allows the app to request package installs, so the download leads to an install intent.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        startAndPassTheCheck()
        waitFor("the update dialog") { shows("立即更新") }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        val app = shadowOf(context as android.app.Application)
        // peek leaves the intent in place; the next line consumes it.
        waitFor("the install intent") { app.peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = app.nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The cached file name carries the offered version code, 200.
        val apk = File(context.cacheDir, "apk/update_200.apk")
        // Fetches the same file straight from the server so the downloaded bytes can be compared
        // with it.
        val served = OkHttpClient().newCall(Request.Builder().url(TestServer.server.baseUrl() + "files/update-2.0.0.apk").build())
            .execute().body!!.bytes()
        assertArrayEquals(served, apk.readBytes())
    }

    @Test
    fun aForcedUpdateHasNoLaterAndIgnoresBack() {
        installedVersion(100, "1.0.0")
        // With 2.0.0 skipped, the normal check shows nothing, and the forced offer is then
        // dispatched by hand.
        prefs.edit().putString("skipped_version", "2.0.0").commit()
        val activity = startAndPassTheCheck()
        assertFalse(shows("发现新版本"))
        val offered = runBlocking { ApiClient.apiService.checkUpdate(100) }.data!!
        // Fetches the offer for version 100 directly, sets forceUpdate on a copy and hands it to
        // the activity's update checker through TaskDispatcher.
        TaskDispatcher(1, activity.updateChecker!!, offered.copy(forceUpdate = true)).execute()
        waitFor("the forced dialog") { shows("此版本为强制更新") }
        assertFalse(shows("稍后更新"))
        press(KeyEvent.KEYCODE_BACK)
        // Back leaves the forced dialog open.
        assertTrue(shows("发现新版本 v2.0.0"))
    }
}
