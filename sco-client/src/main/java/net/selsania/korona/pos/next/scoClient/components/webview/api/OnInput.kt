/*
 * Carries input from the web page to native code: the injected sendInput passes its value as a
 * string over kmpJsBridge, and handle hands the received params to handleMessage with the ScoUI.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.handleMessage

class OnInput(val scoUI: ScoUI) : JsApiFunction {
    /**
     * Must equal the name passed to callNative in the injected script.
     */
    override fun methodName(): String {
        return "OnInput"
    }

    override fun injectedJavascript(): String {
        return """
                this.sendInput=function(value){
                    window.kmpJsBridge.callNative(`OnInput`, value.toString(), function(params){});
                };
            """.trimIndent()
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        val response = message.params

        handleMessage(scoUI, response)
    }
}
