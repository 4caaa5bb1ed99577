/*
 * Acts as a lifecycle observer whose behaviour is fixed by the constructor used: the continuation
 * constructor sets kind 1 and keeps the continuation in target, and the initializer constructor
 * sets kind 0 and keeps the q_2 lifecycle there. onStart acts only for kind 1 and onResume only
 * for kind 0, while onCreate passes the owner to p_2.a for both kinds.
 */
package app.ui

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.emoji2.text.EmojiCompatInitializer
import androidx.lifecycle.f_2
import androidx.lifecycle.q_2
import androidx.lifecycle.v
import kotlinx.coroutines.CancellableContinuation

/**
 * Kind 0 schedules a delayed task once the lifecycle resumes and then stops observing;
 * kind 1 resumes a continuation when the lifecycle starts.
 */
class LifecycleHook : f_2 {
    val kind: Int
    val target: Any

    constructor(continuation: CancellableContinuation<Unit>) {
        kind = 1
        target = continuation
    }

    override fun onCreate(owner: v) {
        androidx.datastore.preferences.protobuf.p_2.a(owner)
    }

    /**
     * For kind 1, the stored continuation is resumed with Unit when the owner reaches started.
     */
    override fun onStart(owner: v) {
        when (kind) {
            0 -> return
            else -> (target as CancellableContinuation<Unit>).resumeWith(Result.success(Unit))
        }
    }

    override fun onResume(owner: v) {
        when (kind) {
            0 -> {
                (if (Build.VERSION.SDK_INT >= 28) AsyncHandler.create(Looper.getMainLooper()) else Handler(Looper.getMainLooper()))
                    .postDelayed(PostedTask(0), 500L)
                (target as q_2).c(this)
            }
            else -> return
        }
    }

    override fun onDestroy(owner: v) {
    }

    override fun onPause(owner: v) {
    }

    override fun onStop(owner: v) {
    }

    /**
     * The initializer argument is not kept; only the lifecycle is stored, and onResume later casts
     * it back to q_2.
     */
    constructor(initializer: EmojiCompatInitializer, lifecycle: q_2) {
        kind = 0
        target = lifecycle
    }
}
