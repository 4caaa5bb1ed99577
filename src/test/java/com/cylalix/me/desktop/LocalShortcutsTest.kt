package com.cylalix.me.desktop

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.KeyEvent
import com.cylalix.me.desktop.DesktopScreen.shows
import com.cylalix.me.desktop.DesktopScreen.press
import com.cylalix.me.desktop.DesktopScreen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Ignore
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
        repeat(4) { press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the picker") { shows("选择应用") && shows("记事本") }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the shortcut tile") { !shows("选择应用") && shows("记事本") }
    }

    @Test
    @Ignore("moves the D-pad focus, which keys sent to the decor view don't do under Robolectric yet")
    fun aShortcutAddedFromThePickerAndRemovedInEditModeIsStored() {
        startOnTheDesktop()
        addTheNotesShortcut()
        assertTrue(prefs.getString("local_apps", null)!!.contains(notes))
        // focus is back on the add card, now after the new tile; a long press on the tile enters edit mode
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        press(KeyEvent.KEYCODE_DPAD_CENTER, longPress = true)
        waitFor("edit mode") { shows("×") }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the tile gone") { !shows("记事本") }
        assertEquals("[]", prefs.getString("local_apps", null))
    }

    @Test
    @Ignore("moves the D-pad focus, which keys sent to the decor view don't do under Robolectric yet")
    fun menuOpensTheDrawerWhichLaunchesTheChosenApp() {
        startOnTheDesktop()
        press(KeyEvent.KEYCODE_MENU)
        waitFor("the drawer") { shows("所有应用") && shows("记事本") }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        val launch = shadowOf(DesktopScreen.context as android.app.Application).nextStartedActivity
        assertEquals(notes, launch?.component?.packageName ?: launch?.`package`)
        waitFor("the drawer closed") { !shows("所有应用") }
    }

    @Test
    @Ignore("moves the D-pad focus, which keys sent to the decor view don't do under Robolectric yet")
    fun aShortcutWhoseAppIsGoneWarnsThatItIsNotInstalled() {
        startOnTheDesktop()
        addTheNotesShortcut()
        shadowOf(DesktopScreen.context.packageManager).deletePackage(notes)
        press(KeyEvent.KEYCODE_DPAD_LEFT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("the warning") { shows("应用未安装: 记事本") }
    }
}
