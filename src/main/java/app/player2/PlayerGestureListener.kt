/*
 * Maps gestures on the player screen to PlayerActivity actions. While the channel panel or the
 * user-info view is visible, a tap outside it closes it and flings do nothing. With neither
 * visible, vertical flings change channel and horizontal flings open a view. Long press toggles
 * user info unless the channel panel is showing.
 */
package app.player2

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.cylalix.me.ui.activity.PlayerActivity
import kotlin.math.abs

class PlayerGestureListener(private val activity: PlayerActivity) : GestureDetector.SimpleOnGestureListener() {

    /**
     * These are raw pixels and pixels per second, not dp, so how far a fling must travel depends
     * on screen density.
     */
    private val minVelocity = 80
    private val minDistance = 80

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (activity.channelPanelView.visibility == View.VISIBLE) {
            if (!PlayerActivity.isPointInsideLayout(activity, activity.channelPanelView, e.x, e.y)) {
                activity.hideChannelPanel()
            } else {
                // A tap inside the panel only restarts its auto-hide timer.
                activity.scheduleChannelPanelHide()
            }
        } else if (activity.userInfoView.visibility == View.VISIBLE) {
            if (!PlayerActivity.isPointInsideLayout(activity, activity.userInfoView, e.x, e.y)) {
                activity.hideUserInfo()
            }
        }
        // Every confirmed tap is consumed, even when nothing changes.
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        if (activity.channelPanelView.visibility == View.VISIBLE) return

        if (activity.userInfoView.visibility == View.VISIBLE) {
            activity.hideUserInfo()
        } else {
            activity.showUserInfo()
        }
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        // The down event can be missing, and then the fling is not consumed.
        if (e1 == null) return false

        val deltaX = e2.x - e1.x
        val deltaY = e2.y - e1.y

        if (activity.channelPanelView.visibility == View.VISIBLE) return false
        if (activity.userInfoView.visibility == View.VISIBLE) return false

        // For example, deltaX 30, deltaY -200 and velocityY -1500 pass all three checks, so the
        // upward fling calls nextChannel.
        if (abs(deltaY) > abs(deltaX) &&
            abs(deltaY) > minDistance &&
            abs(velocityY) > minVelocity
        ) {
            if (deltaY > 0) {
                activity.previousChannel()
            } else {
                activity.nextChannel()
            }
            return true
        }

        // A diagonal fling with equal deltas matches neither branch and is ignored.
        if (abs(deltaX) > abs(deltaY) &&
            abs(deltaX) > minDistance &&
            abs(velocityX) > minVelocity
        ) {
            // A rightward swipe opens the channel panel, and a leftward one shows user info.
            if (deltaX > 0) {
                activity.showChannelPanel()
            } else {
                activity.showUserInfo()
            }
            return true
        }

        return false
    }
}
