/*
 * Shows the promotions web page at full size, but only when no dialog is visible and a browser
 * configuration is set; otherwise it composes nothing. The web view state is keyed on the
 * configured URL. A new URL builds a new state and loads that page, while the same URL keeps the
 * existing state across recompositions.
 */
package net.selsania.korona.pos.next.scoClient.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.multiplatform.webview.util.KLogSeverity
import com.multiplatform.webview.web.WebContent
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.WebViewState
import com.multiplatform.webview.web.defaultWebViewFactory
import com.multiplatform.webview.web.rememberWebViewNavigator

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.platformDispose
import net.selsania.korona.pos.next.shared.components.platformWebViewFactoryParam

@Composable
fun PromotionsWebView(scoUI: ScoUI) {
    // When this condition turns false, the block leaves composition. The remembered navigator and
    // state are then discarded and built fresh when the page shows again.
    if (!scoUI.checkDialogVisible() && scoUI.promotionsBrowserConfiguration.value != null) {
        val webViewNavigator = rememberWebViewNavigator()
        // The non-null assertion relies on the null check in the condition just above.
        val promotionsBrowserConfiguration =
            scoUI.promotionsBrowserConfiguration.value!!
        val webViewState = remember(promotionsBrowserConfiguration.url) { WebViewState(WebContent.Url(promotionsBrowserConfiguration.url)).apply {
            // These settings are applied once, when the state is created for a URL: logging at
            // Info, desktop popup windows blocked and zooming turned off.
            webSettings.logSeverity = KLogSeverity.Info
            webSettings.desktopWebSettings.disablePopupWindows = true
            webSettings.supportZoom = false
        } }

        MaterialTheme {
            Box(Modifier, contentAlignment = Alignment.TopStart) {
                // The factory passes false to the platform parameters, and on
                // disposal the web view is handed to platformDispose.
                WebView(
                    navigator = webViewNavigator,
                    state = webViewState,
                    modifier = Modifier.fillMaxSize(),
                    factory = {
                        defaultWebViewFactory(
                            platformWebViewFactoryParam(
                                it,
                                false
                            )
                        )
                    },
                    onDispose = {
                        platformDispose(it)
                    },
                )
            }
        }
    }
}
