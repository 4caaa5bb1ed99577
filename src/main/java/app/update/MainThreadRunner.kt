/*
 * Runs a string callback on the Android main thread, directly when already on it and otherwise by
 * posting it to a Handler on the main Looper, so it runs later.
 */
package app.update

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.cylalix.me.ui.activity.MainActivity
import kotlinx.coroutines.Job

object MainThreadRunner {
  val pendingJobs = mutableMapOf<String, Job>()

  fun runOnMain(
    activity: MainActivity,
    container: FrameLayout,
    block: (String) -> Unit,
    message: String
  ) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      block(message)
    } else {
      Handler(Looper.getMainLooper()).post { block(message) }
    }
  }
}
