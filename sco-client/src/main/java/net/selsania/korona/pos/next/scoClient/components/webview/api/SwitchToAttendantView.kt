/*
 * Lets page script switch the app to the attendant view. The injected debugSwitchToAttendantView
 * calls the bridge with an empty payload under the name from methodName. handle then sets the
 * shared currentView state to ATTENDANT and ignores the message contents.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.views.CurrentView

class SwitchToAttendantView(val scoUI: ScoUI): JsApiFunction {
    override fun injectedJavascript(): String {
        return """this.debugSwitchToAttendantView=function(){
    window.kmpJsBridge.callNative(`SwitchToAttendantView`, ``, function(params){});
};"""
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit,
    ) {
        scoUI.currentView.value = CurrentView.ATTENDANT
    }

    override fun methodName(): String {
        return "SwitchToAttendantView"
    }
}
