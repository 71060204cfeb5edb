/*
 * Waits for the web view's first Finished loading state, hands it once to
 * DevModeLoadingStateCollector, then returns.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import androidx.compose.runtime.snapshotFlow

import com.multiplatform.webview.web.WebViewState

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.take

import net.selsania.korona.pos.next.scoClient.ScoUI

internal suspend fun observeDevModeLoadingState(
    scoUI: ScoUI,
    state: WebViewState,
) {
    // take(1) ends the collection, and with it this suspend call, after the first Finished state.
    snapshotFlow { state.loadingState }
        .distinctUntilChanged()
        .let { FinishedLoadingStateFlow(it) }
        .take(1)
        .collect(DevModeLoadingStateCollector(scoUI, state))
}
