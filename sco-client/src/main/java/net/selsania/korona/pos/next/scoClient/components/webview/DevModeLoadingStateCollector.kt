package net.selsania.korona.pos.next.scoClient.components.webview

import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebViewState

import kotlinx.coroutines.flow.FlowCollector

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.enablePlatformDevMode

/**
 * A [FlowCollector] that calls [enablePlatformDevMode] for the web view's native view on each
 * emitted loading state, if the developer mode is active.
 */
internal class DevModeLoadingStateCollector(
    private val scoUI: ScoUI,
    private val webViewState: WebViewState,
) : FlowCollector<LoadingState> {
    override suspend fun emit(value: LoadingState) {
        // When devModeConfig is null nothing happens, so dev mode stays off.
        scoUI.devModeConfig?.let {
            // doBrowserRecompose is passed as the callback that enablePlatformDevMode may invoke.
            enablePlatformDevMode(it, webViewState.nativeWebView) {
                doBrowserRecompose()
            }
        }
    }
}
