/*
 * Looks up a product for the page from an entered value. The value goes through the server's
 * input-action simulation, and if that yields an AddSaleBundleAction, the product it references is
 * fetched from master data and returned as JSON. The work runs in an IO coroutine, so handle
 * returns at once and the page's promise resolves later through callback. Every path that finds
 * nothing, or that throws, reports the literal null.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import net.selsania.korona.pos.next.api.client.app.model.AddSaleBundleAction
import net.selsania.korona.pos.next.api.client.app.model.Id
import net.selsania.korona.pos.next.api.client.app.model.InputActionSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageProductSchema
import net.selsania.korona.pos.next.api.client.app.model.Number
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript
import net.selsania.korona.pos.next.scoClient.utils.genericJson

class GetProductByNumber(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "GetProductByNumber"
    }

    override fun injectedJavascript(): String {
        // Because of value.toString(), numbers and strings both reach the native side as text in
        // message.params.
        return """this.getProductByNumber=function(value){
    return new Promise((resolve) => {
        window.kmpJsBridge.callNative(`GetProductByNumber`, value.toString(), function(data){resolve(JSON.parse(data))});
    });
};"""
    }

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val response = message.params
        // Each call gets its own scope on Dispatchers.IO, so the API requests run off the thread
        // that delivered the message.
        CoroutineScope(Dispatchers.IO).launch {
            try {
            // The raw text is submitted as an InputActionSchema with the fixed first argument
            // "internal", and the response type decides which branch runs.
            scoUI.posNextAppApiClient.value?.service
                ?.postUtilSimulateInputAction(InputActionSchema("internal", response))
                ?.response200Body
                ?.let{
                    when (it) {
                        is AddSaleBundleAction ->
                            scoUI.posNextAppApiClient.value?.master_data?.getProduct {
                                when(it.productReference) {
                                    is Id -> id = (it.productReference as Id).id
                                    is Number -> number = (it.productReference as Number).number
                                }
                            }
                                ?.response200Body
                                ?.results
                                ?.firstOrNull()
                                ?.let {
                                    callback(genericJson.encodeToString<MasterDataPageProductSchema.Results>(it).escapeForJavascript())
                                } ?: run {
                                callback("null")
                            }
                        else -> callback("null")
                    }
                } ?: run {
                callback("null")
            }
            } catch (e: Exception) {
                // A failed or dropped request resolves the page promise with null as well.
                callback("null")
            }
        }
    }
}
