/*
 * Launches a desktop app from a click, reading the three State values at click time rather than at
 * construction, so the latest values are used each time.
 */
package app.player2

import androidx.compose.runtime.State
import com.cylalix.me.data.model.DesktopApp
import com.cylalix.me.ui.activity.MainActivity

class DesktopAppClickHandler(
    private val activity: MainActivity,
    private val nameState: State<String?>,
    private val colorState: State<Long>,
    private val indexState: State<Int?>,
    private val kind: Int,
) : Function1<DesktopApp, Unit> {

    override fun invoke(app: DesktopApp) {
        // A null name becomes an empty string, while a null index is passed on unchanged.
        val name = nameState.value.orEmpty()
        val uid = colorState.value
        val index = indexState.value
        activity.launchDesktopApp(app, name, uid, index)
    }
}
