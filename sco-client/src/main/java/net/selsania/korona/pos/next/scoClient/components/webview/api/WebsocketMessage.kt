/*
 * Forwards messages from page script to the POS websocket. The injected send function
 * JSON-stringifies its argument and passes it over the bridge. handle then hands that text
 * unchanged to sendJson on the current websocket.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.client.sendJson

class WebsocketMessage(val scoUI: ScoUI) : JsApiFunction {
    override fun injectedJavascript(): String {
        return """this.send=function(action){
    window.kmpJsBridge.callNative(`WebsocketMessage`, JSON.stringify(action), function(params){});
};"""
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit,
    ) {
        val response = message.params
        // When no websocket is set, the message is dropped silently.
        scoUI.posNextWebsocket.value?.sendJson(response)
    }

    override fun methodName(): String {
        return "WebsocketMessage"
    }
}
