package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetConfigButtonLayout(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName() = "GetConfigButtonLayout"
    override fun injectedJavascript() = """
        this.getConfigButtonLayout=function(languageIsoCode){
            return new Promise((resolve) => {
                window.kmpJsBridge.callNative(`GetConfigButtonLayout`, languageIsoCode.toString(), function(data){resolve(JSON.parse(data))});
            });
        };
    """.trimIndent()

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        // params holds languageIsoCode.toString() from the injected script.
        val languageIsoCode = message.params
        // handle returns at once. The callback runs later in an IO-dispatcher coroutine, so the
        // page's promise settles only when the layout is built.
        CoroutineScope(Dispatchers.IO).launch {
            val buttonLayout = scoUI.posConfiguration.value?.scoConfiguration?.buttonLayout
            if (buttonLayout != null) {
                val result = toButtonLayout(buttonLayout, scoUI, languageIsoCode)
                callback(escapeForJavascript(Json.encodeToString(ButtonLayout.serializer(), result)))
            } else {
                // "null" is valid JSON, so the page's promise resolves to null when no button
                // layout is configured.
                callback("null")
            }
        }
    }
}
