/*
 * Bridges a sendBarcodeScannerCommand JavaScript function to the POS scanner-command endpoint. The
 * page's argument is turned into a string and sent as the message parameter. handle() maps that
 * string to a ScannerCommandSchema.CommandEnum constant and posts it on the IO dispatcher.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.model.ScannerCommandSchema
import net.selsania.korona.pos.next.scoClient.ScoUI

class SendBarcodeScannerCommand(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "SendBarcodeScannerCommand"
    }

    override fun injectedJavascript(): String {
        return """
this.sendBarcodeScannerCommand=function(value){
    window.kmpJsBridge.callNative(`${methodName()}`, value.toString(), function(params){});
};
        """.trimIndent()
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        // The text is upper-cased before valueOf, so "abc" becomes "ABC". It is used only if a
        // constant of exactly that name exists; otherwise runCatching yields null and the message
        // is ignored.
        val command = runCatching {
            ScannerCommandSchema.CommandEnum.valueOf(message.params.uppercase())
        }.getOrNull() ?: return
        // No result reaches the callback, and if the client or service is null, the post is
        // skipped.
        CoroutineScope(Dispatchers.IO).launch {
            scoUI.posNextAppApiClient.value?.service?.postUtilScannerCommand(
                ScannerCommandSchema(
                    command = command
                )
            )
        }
    }
}
