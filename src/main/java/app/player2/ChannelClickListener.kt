/*
 * Handles taps in the player's channel panel; the constructor used decides whether a tap plays a
 * channel or switches the shown category. A channel tap checks VIP access against the activity's
 * userType, updates the activity's panel indices and starts playback. A category tap rebuilds that
 * category's channel list and refreshes the panels. Both paths work only by reading and writing
 * state on the PlayerActivity.
 */
package app.player2

import android.view.View
import app.ui.dialog.DialogHelper
import app.ui.dialog.ToastType
import com.cylalix.me.data.model.Category
import com.cylalix.me.data.model.Channel
import com.cylalix.me.ui.activity.PlayerActivity

/**
 * kind is 0 when data is a Channel and 1 when it is a Category; onClick casts data by kind, so
 * only the two public constructors pair them correctly.
 */
class ChannelClickListener private constructor(
    private val kind: Int,
    private val activity: PlayerActivity,
    private val position: Int,
    private val data: Any?,
) : View.OnClickListener {

    constructor(
        activity: PlayerActivity,
        position: Int,
        category: Category
    ) : this(1, activity, position, category)

    constructor(
        channel: Channel,
        activity: PlayerActivity,
        position: Int
    ) : this(0, activity, position, channel)

    override fun onClick(view: View) {
        if (kind == 0) {
            val channel = data as Channel
            with(activity) {
                if (channel.isVip && userType != "vip") {
                    DialogHelper.showToast(
                        rootLayout,
                        activity,
                        "\u8BE5\u9891\u9053\u9700\u8981VIP\u4F1A\u5458",
                        durationMs = 2000L,
                        type = ToastType.WARNING
                    )
                    scheduleChannelPanelHide()
                    return
                }
                channelInCategoryIndex = position
                panelMode = 1
                // This is the index in the full channels list, not in the category list; indexOf
                // gives -1 if the channel is absent.
                currentChannelIndex = channels.indexOf(channel)
                playChannel(channel)
                hideChannelPanel()
            }
            return
        }

        val category = data as Category
        with(activity) {
            // Tapping the category that is already selected skips the reload, but the panel hide
            // below is still rescheduled.
            if (categoryIndex != position) {
                categoryIndex = position
                val channelsByCategory = channels.filter { it.categoryIdSet.contains(category.id) }
                channelInCategoryIndex = findCurrentChannelIndex(channelsByCategory)
                // getOrNull gives null when findCurrentChannelIndex returns an out-of-range value
                // such as -1; then no programs load, but the panels still refresh.
                val channel = channelsByCategory.getOrNull(channelInCategoryIndex)
                panelMode = 0
                channel?.let { loadPrograms(it.id) }
                refreshProgramsIfStale()
                refreshPanels()
            }
            scheduleChannelPanelHide()
        }
    }
}
