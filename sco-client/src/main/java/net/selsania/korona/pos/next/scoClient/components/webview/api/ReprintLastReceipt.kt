/*
 * Exposes a reprintLastReceipt JavaScript function to the web view that calls native code with
 * empty parameters. The handler then asks the POS service to reprint the last finished transaction
 * as a local receipt in customer-receipt mode. The injected script and handle() are linked by the
 * string from methodName(), which is interpolated into the script on the Kotlin side.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.api.client.app.client.api.ServiceApi
import net.selsania.korona.pos.next.scoClient.ScoUI

class ReprintLastReceipt(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "ReprintLastReceipt"
    }

    override fun injectedJavascript(): String =
        """this.reprintLastReceipt=function(){
    window.kmpJsBridge.callNative(`${methodName()}`, ``, function(params){});
};"""

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        // With no finished transaction, the request is dropped and the callback is never invoked.
        val transaction = scoUI.lastFinishedTransaction.value ?: return

        // A new scope on the IO dispatcher lets handle() return at once, and the page hears
        // nothing about success or failure.
        CoroutineScope(Dispatchers.IO).launch {
            // If the client or its service is null, the null-checked call skips the reprint.
            scoUI.posNextAppApiClient.value?.service?.postPosTransactionsReprint(
                transaction.number
            ) {
                source = ServiceApi.PostPosTransactionsReprintSourceEnum.LOCAL
                format = ServiceApi.PostPosTransactionsReprintFormatEnum.RECEIPT
                paymentTerminalReceiptPrintMode =
                    ServiceApi.PostPosTransactionsReprintPaymentTerminalReceiptPrintModeEnum.CUSTOMER_RECEIPT
            }
        }
    }
}
