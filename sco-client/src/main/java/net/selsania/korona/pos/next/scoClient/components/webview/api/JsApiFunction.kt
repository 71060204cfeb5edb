/*
 * Bridge message handlers that each also supply a JavaScript snippet for the page.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.IJsMessageHandler

sealed interface JsApiFunction : IJsMessageHandler {
    fun injectedJavascript(): String
}
