/*
 * Exposes a print JavaScript function whose argument is stringified and forwarded unchanged by the
 * handler. It becomes the body of an HTTP POST to the pos-next print service path under the app
 * API client's base URL. The page's callback is empty and handle never calls callback, so the page
 * gets no result.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.appendPathSegments
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.scoClient.ScoUI

class Print(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName(): String {
        return "Print"
    }

    override fun injectedJavascript(): String {
        return "this.print=function(value){\n" +
                "    window.kmpJsBridge.callNative(`${methodName()}`, value.toString(), function(params){});\n" +
                "};"
    }

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val printJobString = message.params
        // The request runs on an IO coroutine, so handle returns before it completes.
        CoroutineScope(Dispatchers.IO).launch {
            val posNextAppApiClient = scoUI.posNextAppApiClient.value
            // When no API client is available, the print job is dropped without notice.
            if (posNextAppApiClient != null) {
                posNextAppApiClient.httpClient.post(posNextAppApiClient.baseUrl) {
                    url {
                        // Segments are appended after any path already in baseUrl; a base path
                        // /api becomes /api/pos-next/v1/service/util/print.
                        appendPathSegments("pos-next", "v1", "service", "util", "print")
                    }
                    setBody(printJobString)
                }
            }
        }
    }
}
