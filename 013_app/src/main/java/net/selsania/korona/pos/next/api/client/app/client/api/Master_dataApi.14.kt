package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CurrencySchema

class Master_dataApi(
        private val httpClient: HttpClient,
        private val baseUrl: String
) {

    /**
     * Posts a List of Currency entities to the Master Data section.
     * @param requestBody the currencies to post; null sends an empty body
     * @param parameterConfiguration A lambda to configure the parameter for the request
     * @return [PostCurrencyResponse]
     */
    suspend fun postCurrency(requestBody: List<CurrencySchema>?, parameterConfiguration: (PostCurrencyParameter) -> Unit = {}): PostCurrencyResponse {
        val parameter = PostCurrencyParameter()
        // The caller's lambda fills in the parameter object before the request is built, so its
        // settings reach the query string.
        parameterConfiguration.invoke(parameter)
        val response = httpClient.post {
            url(baseUrl + "/pos-next/v1/master-data/currency")
            // Ktor leaves the query parameter out when writeMode is null.
            parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        // Only status 200 reads and decodes the body; every other status, including other 2xx
        // codes, returns a null body.
        return when (response.status.value) {
            200 -> PostCurrencyResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            else -> PostCurrencyResponse(response.status, response.headers.toMap(), null)
        }
    }
}
