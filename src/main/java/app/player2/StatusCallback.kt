package app.player2

import android.widget.TextView
import app.ui.common.ProgressHolder

/**
 * 播放状态回调实现(单方法接口,按 kind 分工):
 *  kind 0: 把收到的 Int 交给 target.setProgress
 *  其他:   把收到的 String 写入 target.statusText
 */
class StatusCallback(
    private val kind: Int,
    private val target: ProgressHolder,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if (kind == 0) {
            // Kind 0 must receive an Int, and other kinds a String with a TextView as statusText.
            // Otherwise the cast throws ClassCastException.
            val position = p1 as Int
            target.setProgress(position)
            return
        }

        val status = p1 as String
        (target.statusText as TextView).text = status
    }
}
