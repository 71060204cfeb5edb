/*
 * Filters loading states, passing only LoadingState.Finished values to the wrapped downstream
 * collector and dropping every other state.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import com.multiplatform.webview.web.LoadingState

import kotlinx.coroutines.flow.FlowCollector

internal class FinishedLoadingStateCollector(
    private val downstream: FlowCollector<LoadingState>,
) : FlowCollector<LoadingState> {
    override suspend fun emit(value: LoadingState) {
        if (value is LoadingState.Finished) {
            downstream.emit(value)
        }
    }
}
