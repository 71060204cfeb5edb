/*
 * Answers the page's getConfigDigitalReceiptEnabled() call with whether digital receipts are
 * enabled in the self-checkout configuration. The reply is the text true or false, and it is false
 * when no configuration is loaded. The script resolves with that string unparsed, so page code
 * must compare it as text rather than treat it as a boolean.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetConfigDigitalReceiptEnabled(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName() = "GetConfigDigitalReceiptEnabled"
    override fun injectedJavascript() = """
        this.getConfigDigitalReceiptEnabled=function(){
            return new Promise((resolve) => {
                window.kmpJsBridge.callNative(`GetConfigDigitalReceiptEnabled`, ``, function(data){resolve(data)});
            });
        };
    """.trimIndent()
    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val scoConfiguration = scoUI.posConfiguration.value?.scoConfiguration
        callback(escapeForJavascript((scoConfiguration?.digitalReceipt ?: false).toString()))
    }
}
