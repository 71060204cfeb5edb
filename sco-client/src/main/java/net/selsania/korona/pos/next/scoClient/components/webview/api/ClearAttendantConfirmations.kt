/*
 * Lets page script clear the attendant confirmations that ScoUI holds. injectedJavascript defines
 * clearAttendantConfirmations on this, which sends methodName() with an empty payload over
 * kmpJsBridge, and handle answers that message natively.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import net.selsania.korona.pos.next.scoClient.ScoUI

import org.intellij.lang.annotations.Language

class ClearAttendantConfirmations(val scoUI: ScoUI) : JsApiFunction {
    override fun injectedJavascript(): String {
        @Language("JavaScript")
        val jacaScriptSource = """
            this.clearAttendantConfirmations=function(){
                window.kmpJsBridge.callNative(`${methodName()}`, ``, function(params){});
            };
        """.trimIndent()

        return jacaScriptSource
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        // Assigning an empty list replaces the whole state; handle never invokes callback, so
        // nothing is returned to the page.
        scoUI.currentAttendantConfirmations.value = emptyList()
    }

    override fun methodName(): String = "ClearAttendantConfirmations"

}
