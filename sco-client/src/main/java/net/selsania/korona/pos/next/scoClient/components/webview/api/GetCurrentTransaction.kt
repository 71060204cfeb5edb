/*
 * Lets the page read the active transaction. The injected getCurrentTransaction() sends a message
 * with an empty parameter, handle serializes the current value of scoUI.transaction to JSON, and
 * the returned promise resolves with the parsed object.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.jsbridge.dataToJsonString
import com.multiplatform.webview.web.WebViewNavigator
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetCurrentTransaction(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "GetCurrentTransaction"
    }
    override fun injectedJavascript(): String {
        return """this.getCurrentTransaction=function(){
    return new Promise((resolve) => {
        window.kmpJsBridge.callNative(`GetCurrentTransaction`, ``, function(data){resolve(JSON.parse(data))});
    });
};"""
    }

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        // With no transaction, the callback gets the literal null, which the page's JSON.parse
        // turns into a null result.
        scoUI.transaction.value?.let {
            callback(dataToJsonString(it).escapeForJavascript())
        } ?: run {
            callback("null")
        }
    }
}
