/*
 * Collects loading states and, when the UI has a dev mode config, hands that config and the native
 * web view to enablePlatformDevMode with doBrowserRecompose as the callback.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebViewState
import kotlinx.coroutines.flow.FlowCollector
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.enablePlatformDevMode

internal class DevModeCollector(
    private val scoUI: ScoUI,
    private val webViewState: WebViewState,
) : FlowCollector<LoadingState> {
    override suspend fun emit(value: LoadingState) {
        // A null devModeConfig makes every emission a no-op.
        scoUI.devModeConfig?.let { devModeConfig ->
            enablePlatformDevMode(devModeConfig, webViewState.nativeWebView) {
                doBrowserRecompose()
            }
        }
    }
}
