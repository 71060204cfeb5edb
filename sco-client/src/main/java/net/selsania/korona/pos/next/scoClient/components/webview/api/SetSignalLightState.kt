/*
 * Bridges a JavaScript call in the web view to a POS API request that sets the signal light.
 * injectedJavascript defines setSignalLightState on the page, which sends its argument as text
 * under the name returned by methodName. handle turns that text into an enum state and posts it
 * from a background coroutine.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.model.SignalLightStateSchema
import net.selsania.korona.pos.next.scoClient.ScoUI

class SetSignalLightState(val scoUI: ScoUI): JsApiFunction {
    override fun injectedJavascript(): String {
        return """this.setSignalLightState=function(value){
    window.kmpJsBridge.callNative(`SetSignalLightState`, value.toString(), function(params){});
};"""
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit,
    ) {
        val response = message.params

        // Matching ignores case, so "Warning" gives WARNING, while any other text gives null and
        // no request is sent.
        val state = when(response.lowercase()) {
            "ok" -> SignalLightStateSchema.SignalLightStateEnum.OK
            "off" -> SignalLightStateSchema.SignalLightStateEnum.OFF
            "error" -> SignalLightStateSchema.SignalLightStateEnum.ERROR
            "warning" -> SignalLightStateSchema.SignalLightStateEnum.WARNING
            else -> null
        }

        state?.let {
            // Launches on a new IO scope without waiting, and handle never invokes callback. If
            // the client or its service is null, nothing is posted.
            CoroutineScope(Dispatchers.IO).launch {
                scoUI.posNextAppApiClient.value?.service?.postUtilSignalLightState(
                    SignalLightStateSchema(it)
                )
            }
        }
    }

    override fun methodName(): String {
        return "SetSignalLightState"
    }
}
