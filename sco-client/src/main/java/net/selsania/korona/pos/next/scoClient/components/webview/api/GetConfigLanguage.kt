/*
 * Answers the page's getConfigLanguage(code) call with the configured text for one language code,
 * looked up by the code the script sends as its payload.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetConfigLanguage(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName() = "GetConfigLanguage"
    override fun injectedJavascript() = """
        this.getConfigLanguage=function(value){
            return new Promise((resolve) => {
                window.kmpJsBridge.callNative(`GetConfigLanguage`, value.toString(), function(data){resolve(JSON.parse(data))});
            });
        };
    """.trimIndent()

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val languageIsoCode = message.params
        val languageText = scoUI.posConfiguration.value?.scoConfiguration?.languages?.get(languageIsoCode)
        // The page JSON-parses the reply, so the configured text must be valid JSON. A missing
        // code or configuration sends the literal null, which resolves to null in the page.
        callback(languageText?.let { escapeForJavascript(it) } ?: "null")
    }

}
