/*
 * Serves the page's getConfigButtonLayout(languageIsoCode) call by converting the configured POS
 * button page into the ButtonLayout model and sending it back as JSON. handle reads the
 * configuration and runs the conversion on an IO coroutine, because building buttons can download
 * images over HTTP. toButtonLayout turns the page size into a grid width and height and converts
 * each button with toButton. toButton picks a translated name, maps size and color, resolves media
 * to a URL or a base64 data URL, and keeps a product or product-tag function through
 * toButtonFunction.
 */
package net.selsania.korona.pos.next.scoClient.components.webview.api

import com.multiplatform.webview.jsbridge.JsMessage
import com.multiplatform.webview.web.WebViewNavigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.utils.escapeForJavascript
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.http.appendPathSegments
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import net.selsania.korona.pos.next.model.app.message.Image
import net.selsania.korona.pos.next.model.app.message.MediaImage
import net.selsania.korona.pos.next.model.app.message.MediaUrl
import net.selsania.korona.pos.next.model.app.message.PosLayout

class GetConfigButtonLayout(val scoUI: ScoUI) : JsApiFunction {

    override fun methodName() = "GetConfigButtonLayout"
    override fun injectedJavascript() = """
        this.getConfigButtonLayout=function(languageIsoCode){
            return new Promise((resolve) => {
                window.kmpJsBridge.callNative(`GetConfigButtonLayout`, languageIsoCode.toString(), function(data){resolve(JSON.parse(data))});
            });
        };
    """.trimIndent()

    override fun handle(message: JsMessage, navigator: WebViewNavigator?, callback: (String) -> Unit) {
        val languageIsoCode = message.params
        // The reply is sent from this background coroutine after handle has already returned.
        CoroutineScope(Dispatchers.IO).launch {
            val buttonLayout = scoUI.posConfiguration.value?.scoConfiguration?.buttonLayout
            // runCatching turns any failure into null, such as an image download error or a
            // missing product or tag in toButtonFunction, so the page still gets an answer.
            val result = buttonLayout?.let { runCatching { it.toButtonLayout(scoUI, languageIsoCode) }.getOrNull() }
            if (result != null) {
                callback(escapeForJavascript(Json.encodeToString(ButtonLayout.serializer(), result)))
            } else {
                // "null" is valid JSON, so the page's promise resolves to null when no button
                // layout is configured or it could not be built.
                callback("null")
            }
        }
    }
}

/**
 * Width and height count grid cells, and languageIsoCode is passed to every button. The page size
 * sets both: a LAYOUT_AxB size is A columns by B rows, so LAYOUT_3X8 gives 3 by 8, and an unknown
 * size gives 0 by 0.
 */
suspend fun PosLayout.PosPage.toButtonLayout(scoUI: ScoUI, languageIsoCode: String? = null): ButtonLayout {
    return ButtonLayout(
        width = when (size.knownValue) {
            null -> 0
            PosLayout.PosPage.SizeEnum.SMALL -> 1
            PosLayout.PosPage.SizeEnum.BIG -> 3
            PosLayout.PosPage.SizeEnum.WIDE -> 4
            PosLayout.PosPage.SizeEnum.LAYOUT_1X10 -> 1
            PosLayout.PosPage.SizeEnum.LAYOUT_1X8 -> 1
            PosLayout.PosPage.SizeEnum.LAYOUT_1X6 -> 1
            PosLayout.PosPage.SizeEnum.LAYOUT_2X12 -> 2
            PosLayout.PosPage.SizeEnum.LAYOUT_2X10 -> 2
            PosLayout.PosPage.SizeEnum.LAYOUT_2X8 -> 2
            PosLayout.PosPage.SizeEnum.LAYOUT_2X6 -> 2
            PosLayout.PosPage.SizeEnum.LAYOUT_3X10 -> 3
            PosLayout.PosPage.SizeEnum.LAYOUT_3X8 -> 3
            PosLayout.PosPage.SizeEnum.LAYOUT_3X6 -> 3
            PosLayout.PosPage.SizeEnum.LAYOUT_4X8 -> 4
            PosLayout.PosPage.SizeEnum.LAYOUT_4X6 -> 4
            PosLayout.PosPage.SizeEnum.LAYOUT_4X4 -> 4
            PosLayout.PosPage.SizeEnum.LAYOUT_4X2 -> 4
        },
        height = when (size.knownValue) {
            null -> 0
            // SMALL is 1 by 12, BIG is 3 by 12 and WIDE is 4 by 9.
            PosLayout.PosPage.SizeEnum.SMALL -> 12
            PosLayout.PosPage.SizeEnum.BIG -> 12
            PosLayout.PosPage.SizeEnum.WIDE -> 9
            PosLayout.PosPage.SizeEnum.LAYOUT_1X10 -> 10
            PosLayout.PosPage.SizeEnum.LAYOUT_1X8 -> 8
            PosLayout.PosPage.SizeEnum.LAYOUT_1X6 -> 6
            PosLayout.PosPage.SizeEnum.LAYOUT_2X12 -> 12
            PosLayout.PosPage.SizeEnum.LAYOUT_2X10 -> 10
            PosLayout.PosPage.SizeEnum.LAYOUT_2X8 -> 8
            PosLayout.PosPage.SizeEnum.LAYOUT_2X6 -> 6
            PosLayout.PosPage.SizeEnum.LAYOUT_3X10 -> 10
            PosLayout.PosPage.SizeEnum.LAYOUT_3X8 -> 8
            PosLayout.PosPage.SizeEnum.LAYOUT_3X6 -> 6
            PosLayout.PosPage.SizeEnum.LAYOUT_4X8 -> 8
            PosLayout.PosPage.SizeEnum.LAYOUT_4X6 -> 6
            PosLayout.PosPage.SizeEnum.LAYOUT_4X4 -> 4
            PosLayout.PosPage.SizeEnum.LAYOUT_4X2 -> 2
        },
        buttons = buttons.map { it.toButton(scoUI, languageIsoCode) }
    )
}

@OptIn(ExperimentalEncodingApi::class)
suspend fun PosLayout.PosPageButton.toButton(scoUI: ScoUI, languageIsoCode: String?): Button {
    return Button(
        name = (if (languageIsoCode != null) translations[languageIsoCode] else null) ?: name,
        row = row,
        column = column,
        width = when (size.knownValue) {
            null -> 0
            PosLayout.PosPageButton.SizeEnum.ONE_BY_ONE -> 1
            PosLayout.PosPageButton.SizeEnum.TWO_BY_ONE -> 2
            PosLayout.PosPageButton.SizeEnum.ONE_BY_TWO -> 1
            PosLayout.PosPageButton.SizeEnum.TWO_BY_TWO -> 2
        },
        height = when (size.knownValue) {
            null -> 0
            PosLayout.PosPageButton.SizeEnum.ONE_BY_ONE -> 1
            PosLayout.PosPageButton.SizeEnum.TWO_BY_ONE -> 1
            PosLayout.PosPageButton.SizeEnum.ONE_BY_TWO -> 2
            PosLayout.PosPageButton.SizeEnum.TWO_BY_TWO -> 2
        },
        color = if (color.knownValue == PosLayout.PosPageButton.ColorEnum.NONE) {
            null
        } else {
            color.knownValue?.name?.lowercase()
        },
        media = when (val media = media) {
            null -> null
            is MediaUrl -> media.url
            is MediaImage -> {
                val imageId = media.image.id
                // Image media is downloaded and embedded as a base64 data URL
                scoUI.posNextAppApiClient.value?.let { apiClient ->
                    val bytes = apiClient.httpClient.get {
                        url(apiClient.baseUrl)
                        url {
                            // The segments are appended after the base URL's path, giving
                            // baseUrl/pos-next/v1/master-data/image/{id}/static.
                            appendPathSegments("pos-next", "v1", "master-data", "image", imageId.toString(), "static")
                        }
                    }.body<ByteArray>()
                    // The data URL is always labelled image/png.
                    escapeForJavascript(appendImagePrefix(Base64.encode(bytes), Image.TypeEnum.PNG))
                }
            }
        },
        function = functionSequence
            .firstOrNull { it.type?.knownValue in listOf(
                PosLayout.PosPageButtonFunction.TypeEnum.PRODUCT,
                PosLayout.PosPageButtonFunction.TypeEnum.PRODUCT_TAG
            ) }
            ?.toButtonFunction()
    )
}


/**
 * The type name is lowercased, so PRODUCT becomes product with the product number and PRODUCT_TAG
 * becomes product_tag with the tag name. A null type and every other type give null.
 */
fun PosLayout.PosPageButtonFunction.toButtonFunction(): ButtonFunction? = when (type?.knownValue) {
    null,
        PosLayout.PosPageButtonFunction.TypeEnum.BUTTON_LAYOUT,
        PosLayout.PosPageButtonFunction.TypeEnum.MACRO,
        PosLayout.PosPageButtonFunction.TypeEnum.PAYMENT_METHOD,
        PosLayout.PosPageButtonFunction.TypeEnum.CUSTOMER_GROUP,
        PosLayout.PosPageButtonFunction.TypeEnum.ACCOUNT,
        PosLayout.PosPageButtonFunction.TypeEnum.ITEM_SEQUENCE,
        PosLayout.PosPageButtonFunction.TypeEnum.INFO_TEXT,
        PosLayout.PosPageButtonFunction.TypeEnum.BUTTON_STATUS,
        PosLayout.PosPageButtonFunction.TypeEnum.CHARACTER_STRING,
        PosLayout.PosPageButtonFunction.TypeEnum.EXTERNAL_SYSTEM_CALL,
        PosLayout.PosPageButtonFunction.TypeEnum.CHARACTER,
        PosLayout.PosPageButtonFunction.TypeEnum.INTERNAL_SYSTEM_CALL -> null
    // This throws if product or tag is null, and in handle the surrounding runCatching turns that
    // into a null reply.
    PosLayout.PosPageButtonFunction.TypeEnum.PRODUCT ->
        ButtonFunction(type!!.knownValue!!.name.lowercase(), product!!.number)
    PosLayout.PosPageButtonFunction.TypeEnum.PRODUCT_TAG ->
        ButtonFunction(type!!.knownValue!!.name.lowercase(), tag!!.name)
}

/**
 * For example, base64 abc with PNG gives data:image/png;base64,abc.
 */
private fun appendImagePrefix(base64: String, type: Image.TypeEnum) = "data:image/${type.name.lowercase()};base64,$base64"
