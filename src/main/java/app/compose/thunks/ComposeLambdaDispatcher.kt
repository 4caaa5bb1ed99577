/*
 * Runs one of several unrelated two-argument operations through a single function object, chosen
 * by the index fixed at construction. Each branch casts the captured value and both arguments to
 * the types it expects, so the index and the argument types must match or a ClassCastException is
 * thrown. Branch 0 renders themed composable content, with skip and trace handling. Branches 1 and
 * 2 forward to library helpers. Branches 3 and 4 find the next delimiter in a text and return its
 * index and length, or null. Any other index folds one coroutine context element into a running
 * count for a checked flow collector.
 */
package app.compose.thunks

import android.graphics.RectF
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateObserver
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.AndroidParagraph
import androidx.compose.ui.text.TextInclusionStrategy
import app.collections.ListUtils
import app.context.ContextElement
import app.flow.CheckedFlowCollector
import app.jobs.CancellableJob
import app.jobs.ChildJobHandle
import app.jobs.JobKey
import app.jobs.JobStateHolder
import app.scope.ScopedCoroutine
import app.text.StringChecks
import app.text.StringUtils
import app.theme.CollectionUtils

// Shared two-argument function; [switchIndex] selects the body and [captured] is the value it works on.
class ComposeLambdaDispatcher(
    private val captured: Any?,
    private val switchIndex: Int): (Any?, Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?): Any? {

        return when (switchIndex) {

            0 -> { // Theme content: applies the color scheme around the captured content
                val content = captured as (Composer, Int) -> Unit
                val composer = p1 as Composer
                val changed = p2 as Int
                // shouldExecute decides from the low two bits of changed whether this group must
                // run; when it returns false, skipToGroupEnd skips the whole group so the
                // composer's group structure stays aligned.
                if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
                    if (isTraceInProgress()) {
                        traceEventStart(1215524736, changed, -1,
                            "com.cylalix.me.ui.theme.TvTheme.<anonymous> (Theme.kt:253)")
                    }
                    CollectionUtils.AppTheme(ThemeValues.colorScheme, null, null, content, composer, 6)
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }

                // The lambda type returns Any?, so this branch yields Unit explicitly once
                // composition is done.
                Unit
            }

            1 -> {
                SnapshotStateObserver.b(captured as SnapshotStateObserver, p1 as Set<Any>, p2 as Snapshot)
            }

            2 -> {
                AndroidParagraph.a(
                        captured as TextInclusionStrategy,
                        p1 as RectF,
                        p2 as RectF,
                )
            }

            3 -> { // Next delimiter char: (index, 1) or null
                val delimiters = captured as CharArray
                val text = p1 as CharSequence
                val startIdx = p2 as Int
                val charIdx = StringUtils.indexOfAnyChar(text, delimiters, startIdx, false)

                if (charIdx < 0) {
                    null
                } else {
                    // The length is always 1 because a single char matched; for text "a,b" with
                    // delimiters [','] from 0 this yields (1, 1).
                    Pair(charIdx, 1)
                }
            }

            4 -> { // Next delimiter string: (index, delimiter length) or null
                val delimiters = captured as List<String>
                val text = p1 as CharSequence
                var startIdx = p2 as Int

                // With exactly one delimiter a direct string search is used; with several, each
                // position is scanned in turn.
                val found: Pair<Int, String>? = if (delimiters.size == 1) {
                    val delimiter = ListUtils.single(delimiters) as String
                    val charIdx = StringUtils.indexOfString(text, delimiter, startIdx, false)

                    if (charIdx < 0) {
                        null
                    } else {
                        Pair(charIdx, delimiter)
                    }
                } else {
                    // A negative start is clamped to 0 so the scan range never begins before the
                    // text.
                    if (startIdx < 0) startIdx = 0

                    val searchRange = startIdx..text.length
                    var firstMatch: Pair<Int, String>? = null

                    // Strings and other CharSequences use different region-match helpers, but both
                    // loops scan positions in the same order and stop at the first hit.
                    if (text is String) {
                        for (charIdx in searchRange) {
                            // At each position the first delimiter in list order wins, not the
                            // longest: on "xab" from 0, ["ab","a"] gives (1,"ab") but ["a","ab"]
                            // gives (1,"a").
                            val matched = delimiters.firstOrNull {
                                StringChecks.stringRegionMatches(0, charIdx, it.length, it, text, false)
                            }
                            if (matched != null) {
                                firstMatch = Pair(charIdx, matched)
                                break
                            }
                        }
                    } else {
                        for (charIdx in searchRange) {
                            val matched = delimiters.firstOrNull {
                                StringUtils.regionMatches(it, 0, text, charIdx, it.length, false)
                            }
                            if (matched != null) {
                                firstMatch = Pair(charIdx, matched)
                                break
                            }
                        }
                    }

                    firstMatch
                }

                if (found == null) {
                    null
                } else {
                    // Mapping the matched delimiter to its length gives both paths the same
                    // (index, length) shape as branch 3; "ab" at 1 becomes (1, 2).
                    Pair(found.first, found.second.length)
                }
            }

            else -> { // Counts context elements and rejects emissions from another coroutine
                val collector = captured as CheckedFlowCollector
                var count = p1 as Int
                val element = p2 as ContextElement
                val key = element.key
                // This is the collector's own context element for the same key, used below to
                // check that the emitting context matches the collecting one.
                val collectElement = collector.collectContext.get(key)
                if (key === JobKey.instance) {
                    val collectJob = collectElement as CancellableJob?
                    var emissionParent = element as CancellableJob?
                    // Skip scoped coroutines up to the job that really emits
                    while (emissionParent != null && emissionParent !== collectJob && emissionParent is ScopedCoroutine) {
                        // Scoped coroutines are transparent here: the loop climbs their parent
                        // handles until it reaches the collector's job, a non-scoped job or null.
                        val handle = JobStateHolder.parentHandleField.get(emissionParent) as ChildJobHandle?
                        emissionParent = handle?.parent
                    }
                    // After the climb, reaching anything other than the collector's job means the
                    // emission came from a different coroutine, which is rejected at once.
                    if (emissionParent !== collectJob) {
                        throw IllegalStateException("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $emissionParent, expected child of $collectJob.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                    }
                    // The job element counts only when the collector actually has a job.
                    if (collectJob != null) {
                        count++
                    }
                } else if (element !== collectElement) {
                    // A differing non-job element sets the count to Int.MIN_VALUE, a mismatch
                    // marker; later increments leave it hugely negative.
                    count = Int.MIN_VALUE
                } else {
                    count++
                }
                // The accumulator p1 comes back updated, so this branch can serve as the step of a
                // fold over context elements.
                count
            }
        }
    }
}
