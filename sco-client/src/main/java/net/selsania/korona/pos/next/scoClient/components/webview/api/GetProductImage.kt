/*
 * Serves product images to the web view page through the native bridge. The injected script
 * defines getProductImage, which sends the product number and the noDefaultImage flag as JSON and
 * resolves its Promise with the string that comes back. handle decodes those params, then, on an
 * IO coroutine, looks up the product's image id and downloads that image's bytes. It answers with
 * a PNG data URL, an empty string, or a bundled placeholder image. A failed lookup or download
 * falls through to the next option instead of throwing.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.appendPathSegments

import kotlin.io.encoding.Base64

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.webview.useResource
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript
import net.selsania.korona.pos.next.scoClient.utils.genericJson

class GetProductImage(val scoUI: ScoUI): JsApiFunction {

    override fun injectedJavascript(): String {
        // The Promise resolves with the raw reply and does not call JSON.parse, so callers get a
        // data URL or an empty string directly.
        return "this.getProductImage=function(productNumber, noDefaultImage){\n    return new Promise((resolve) => {\n        const params = {\n            productNumber: productNumber,\n            noDefaultImage: noDefaultImage\n        };\n        window.kmpJsBridge.callNative(`GetProductImage`, JSON.stringify(params), function(data){resolve(data)});\n    });\n};"
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        // Decoding happens outside the try blocks, so malformed params throw from handle itself
        // and no callback is sent.
        val response = genericJson.decodeFromString(GetProductsImageModel.serializer(), message.params)
        CoroutineScope(Dispatchers.IO).launch {
            // Only the first search result is used. A missing client, an empty result, a product
            // without an image, or an exception all leave imageId null.
            val imageId = try { scoUI.posNextAppApiClient.value?.master_data?.getProduct {
                number = response.productNumber
            }?.response200Body?.results?.firstOrNull()?.image?.id } catch (e: Exception) { null }

            // Fetch the static image bytes directly from the master data image endpoint
            val imageBuffer = try { imageId?.let {
                scoUI.posNextAppApiClient.value?.let { apiClient ->
                    apiClient.httpClient.get {
                        url(apiClient.baseUrl)
                        url {
                            // Segments are appended after the base URL, for example id 42 gives a
                            // path ending in pos-next/v1/master-data/image/42/static.
                            appendPathSegments("pos-next", "v1", "master-data", "image", imageId.toString(), "static")
                        }
                    }.body<ByteArray>()
                }
            } } catch (e: Exception) { null }

            if(imageBuffer != null) {
                val base64String = Base64.encode(imageBuffer)
                // The data URL type is fixed to PNG here, whatever the endpoint returned.
                callback(appendImagePrefix(base64String, Image.TypeEnum.PNG).escapeForJavascript())
            }
            else if(response.noDefaultImage) {
                // An empty reply lets the page handle a missing image itself.
                callback("")
            }
            else {
                // The callback runs inside useResource's block, once the placeholder bytes are
                // available.
                useResource("no-image.png") {
                    val base64String = Base64.encode(it)
                    callback(appendImagePrefix(base64String, Image.TypeEnum.PNG).escapeForJavascript())
                }
            }
        }
    }

    override fun methodName(): String {
        return "GetProductImage"
    }

    private fun appendImagePrefix(base64String: String, type: Image.TypeEnum): String {
        // For example, PNG with data "abc" gives "data:image/png;base64,abc".
        return "data:image/${type.name.lowercase()};base64,${base64String}"
    }
}
