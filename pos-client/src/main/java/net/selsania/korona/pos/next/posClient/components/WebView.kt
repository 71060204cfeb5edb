/*
 * Shows a small browser panel: a row with a back button, an editable address field with an error
 * mark and a Load button, then a progress bar and the embedded web view. The state, navigator and
 * JS bridge are remembered once and shared by the controls and the WebView, so buttons and page
 * stay in step. Once a page has finished loading, the current plugin API request from posUI is
 * passed into the page's korona_plugin_api object. window.close is also replaced so that closing
 * the page sends its response back through the bridge to PluginApiHandler.
 */
package net.selsania.korona.pos.next.posClient.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import com.multiplatform.webview.jsbridge.rememberWebViewJsBridge
import com.multiplatform.webview.util.KLogSeverity
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.defaultWebViewFactory
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.onEnter
import net.selsania.korona.pos.next.shared.components.platformDispose
import net.selsania.korona.pos.next.shared.components.platformWebViewFactoryParam

@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun WebView(posUI: PosUI) {
    // Holds the start URL and exposes lastLoadedUrl, loadingState and per-request errors, which
    // the controls below read.
    val state = rememberWebViewState("https://textarea.online/")
    state.webSettings.apply {
        logSeverity = KLogSeverity.Info
        desktopWebSettings.disablePopupWindows = true
        supportZoom = false
        customUserAgentString = "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/625.20 (KHTML, like Gecko) Version/14.3.43 Safari/625.20"
    }
    val navigator = rememberWebViewNavigator()
    val jsBridge = rememberWebViewJsBridge(navigator)
    // Keyed on jsBridge, so the handler is registered once per bridge instance rather than on
    // every recomposition.
    LaunchedEffect(jsBridge) {
        jsBridge.register(PluginApiHandler(posUI))
    }
    val webViewUrl = state.lastLoadedUrl
    // Keyed on the loaded URL: each completed navigation resets the field to the new address and
    // drops any half-typed text, while typing between navigations is kept.
    var textFieldValue by remember(webViewUrl) {
        mutableStateOf(webViewUrl)
    }

    MaterialTheme {
        Column {
            Row{
                IconButton(
                    onClick = { navigator.navigateBack() },
                    content = { Text("\uD83E\uDC50") },
                    enabled = navigator.canGoBack,
                )
                Box(
                    modifier = Modifier.weight(1f)
                ){
                    // The icon is drawn before the TextField in the same Box, so the field is
                    // layered over it at the centre.
                    if (state.errorsForCurrentRequest.isNotEmpty()){
                        Image(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Error",
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(8.dp),
                            colorFilter = ColorFilter.tint(Color.Red)
                        )
                    }
                    // A null URL shows as empty; Enter loads the text exactly as typed, with no
                    // scheme added.
                    TextField(
                        value = textFieldValue ?: "",
                        onValueChange = { textFieldValue = it },
                        singleLine = true,
                        modifier = Modifier
                                .fillMaxWidth()
                                .onEnter { textFieldValue?.let { navigator.loadUrl(it) } }
                    )
                }
                // Does the same as pressing Enter in the field, and does nothing while the field
                // value is null.
                Button(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    onClick = { textFieldValue?.let { navigator.loadUrl(it) } },
                    content = { Text("Load") },
                )
            }
            val loadingState = state.loadingState
            when (loadingState) {
                is LoadingState.Initializing -> {
                    // Before the first load starts, the bar shows no progress.
                    LinearProgressIndicator(
                        progress = { 0.0f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                is LoadingState.Loading -> {
                    LinearProgressIndicator(
                        progress = { loadingState.progress },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                is LoadingState.Finished -> {
                    // The steps below run only in this branch, so the page's script objects exist
                    // before the plugin API is called. In the escaping below, backslashes are
                    // doubled first so the ones added for backticks and ${ are not doubled again;
                    // for example, the text a`b becomes a\`b.
                    LinearProgressIndicator(
                        progress = { 100.0f },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // escaped for use inside a JavaScript template literal
                    val json = (posUI.pluginApiRequest.value ?: "{}")
                        .replace("\\", "\\\\")
                        .replace("`", "\\`")
                        .replace("\${", "\\\${")
                    // Reruns after every newly loaded URL and whenever the request JSON changes,
                    // so each page gets the current request.
                    LaunchedEffect(webViewUrl, json) {
                        // The typeof guard leaves pages without korona_plugin_api untouched; the
                        // returned value is ignored.
                        navigator.evaluateJavaScript("""
                            (typeof korona_plugin_api != `undefined`) ? korona_plugin_api.initFromJson(`$json`) : `{}`;
                            """.trimIndent()
                        ) { response ->
                            // ditch
                        }
                        // When the page calls window.close, korona_plugin_api.response is
                        // serialised and sent to the native handler named korona_plugin_api
                        // instead of the window closing.
                        navigator.evaluateJavaScript("""
                            window.close=function(){if(typeof korona_plugin_api != `undefined`){window.kmpJsBridge.callNative(`korona_plugin_api`,JSON.stringify(korona_plugin_api.response),function(data){});}};
                        """.trimIndent()
                        ) { response ->
                            // ditch
                        }
                    }
                }
            }
            // System back presses are not captured by the page. The created native view is kept in
            // posUI.currentBrowserWindow, and platformDispose runs when it is removed.
            WebView(
                state = state,
                modifier = Modifier.fillMaxSize(),
                webViewJsBridge = jsBridge,
                captureBackPresses = false,
                navigator = navigator,
                onCreated = { webView -> posUI.currentBrowserWindow.value = webView },
                onDispose = { platformDispose(it) },
                factory = { defaultWebViewFactory(platformWebViewFactoryParam(it, true)) },
            )
        }
    }
}
