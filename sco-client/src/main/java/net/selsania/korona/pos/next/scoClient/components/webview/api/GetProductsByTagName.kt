/*
 * Lets the web view page fetch one page of products that carry a given tag. The injected
 * getProductsByTagName sends tagName, page and pageSize as JSON and resolves with the parsed
 * reply. handle decodes those params and queries master data on an IO coroutine. It returns the
 * page schema serialized as JSON, or "null" when the client, the body or the request fails.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageProductSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterNumber
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript
import net.selsania.korona.pos.next.scoClient.utils.genericJson

class GetProductsByTagName (val scoUI: ScoUI) : JsApiFunction {

    override fun injectedJavascript(): String {
        // Unlike getProductImage, this reply goes through JSON.parse, so the native side must
        // always answer with valid JSON.
        return "this.getProductsByTagName=function(tagName, page, pageSize){\n    return new Promise((resolve) => {\n        const params = {\n            tagName: tagName,\n            page: page,\n            pageSize: pageSize\n        };\n        window.kmpJsBridge.callNative(`GetProductsByTagName`, JSON.stringify(params), function(data){resolve(JSON.parse(data))});\n    });\n};"
    }

    override fun handle(
        message: JsMessage,
        navigator: WebViewNavigator?,
        callback: (String) -> Unit
    ) {
        // A malformed params string throws here, before any request, and no callback is sent.
        val response = genericJson.decodeFromString(GetProductsByTagNameModel.serializer(), message.params)
        CoroutineScope(Dispatchers.IO).launch {
            val products = try { scoUI.posNextAppApiClient.value?.master_data?.getProduct {
                // The tag name is wrapped as the tag filter, while page and size pass through
                // unchanged from the JavaScript call.
                tag = MasterDataTagFilterNumber(response.tagName)
                page = response.page
                size = response.pageSize
            }?.response200Body } catch (e: Exception) { null }

            if(products != null) {
                // Escaped so the JSON text survives being handed back into the page's JavaScript.
                callback(genericJson.encodeToString(MasterDataPageProductSchema.serializer(), products).escapeForJavascript())
            }
            else {
                // JSON "null" rather than an empty string, which JSON.parse would reject; covers a
                // missing client or body and a failed request.
                callback("null")
            }
        }
    }

    override fun methodName(): String {
        // This matches the name the injected script passes to callNative.
        return "GetProductsByTagName"
    }
}
