/*
 * Wraps a loading-state flow so each collection runs the source through
 * FinishedLoadingStateCollector, and collectors receive only Finished states.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import com.multiplatform.webview.web.LoadingState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FinishedLoadingStateFlow(
    private val source: Flow<LoadingState>,
) : Flow<LoadingState> {
    override suspend fun collect(collector: FlowCollector<LoadingState>) {
        source.collect(FinishedLoadingStateCollector(collector))
    }
}
