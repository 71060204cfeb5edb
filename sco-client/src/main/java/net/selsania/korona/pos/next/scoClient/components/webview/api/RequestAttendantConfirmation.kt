/*
 * Lets the page queue an attendant confirmation. The injected function serializes its argument
 * with JSON.stringify, and handle() decodes that text as an AttendantConfirmation and adds it to
 * scoUI.currentAttendantConfirmations. No reply goes through the callback.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import kotlinx.serialization.decodeFromString
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.AttendantConfirmation
import net.selsania.korona.pos.next.scoClient.utils.genericJson

class RequestAttendantConfirmation(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "RequestAttendantConfirmation"
    }

    override fun injectedJavascript(): String =
        """this.requestAttendantConfirmation=function(action){
    window.kmpJsBridge.callNative(`${methodName()}`, JSON.stringify(action), function(params){});
};"""

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        // Text that does not decode as AttendantConfirmation makes this call throw out of
        // handle(), because nothing here catches it.
        val attendantConfirmation = genericJson.decodeFromString<AttendantConfirmation>(message.params)
        // This builds a new collection with + and assigns it to value, rather than changing the
        // old one.
        scoUI.currentAttendantConfirmations.value = scoUI.currentAttendantConfirmations.value + attendantConfirmation
    }
}
