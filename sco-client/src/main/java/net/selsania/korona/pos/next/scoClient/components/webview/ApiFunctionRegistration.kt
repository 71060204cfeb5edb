/*
 * Registers each entry of apiFunctions on the given JavaScript bridge, in iteration order.
 */
package net.selsania.korona.pos.next.scoClient.components.webview

import com.multiplatform.webview.jsbridge.WebViewJsBridge

internal suspend fun registerApiFunctions(jsBridge: WebViewJsBridge) {
    for (it in apiFunctions) {
        jsBridge.register(it)
    }
}
