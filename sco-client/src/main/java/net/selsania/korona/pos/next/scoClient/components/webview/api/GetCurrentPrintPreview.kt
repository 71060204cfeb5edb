/*
 * Gives the page the current print preview. The injected getCurrentPrintPreview() calls the native
 * side, and handle wraps the current value of scoUI.printPreview in PrintPreviewModel, encodes it
 * as JSON and resolves the page's promise with the parsed object.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.jsbridge.dataToJsonString
import com.multiplatform.webview.web.WebViewNavigator
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetCurrentPrintPreview(val scoUI: ScoUI) : JsApiFunction {
    override fun methodName(): String {
        return "GetCurrentPrintPreview"
    }

    override fun injectedJavascript(): String {
        return """this.getCurrentPrintPreview=function(){
    return new Promise((resolve) => {
        window.kmpJsBridge.callNative(`GetCurrentPrintPreview`, ``, function(data){resolve(JSON.parse(data))});
    });
};"""
    }

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        // Unlike the sibling handlers, this one has no null fallback: whatever printPreview holds
        // goes through PrintPreviewModel.
        callback(dataToJsonString(PrintPreviewModel(scoUI.printPreview.value)).escapeForJavascript())
    }

}
