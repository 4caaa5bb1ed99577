/*
 * Scrolls the category or channel list so that the child at index sits one third of the view
 * height from the top. This happens only if this request's token still matches the activity's
 * current scroll id.
 */
package app.player2

import android.widget.ScrollView
import com.cylalix.me.ui.activity.PlayerActivity

/** PlayerActivity 列表滚动 Runnable：令牌未变时把指定项滚到距视图顶部三分之一高度处。 */
@Suppress("unused", "kotlin:S6517")
internal class ScrollToItemRunnable(
    private val scrollToken: Long,
    private val activity: PlayerActivity,
    private val index: Int,
    private val scrollView: ScrollView,
    private val mode: Int // 0=分类列表，其他=频道列表
) : Runnable {
    override fun run() {
        if (mode == 0) {
            // A stale request is dropped once a newer one has changed the id.
            if (scrollToken == activity.categoryScrollId) {
                val child = activity.categoryContainer.getChildAt(index)
                if (child != null) {
                    // For example, view height 900 and child top 500 scroll to 200; a child top of
                    // 100 gives -200, which is clamped to 0.
                    val top = child.top - scrollView.height / 3
                    scrollView.smoothScrollTo(0, if (top < 0) 0 else top)
                }
            }
        } else if (scrollToken == activity.channelScrollId) {
            val child = activity.channelContainer.getChildAt(index)
            if (child != null) {
                val top = child.top - scrollView.height / 3
                scrollView.smoothScrollTo(0, if (top < 0) 0 else top)
            }
        }
    }
}
