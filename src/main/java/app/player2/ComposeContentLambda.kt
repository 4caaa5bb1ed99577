/*
 * Supplies the short-video screen's composable content; kind 0 wraps ShortVideoRoot in TvTheme,
 * and every other kind renders the same ShortVideoRoot without that theme wrapper.
 */
package app.player2

import androidx.compose.runtime.Composable
import app.compose.thunks.ThemeValues.TvTheme
import com.cylalix.me.ui.activity.ShortVideoComposeActivity

class ComposeContentLambda(private val activity: ShortVideoComposeActivity, private val kind: Int) {

    @Composable
    operator fun invoke() {
        when (kind) {
            0 -> TvTheme {
                ShortVideoRoot(
                    rootLayout = activity.rootLayout,
                    activity = null
                )
            }
            else -> ShortVideoRoot(
                rootLayout = activity.rootLayout,
                activity = null
            )
        }
    }
}
