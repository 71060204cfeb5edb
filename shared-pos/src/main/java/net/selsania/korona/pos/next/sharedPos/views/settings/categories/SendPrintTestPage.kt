/*
 * Sends a small HTML test page to the POS server's print endpoint through the API client's plain
 * HTTP client. The body is built from translated labels, the server base URL and the open
 * transaction's cashier. Every input is read from Compose state when the function runs, and with
 * no client the function returns without sending.
 */
package net.selsania.korona.pos.next.sharedPos.views.settings.categories

import androidx.compose.runtime.MutableState
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import net.selsania.korona.pos.next.api.client.app.client.PosNextAppApiClient
import net.selsania.korona.pos.next.model.app.message.PosTransaction

suspend fun sendPrintTestPage(
    posNextAppApiClient: MutableState<PosNextAppApiClient?>,
    posNextBaseUrl: MutableState<String>,
    translations: SettingsCategoryDeviceConfigurationsTranslations,
    posTransaction: MutableState<PosTransaction?>
) {
    posNextAppApiClient.value?.httpClient?.let { client ->
        val url = posNextBaseUrl.value + "/pos-next/v1/service/util/print";
        val response: HttpResponse = client.post {
            url(url)
            setBody(
                testPrint(translations, posNextBaseUrl, posTransaction)
            )
        }
    }
}

/**
 * The body of the test page for the print template: its title, this POS server and the cashier of
 * the open transaction, where there is one.
 */
private fun testPrint(
    translations: SettingsCategoryDeviceConfigurationsTranslations,
    posNextBaseUrl: MutableState<String>,
    posTransaction: MutableState<PosTransaction?>
): String = buildString {
    append("<h1>${translations.printTestPage}</h1>")
    append("<p>${translations.posServer}: ${posNextBaseUrl.value}</p>")
    // Without an open transaction or a cashier name, the page holds only the title and server
    // lines.
    posTransaction.value?.cashier?.name?.let { append("<p>$it</p>") }
}
