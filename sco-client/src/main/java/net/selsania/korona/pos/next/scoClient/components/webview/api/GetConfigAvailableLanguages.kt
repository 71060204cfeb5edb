/*
 * Answers the page's getConfigAvailableLanguages() call with the language codes configured for
 * self-checkout. The injected script sends an empty payload over the kmpJsBridge and JSON-parses
 * the reply, so handle answers with a JSON array: the keys of the configured languages map, or an
 * empty array when no configuration is loaded.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetConfigAvailableLanguages(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName() = "GetConfigAvailableLanguages"
    override fun injectedJavascript() = """
        this.getConfigAvailableLanguages=function(){
            return new Promise((resolve) => {
                window.kmpJsBridge.callNative(`GetConfigAvailableLanguages`, ``, function(data){resolve(JSON.parse(data))});
            });
        };
    """.trimIndent()

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val scoConfiguration = scoUI.posConfiguration.value?.scoConfiguration
        if (scoConfiguration != null) {
            val langCodes = scoConfiguration.languages.keys
            callback(escapeForJavascript(Json.encodeToString(langCodes)))
        } else {
            // An empty array keeps the page's JSON.parse working when no configuration is loaded.
            callback("[]")
        }
    }
}
