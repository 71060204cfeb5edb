/*
 * Exposes a payCurrentTransaction JavaScript function to the web view. When the page calls it, the
 * handler stores the payment method number and a reply callback in top-level variables. It then
 * asks the POS websocket to switch the current transaction into the PAYMENT state. Invoking
 * paymentCallback later with a Result sends a JSON success flag back to the page, which then calls
 * onSuccess or onFailure.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.SwitchPosTransactionStateAction
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript
import net.selsania.korona.pos.next.scoClient.utils.genericJson

/**
 * Holds the raw parameter string from the most recent call; each call overwrites it, and it is
 * null until the first call.
 */
var usedPaymentMethodNumber: String? = null

// Reports the outcome of the payment started from the web page back to its JavaScript callback.
var paymentCallback: ((Result<Unit>) -> Unit)? = null

class PayCurrentTransaction(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "PayCurrentTransaction"
    }

    override fun injectedJavascript(): String {
        // The method number is stringified before crossing the bridge; only a reply whose success
        // field is strictly true calls onSuccess, and any other value calls onFailure.
        return "this.payCurrentTransaction=function(paymentMethodNumber, onSuccess, onFailure){\n" +
                "    window.kmpJsBridge.callNative(`${methodName()}`, paymentMethodNumber.toString(), function(data){\n" +
                "        data = JSON.parse(data);\n" +
                "        if(data.success === true) {\n" +
                "            onSuccess();\n" +
                "        } else {\n" +
                "            onFailure();\n" +
                "        }\n" +
                "    });\n" +
                "};"
    }

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val response = message.params
        // Runs on an IO coroutine so handle returns at once; the page's callback is answered only
        // when paymentCallback is invoked, not here.
        CoroutineScope(Dispatchers.IO).launch {
            val posNextWebsocket = scoUI.posNextWebsocket.value

            // Both globals are set before the state switch is sent, so a second call replaces the
            // first caller's callback and method number.
            usedPaymentMethodNumber = response
            paymentCallback = {
                callback(escapeForJavascript(genericJson.encodeToString(PaymentCallbackModel(it.isSuccess))))
            }

            // With no websocket (null value) nothing is sent, and the stored callback stays
            // pending.
            posNextWebsocket?.send(
                SwitchPosTransactionStateAction(
                    "internal",
                    EnumWrapper(
                        PosTransaction.TransactionState.PAYMENT.name,
                        arrayOf(PosTransaction.TransactionState.PAYMENT),
                        PosTransaction.TransactionState::class
                    )
                )
            )
        }
    }
}
