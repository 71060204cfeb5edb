/*
 * Registers every entry of apiFunctions on the given JS bridge, in iteration order.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import com.multiplatform.webview.jsbridge.WebViewJsBridge

internal suspend fun registerApiFunctions(webViewJsBridge: WebViewJsBridge) {
    apiFunctions.forEach { webViewJsBridge.register(it) }
}
