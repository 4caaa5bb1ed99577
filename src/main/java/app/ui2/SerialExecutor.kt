/*
 * Holds an executor together with a lock, a pending task list and a scheduled flag.
 */
package app.ui2

import androidx.lifecycle.k0_2
import java.util.ArrayList
import java.util.concurrent.Executor

class SerialExecutor(
    val executor: Executor,
    lifecycle: k0_2?
) {
    val lock = Any()
    val tasks = ArrayList<Any>()
    var scheduled = false
}
