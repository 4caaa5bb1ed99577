package com.cylalix.me.desktop

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.KeyEvent
import com.cylalix.me.desktop.DesktopScreen.shows
import com.cylalix.me.desktop.DesktopScreen.focus
import com.cylalix.me.desktop.DesktopScreen.press
import com.cylalix.me.desktop.DesktopScreen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocalShortcutsTest {
    private val notes = "com.example.notes"
    private val prefs get() = DesktopScreen.context.getSharedPreferences("home_desktop_local_apps", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        DesktopScreen.seedActivation("HOME-1001", 1)
        DesktopScreen.skipServerUpdate()
        DesktopScreen.setOnline(true)
        installLauncherApp(notes, "记事本")
    }

    private fun installLauncherApp(pkg: String, label: String) {
        val pm = shadowOf(DesktopScreen.context.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val activity = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun startOnTheDesktop() {
        DesktopScreen.start()
        waitFor("the home desktop") { shows("文件管理") && shows("添加应用") }
    }

    @After
    fun tearDown() = DesktopScreen.finish()

    private fun addTheNotesShortcut() {
        focus("添加应用")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the picker") { shows("选择应用") && shows("记事本") }
        focus("记事本")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the shortcut tile") { !shows("选择应用") && shows("记事本") }
    }

    @Test
    fun aShortcutAddedFromThePickerAndRemovedInEditModeIsStored() {
        startOnTheDesktop()
        addTheNotesShortcut()
        assertTrue(prefs.getString("local_apps", null)!!.contains(notes))
        // a long press on the new tile enters edit mode
        focus("记事本")
        press(KeyEvent.KEYCODE_DPAD_CENTER, longPress = true)
        waitFor("edit mode") { shows("×") }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the tile gone") { !shows("记事本") }
        assertEquals("[]", prefs.getString("local_apps", null))
    }

    @Test
    fun menuOpensTheDrawerWhichLaunchesTheChosenApp() {
        startOnTheDesktop()
        focus("电视直播")
        press(KeyEvent.KEYCODE_MENU)
        waitFor("the drawer") { shows("所有应用") && shows("记事本") }
        focus("记事本")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        val launch = shadowOf(DesktopScreen.context as android.app.Application).nextStartedActivity
        assertEquals(notes, launch?.component?.packageName ?: launch?.`package`)
        waitFor("the drawer closed") { !shows("所有应用") }
    }

    @Test
    fun aShortcutWhoseAppIsGoneWarnsThatItIsNotInstalled() {
        startOnTheDesktop()
        addTheNotesShortcut()
        shadowOf(DesktopScreen.context.packageManager).deletePackage(notes)
        focus("记事本")
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the warning") { shows("应用未安装: 记事本") }
    }
}
