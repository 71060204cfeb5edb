/*
 * Bridges JavaScript messages from a web view to the POS server: messages arriving under the
 * bridge name korona_plugin_api have their params forwarded unchanged as a plugin API response
 * over PosUI's websocket. A trailing lambda handed to send then switches the UI back to the main
 * POS view.
 */
package net.selsania.korona.pos.next.posClient.components

import com.multiplatform.webview.jsbridge.IJsMessageHandler
import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import net.selsania.korona.pos.next.model.app.message.ProcessPluginApiResponseAction
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.views.posView.MainPosView
import net.selsania.korona.pos.next.posClient.views.posView.PosView

class PluginApiHandler(
    val posUI: PosUI
) : IJsMessageHandler {
    override fun methodName(): String {
        return "korona_plugin_api"
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        val pluginApiResponse = message.params
        // If the websocket is null, nothing is sent and the current view stays as it is.
        posUI.posWebsocket.value?.send(
            ProcessPluginApiResponseAction(
                contextId = "internal",
                response = pluginApiResponse,
            )
        ) {
            posUI.currentPosView.value = PosView.Main(
                mainPosView = MainPosView.MAIN
            )
        }
    }
}
