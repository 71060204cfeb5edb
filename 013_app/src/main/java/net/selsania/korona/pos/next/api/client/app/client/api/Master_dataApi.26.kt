package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.LanguageSchema

class Master_dataApi(private val httpClient: HttpClient, private val baseUrl: String) {

    suspend fun postLanguage(
        requestBody: List<LanguageSchema>?,
        parameterConfiguration: (PostLanguageParameter.() -> Unit) = {},
    ): PostLanguageResponse {
        val parameters = PostLanguageParameter()
        // The caller's block must run before the request is built so that writeMode carries its
        // settings.
        parameters.parameterConfiguration()
        val httpResponse = httpClient.post(baseUrl + "/pos-next/v1/master-data/language") {
            parameter("writeMode", parameters.writeMode)
            setBody(requestBody)
        }
        // Only status 200 decodes a body; any other code, even another 2xx, returns just status
        // and headers.
        if (httpResponse.status.value != 200) {
            return PostLanguageResponse(httpResponse.status, httpResponse.headers.toMap())
        }
        return PostLanguageResponse(
            httpResponse.status,
            httpResponse.headers.toMap(),
            httpResponse.body<List<AddOrUpdateResultSchema>>(),
        )
    }
}
