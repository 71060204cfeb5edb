/*
 * Turns a JavaScript call in the web view into a request to abort the current payment-terminal
 * process. The injected script defines abortPayment, which sends a bridge message whose name
 * matches methodName, with empty parameters. handle then posts an ABORT_CURRENT_PROCESS action
 * from an IO coroutine and never calls back to the page.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.model.PaymentTerminalActionSchema
import net.selsania.korona.pos.next.scoClient.ScoUI

class AbortPayment(
    val scoUI: ScoUI
): JsApiFunction {
    override fun methodName()= "AbortPayment"
    override fun injectedJavascript()=
    """
        this.abortPayment=function(){
            window.kmpJsBridge.callNative(`AbortPayment`, ``, function(params){});
        };
    """.trimIndent()

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            // If posNextAppApiClient holds null or its service is null, the chain skips the
            // request without error.
            scoUI.posNextAppApiClient.value?.service?.postUtilPaymentTerminalAction(PaymentTerminalActionSchema(
                PaymentTerminalActionSchema.ActionEnum.ABORT_CURRENT_PROCESS))
            return@launch
        }
    }
}
