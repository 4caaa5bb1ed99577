package app.update

import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import androidx.media3.common.u
import com.cylalix.me.ui.activity.MainActivity

object MainThreadRunner {
  val pendingJobs = mutableMapOf<String, Any>()

  fun runOnMain(
    activity: MainActivity,
    container: FrameLayout,
    block: (String) -> Unit,
    cacheKey: String
  ) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      block(cacheKey)
    } else {
      Handler(Looper.getMainLooper()).post(u(10, block, cacheKey))
    }
  }
}
