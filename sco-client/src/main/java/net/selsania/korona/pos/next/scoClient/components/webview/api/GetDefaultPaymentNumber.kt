/*
 * Reports the number of the configured default payment method to the page. The injected script
 * resolves with the raw string and does not call JSON.parse, so the page receives text such as
 * "1", not a number.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import net.selsania.korona.pos.next.scoClient.ScoUI

class GetDefaultPaymentNumber(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "GetDefaultPaymentNumber"
    }

    override fun injectedJavascript(): String {
        return """this.getDefaultPaymentNumber=function(){
    return new Promise((resolve) => {
        window.kmpJsBridge.callNative(`GetDefaultPaymentNumber`, ``, function(data){resolve(data)});
    });
};"""
    }

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        // A break anywhere in the chain (configuration, default method or its number) falls
        // through to the fallback.
        scoUI.posConfiguration.value?.defaultPaymentMethod?.number?.let {
            callback(it)
        } ?: run {
            // Fallback when no default payment method number is configured
            callback("1")
        }
    }
}
