/*
 * Passes every ImageState a collected flow emits straight to the painter's updateState.
 */
package app.image

import kotlinx.coroutines.flow.FlowCollector

class StateCollector(
    private val target: ImagePainter
) : FlowCollector<ImageState> {

    override suspend fun emit(value: ImageState) {
        target.updateState(value)
    }
}
