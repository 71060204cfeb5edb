/*
 * Answers the page's getConfigLogoImage() call with the configured logo as a data URL that the
 * page can use as an image source. The logo bytes are base64-encoded and prefixed with the image
 * type, and the type falls back to PNG when it is unknown. When there is no logo or no
 * configuration, the reply is an empty string. The script resolves with the raw reply and does not
 * parse it as JSON.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript

class GetConfigLogoImage(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName() = "GetConfigLogoImage"
    override fun injectedJavascript() = """
        this.getConfigLogoImage=function(){
            return new Promise((resolve) => {
                window.kmpJsBridge.callNative(`GetConfigLogoImage`, ``, function(data){resolve(data)});
            });
        };
    """.trimIndent()

    @OptIn(ExperimentalEncodingApi::class)
    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val scoConfiguration = scoUI.posConfiguration.value?.scoConfiguration
        val logoImage = scoConfiguration?.logoImage
        if (logoImage != null) {
            val base64String = Base64.encode(logoImage.data)
            // For example, a logo of type PNG whose bytes encode to abc becomes
            // data:image/png;base64,abc.
            val result = appendImagePrefix(base64String, logoImage.type.knownValue ?: Image.TypeEnum.PNG)
            callback(escapeForJavascript(result))
        } else {
            // The page receives an empty string here, which it can test as falsy to hide the logo.
            callback("")
        }
    }

    /**
     * The media type is the lowercased enum name of the image type.
     */
    private fun appendImagePrefix(base64String: String, type: Image.TypeEnum): String {
        return "data:image/${type.name.lowercase()};base64,$base64String"
    }

    private fun appendSvgImagePrefix(base64String: String): String {
        return "data:image/svg+xml;base64,$base64String"
    }
}
