/*
 * Starts MainActivity under Robolectric on a 960×540 dp landscape screen and checks where a stored
 * activation leads: the activation screen, a desktop of the code's type, or straight into
 * PlayerActivity. Screens are read as text through AppStart.screenTexts, keys go through
 * AppStart.press, and settle runs the main looper while background work proceeds. setUp touches
 * TestServer.server, clears any session and gives the active network the internet capability.
 * Tests that need an activation store it with seed before start.
 */
package com.cylalix.me.start

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.desktop.remote.ActivationRepository
import com.cylalix.me.TestServer
import com.cylalix.me.data.repository.TvRepository
import com.cylalix.me.receiver.BootCompletedReceiver
import com.cylalix.me.run.AppStart.Companion.press
import com.cylalix.me.run.AppStart.Companion.screenTexts
import com.cylalix.me.run.AppStart.Companion.settle
import com.cylalix.me.ui.activity.MainActivity
import com.cylalix.me.ui.activity.PlayerActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class StartTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * JUnit makes a new instance for each test, so the repository is created afresh each time.
     */
    private val auth = ActivationRepository(context)

    @Before
    fun setUp() = runBlocking {
        // Touching TestServer.server first, as AppStart does, runs its initialisation before any
        // activity starts.
        TestServer.server
        // clearSession is called inside runBlocking, which is why setUp is written as runBlocking.
        auth.clearSession()
        // online, as the desktops require
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are attached to whatever activeNetwork currently is.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Moves focus to the focusable element labelled [text], as D-pad moves do (no layout in these tests). */
    private fun focus(activity: MainActivity, text: String) {
        // Depth-first search for the first view that is a Compose root.
        fun find(view: View): ViewRootForTest? = view as? ViewRootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // A match is the first node, depth-first, that has a RequestFocus action and a direct
        // child whose Text includes exactly [text]; the label sits on the child, not on the node
        // itself.
        fun node(n: SemanticsNode): SemanticsNode? =
            if (n.config.getOrNull(SemanticsActions.RequestFocus) != null &&
                n.children.any { c -> c.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }) n
            else n.children.firstNotNullOfOrNull { node(it) }
        // Throws if there is no Compose root or no matching node, which fails the test at this
        // point.
        node(find(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)!!
            .config[SemanticsActions.RequestFocus].action!!.invoke()
        // Gives the focus change 100 ms to apply before the next key press.
        settle(100)
    }

    /**
     * expireTime is epoch milliseconds; the level is always "vip", and codeType chooses which
     * screen follows.
     */
    private fun seed(code: String, expireTime: Long, codeType: Int) = runBlocking {
        auth.saveCoreAuth(code, expireTime, "vip", codeType)
    }

    /**
     * The extra 2 s after setup lets the first screen load before it is read.
     */
    private fun start(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { settle(2000) }

    /**
     * One day in ms: 24 × 60 × 60 × 1 000 = 86 400 000.
     */
    private val day = 86_400_000L

    @Test
    fun aFreshInstallShowsTheActivationScreenWithTheDeviceId() {
        val texts = screenTexts(start())
        // The assertion message lists every text found, so a failure shows what was actually on
        // screen.
        assertTrue(texts.toString(), "请输入激活码" in texts)
        // The expected ID line is built from TvRepository's obtainDeviceId.
        assertTrue(texts.toString(), "ID: ${TvRepository(context).obtainDeviceId()}" in texts)
    }

    @Test
    fun aRefusedCodeShowsTheServersMessage() {
        val activity = start()
        // focus starts on 1: type it, then confirm
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // Focus moves to 确认 through the semantics tree rather than by D-pad.
        focus(activity, "确认")
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // Gives the server's refusal 1.5 s to arrive and show.
        settle(1500)
        val texts = screenTexts(activity)
        assertTrue(texts.toString(), "激活码无效或已过期" in texts)
    }

    @Test
    fun aStoredActivationShowsTheDesktopOfItsType() {
        // Expires one day from now with code type 2.
        seed("HOTEL-2001", System.currentTimeMillis() + day, 2)
        // Settles another 2 s on top of start's own 2 s before reading the screen.
        val texts = screenTexts(start().also { settle(2000) })
        assertTrue(texts.toString(), "示例大酒店" in texts)
        assertFalse(texts.toString(), "请输入激活码" in texts)
    }

    @Test
    fun codeType0OpensTheLivePlayerAndFinishes() {
        seed("HOME-1001", System.currentTimeMillis() + day, 0)
        val activity = start()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, next.component?.className)
        // channel_id must be 1; -1 would mean the extra is missing.
        assertEquals(1, next.getIntExtra("channel_id", -1))
        // The default is true, so a missing extra fails just as a true value does.
        assertFalse(next.getBooleanExtra("from_desktop", true))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anExpiredActivationShowsTheActivationScreenAndIsReset() = runBlocking {
        // The expiry is 60 s in the past.
        seed("HOME-1001", System.currentTimeMillis() - 60_000L, 1)
        assertTrue("请输入激活码" in screenTexts(start()))
        // The stored activation must be cleared as well as no longer being shown.
        assertFalse(auth.isActivatedFlow.first())
    }

    @Test
    fun aLogoutCodeReturnsToTheActivationScreen() = runBlocking {
        // The expiry is a day ahead, so the return to the activation screen does not come from
        // expiry; the extra settle below gives the check time to finish.
        seed("REVOKED-9001", System.currentTimeMillis() + day, 1)
        val texts = screenTexts(start().also { settle(2000) })
        assertTrue(texts.toString(), "请输入激活码" in texts)
        assertFalse(auth.isActivatedFlow.first())
    }

    @Test
    fun exitConfirmFinishesTheApp() {
        val activity = start()
        // Back on the first screen opens the exit confirmation.
        press(activity, KeyEvent.KEYCODE_BACK)
        settle(200)
        assertTrue(screenTexts(activity).toString(), "确定要退出应用吗？" in screenTexts(activity))
        // focus starts on 取消; right moves to 退出
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        settle(200)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bootCompletedStartsTheLauncherActivityAndNothingElseDoes() {
        // Resolves the app's MAIN/LAUNCHER activity, which must be MainActivity.
        val launcher = context.packageManager.resolveActivity(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName), 0)
        assertEquals(MainActivity::class.java.name, launcher?.activityInfo?.name)
        BootCompletedReceiver().onReceive(context, Intent(Intent.ACTION_SCREEN_ON))
        // A screen-on broadcast must start nothing.
        assertNull(shadowOf(context).nextStartedActivity)
        BootCompletedReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Only BOOT_COMPLETED starts the launcher activity.
        assertEquals(MainActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)
    }
}
