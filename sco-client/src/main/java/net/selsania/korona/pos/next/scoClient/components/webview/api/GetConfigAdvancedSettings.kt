/*
 * Exposes the advanced settings in ScoUI's configuration to page script as a Promise. The injected
 * getConfigAdvancedSettings sends methodName() over kmpJsBridge and resolves with JSON.parse of
 * whatever handle passes to callback. handle reads the current posConfiguration, encodes the
 * advancedSettings string map to JSON and returns it, or returns the text null when no
 * configuration is present.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

import org.intellij.lang.annotations.Language

class GetConfigAdvancedSettings(val scoUI: ScoUI) : JsApiFunction {
    override fun injectedJavascript(): String {
        @Language("JavaScript")
        val jacaScriptSource = """
            this.getConfigAdvancedSettings=function(){
                return new Promise((resolve) => {
                    window.kmpJsBridge.callNative(`${methodName()}`, ``, function(data){resolve(JSON.parse(data))});
                });
            };
        """.trimIndent()

        return jacaScriptSource
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        // If posConfiguration or its scoConfiguration is null, the result is the literal "null",
        // which JSON.parse turns into null; otherwise a map such as {a=1} becomes {"a":"1"} before
        // escaping.
        val result = scoUI.posConfiguration.value?.scoConfiguration?.let {
            Json.encodeToString(
                MapSerializer(
                    String.serializer(),
                    String.serializer()
                ), it.advancedSettings
            ).escapeForJavascript()
        } ?: "null"
        callback(result)
    }

    override fun methodName(): String = "GetConfigAdvancedSettings"
}
