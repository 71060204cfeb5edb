/*
 * Shows the self-checkout customer screen in a web view and links the page and the app in both
 * directions. ScoWebView loads the template URL and registers the Kotlin handlers from
 * createApiFunctions on the JS bridge. Once loading finishes, it injects apiScript, so the page
 * gets its PosNextSCO object and the SCO_READY event. Only then does it publish its navigator on
 * scoUI.webViewNavigator. The dispatch functions use that navigator to push transaction, print
 * preview, message and websocket events into the page as cancelable DOM events. Disposing the view
 * clears the navigator again, so dispatches fall back to letting the app handle everything.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.multiplatform.webview.jsbridge.rememberWebViewJsBridge
import com.multiplatform.webview.util.KLogSeverity
import com.multiplatform.webview.web.LoadingState
import com.multiplatform.webview.web.WebView
import com.multiplatform.webview.web.defaultWebViewFactory
import com.multiplatform.webview.web.rememberWebViewNavigator
import com.multiplatform.webview.web.rememberWebViewState
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.ServerSendable
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.webview.api.AbortPayment
import net.selsania.korona.pos.next.scoClient.components.webview.api.ClearAttendantConfirmations
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigAdvancedSettings
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigAvailableLanguages
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigButtonLayout
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigCouponQueryEnabled
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigDigitalReceiptEnabled
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigLanguage
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigLogoImage
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetConfigTimeouts
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetCurrentPrintPreview
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetCurrentTransaction
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetDefaultPaymentNumber
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetProductByNumber
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetProductImage
import net.selsania.korona.pos.next.scoClient.components.webview.api.GetProductsByTagName
import net.selsania.korona.pos.next.scoClient.components.webview.api.JsApiFunction
import net.selsania.korona.pos.next.scoClient.components.webview.api.OnInput
import net.selsania.korona.pos.next.scoClient.components.webview.api.PayCurrentTransaction
import net.selsania.korona.pos.next.scoClient.components.webview.api.Print
import net.selsania.korona.pos.next.scoClient.components.webview.api.ReprintLastReceipt
import net.selsania.korona.pos.next.scoClient.components.webview.api.RequestAttendantConfirmation
import net.selsania.korona.pos.next.scoClient.components.webview.api.SendBarcodeScannerCommand
import net.selsania.korona.pos.next.scoClient.components.webview.api.SetSignalLightState
import net.selsania.korona.pos.next.scoClient.components.webview.api.SwitchToAttendantView
import net.selsania.korona.pos.next.scoClient.components.webview.api.WebsocketMessage
import kotlinx.serialization.builtins.serializer
import net.selsania.korona.pos.next.scoClient.utils.genericJson
import net.selsania.korona.pos.next.shared.components.platformDispose
import net.selsania.korona.pos.next.shared.components.platformWebViewFactoryParam
import net.selsania.korona.pos.next.sharedPos.websocket.posNextWebsocketJson

/**
 * When the customer's web view last left the screen or its template address last changed.
 */
var disposeTimestamp: Long = 0L

/**
 * A counter read only as a key in ScoWebView. Any change discards the remembered web view state,
 * navigator and bridge, and builds them anew.
 */
private val browserRecompose = mutableStateOf(0)

/**
 * Builds the customer's web view anew, so that settings made to the browser (dev mode) apply.
 */
fun doBrowserRecompose() {
    browserRecompose.value++
}

/**
 * The handlers of the page's JavaScript API, for the SCO whose web view is on screen.
 */
var apiFunctions: List<JsApiFunction> = emptyList()

/**
 * Builds one handler instance per API function, each holding the given scoUI. ScoWebView stores
 * this list in apiFunctions, and apiScript reads the same list, so a function added here reaches
 * both the bridge registration and the page script.
 */
fun createApiFunctions(scoUI: ScoUI): List<JsApiFunction> = listOf(
    AbortPayment(scoUI), ClearAttendantConfirmations(scoUI), GetConfigAdvancedSettings(scoUI),
    GetConfigAvailableLanguages(scoUI), GetConfigButtonLayout(scoUI), GetConfigCouponQueryEnabled(scoUI),
    GetConfigDigitalReceiptEnabled(scoUI), GetConfigLanguage(scoUI), GetConfigLogoImage(scoUI),
    GetConfigTimeouts(scoUI), GetCurrentPrintPreview(scoUI), GetCurrentTransaction(scoUI),
    GetDefaultPaymentNumber(scoUI), GetProductByNumber(scoUI), GetProductImage(scoUI),
    GetProductsByTagName(scoUI), OnInput(scoUI), PayCurrentTransaction(scoUI), Print(scoUI),
    ReprintLastReceipt(scoUI), RequestAttendantConfirmation(scoUI), SendBarcodeScannerCommand(scoUI),
    SetSignalLightState(scoUI), SwitchToAttendantView(scoUI), WebsocketMessage(scoUI),
)

/**
 * The script that gives the page its API: every function in one object, `PosNextSCO`, then the
 * `SCO_READY` event.
 */
fun apiScript(functions: List<JsApiFunction>): String =
    "window.PosNextSCO = new (function(){\n" +
        functions.joinToString("\n") { it.injectedJavascript() } +
        "\n})();\ndocument.dispatchEvent(new CustomEvent('SCO_READY'));"

/**
 * Hands an event to the loaded page. [onResult] learns whether the app still handles it itself:
 * true unless a listener of the page called preventDefault(), and true when no page is loaded.
 */
private fun dispatchToPage(scoUI: ScoUI, event: String, detailJson: () -> String, onResult: (Boolean) -> Unit = {}) {
    // Without a navigator the result is true at once, so the app handles the event itself.
    val navigator = scoUI.webViewNavigator.value ?: return onResult(true)
    // dispatchEvent returns false only when a listener called preventDefault on the cancelable
    // event. The result arrives as a string that may be quoted, so the quotes are trimmed before
    // the comparison. For example, "\"false\"" gives false, while "true" or an empty string gives
    // true.
    navigator.evaluateJavaScript(
        "document.dispatchEvent(new CustomEvent('$event', { detail: ${detailJson()}, cancelable: true }))"
    ) { onResult(it.trim('"') != "false") }
}

/**
 * A message for the customer; [onResult] is true when the page left it to the app to show.
 */
fun onDisplayMessage(scoUI: ScoUI, title: String, text: String, onResult: (Boolean) -> Unit) =
    dispatchToPage(
        scoUI, "SCO_DISPLAY_MESSAGE",
        { genericJson.encodeToString(DisplayMessageEventModel.serializer(), DisplayMessageEventModel(title, text)) },
        onResult,
    )

/**
 * No result callback is passed, so the default does nothing: the page is only informed, and
 * cancelling the event has no effect.
 */
fun onTransactionUpdate(scoUI: ScoUI, transaction: PosTransaction) =
    dispatchToPage(scoUI, "SCO_TRANSACTION_UPDATE", { posNextWebsocketJson.encodeToString(PosTransaction.serializer(), transaction) })

/**
 * The base64 text is encoded as a JSON string, so the detail arrives in the page as a quoted
 * string literal.
 */
fun onPrintPreviewUpdate(scoUI: ScoUI, imageBase64: String) =
    dispatchToPage(scoUI, "SCO_PRINT_PREVIEW_UPDATE", { genericJson.encodeToString(String.serializer(), imageBase64) })

/**
 * Every server message goes to the page first; [process] learns whether the app acts on it too.
 */
fun onWsMessage(scoUI: ScoUI, message: ServerSendable, process: (Boolean) -> Unit) =
    dispatchToPage(scoUI, "SCO_WS_MESSAGE", { posNextWebsocketJson.encodeToString(ServerSendable.serializer(), message) }, process)

/**
 * The customer's screen: the template that the template server serves, with the API injected once
 * the page has loaded.
 */
@Composable
fun ScoWebView(scoUI: ScoUI, modifier: Modifier = Modifier.fillMaxSize()) {
    // Without a template URL nothing is composed, and no navigator is published.
    val url = scoUI.scoTemplateServerUrl.value ?: return
    // A new URL or a doBrowserRecompose call throws away everything remembered inside this block:
    // the state, the navigator and the bridge.
    key(url, browserRecompose.value) {
        val state = rememberWebViewState(url)
        state.webSettings.apply {
            logSeverity = KLogSeverity.Info
            desktopWebSettings.disablePopupWindows = true
            supportZoom = false
        }
        val navigator = rememberWebViewNavigator()
        val jsBridge = rememberWebViewJsBridge(navigator)
        // Runs once per bridge and rebuilds the global handler list for this scoUI before
        // registering it.
        LaunchedEffect(jsBridge) {
            apiFunctions = createApiFunctions(scoUI)
            registerApiFunctions(jsBridge)
        }
        LaunchedEffect(state) { observeDevModeLoadingState(scoUI, state) }
        // Restarts on every loading-state change, so the script is injected again after each
        // finished load or reload. The navigator is published only after injection, so events
        // never reach a page that lacks PosNextSCO.
        LaunchedEffect(state.loadingState) {
            if (state.loadingState is LoadingState.Finished) {
                navigator.evaluateJavaScript(apiScript(apiFunctions))
                scoUI.webViewNavigator.value = navigator
            }
        }
        // The equality check stops a disposed older view from clearing a navigator that a newer
        // view has already published.
        DisposableEffect(navigator) {
            onDispose { if (scoUI.webViewNavigator.value == navigator) scoUI.webViewNavigator.value = null }
        }
        DisposableEffect(url) { DisposeTimestampResult() }
        WebView(
            state = state,
            modifier = modifier,
            webViewJsBridge = jsBridge,
            captureBackPresses = false,
            navigator = navigator,
            onCreated = { scoUI.currentBrowserWindow.value = it },
            onDispose = { platformDispose(it) },
            factory = { defaultWebViewFactory(platformWebViewFactoryParam(it, true)) },
        )
    }
}
