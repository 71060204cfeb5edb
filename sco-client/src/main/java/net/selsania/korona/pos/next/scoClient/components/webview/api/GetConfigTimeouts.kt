/*
 * Answers the page's getConfigTimeouts() call with the timeouts of the current self-checkout
 * configuration. The injected script sends a message named by methodName(), handle serializes the
 * timeouts to JSON, and the page's promise resolves with the parsed object.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.jsbridge.dataToJsonString
import com.multiplatform.webview.web.WebViewNavigator
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetConfigTimeouts(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "GetConfigTimeouts"
    }

    override fun injectedJavascript(): String {
        return """this.getConfigTimeouts=function(){
    return new Promise((resolve) => {
        window.kmpJsBridge.callNative(`GetConfigTimeouts`, ``, function(data){resolve(JSON.parse(data))});
    });
};"""
    }

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        // If the configuration or its self-checkout part is not loaded, the callback gets the
        // literal null, which the page's JSON.parse turns into null.
        scoUI.posConfiguration.value?.scoConfiguration?.let {
            callback(dataToJsonString(it.timeouts).escapeForJavascript())
        } ?: run {
            callback("null")
        }
    }
}
