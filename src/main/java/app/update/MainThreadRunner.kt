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
    cacheKey: String
  ) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      block(cacheKey)
    } else {
      Handler(Looper.getMainLooper()).post { block(cacheKey) }
    }
  }
}
