/*
 * Suspends until the web view first reports a finished load, then runs DevModeCollector once.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import androidx.compose.runtime.snapshotFlow
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebViewState
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import net.selsania.korona.pos.next.scoClient.ScoUI

internal suspend fun observeFinishedLoading(
    state: WebViewState,
    scoUI: ScoUI,
) {
    // take(1) stops collection after the first Finished state, so later reloads in this call never
    // reach DevModeCollector.
    snapshotFlow { state.loadingState }
        .distinctUntilChanged()
        .filter { it is LoadingState.Finished }
        .take(1)
        .collect(DevModeCollector(scoUI, state))
}
