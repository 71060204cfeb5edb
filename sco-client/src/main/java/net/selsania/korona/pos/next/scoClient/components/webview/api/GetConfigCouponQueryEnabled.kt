/*
 * Answers the page's getConfigCouponQueryEnabled() call with whether coupon queries are enabled in
 * the self-checkout configuration. The reply is the text true or false, and it is false when no
 * configuration is loaded. The injected script resolves with that raw string without JSON parsing,
 * so page code receives a string, not a boolean.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetConfigCouponQueryEnabled(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName() = "GetConfigCouponQueryEnabled"
    override fun injectedJavascript() = """
        this.getConfigCouponQueryEnabled=function(){
            return new Promise((resolve) => {
                window.kmpJsBridge.callNative(`GetConfigCouponQueryEnabled`, ``, function(data){resolve(data)});
            });
        };
    """.trimIndent()

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val scoConfiguration = scoUI.posConfiguration.value?.scoConfiguration
        callback(escapeForJavascript((scoConfiguration?.queryCoupons ?: false).toString()))
    }
}
