package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.AssortmentSchema

class Master_dataApi(private val httpClient: HttpClient, private val baseUrl: String) {

    /**
     * Updates the assortment
     * @param requestBody List of entities of type AssortmentSchema (optional)
     * @param parameterConfiguration A lambda with receiver that can be used to configure operation specific parameters like writeMode for this specific call (optional)
     * @return PostAssortmentResponse carrying the status, the headers and, on status 200, the List<AddOrUpdateResultSchema>
     */
    suspend fun postAssortment(requestBody: List<AssortmentSchema>?, parameterConfiguration: PostAssortmentParameter.() -> Unit = {}): PostAssortmentResponse {
        val parameter = PostAssortmentParameter()
        // The caller's lambda runs on a fresh PostAssortmentParameter before the request is built,
        // so writeMode is fixed by the time it is added to the query.
        parameterConfiguration(parameter)
        val call = httpClient.request {
            method = HttpMethod.Post
            this.url("$baseUrl/pos-next/v1/master-data/assortment")
            // Ktor's parameter() skips null values, so an unset writeMode adds no query parameter.
            this.parameter("writeMode", parameter.writeMode)

            setBody(requestBody)
        }

        // Only exactly 200 decodes the body; any other status, including other 2xx codes, returns
        // a null result list.
        if (call.status.value == 200) {
            return PostAssortmentResponse(
                call.status,
                call.headers.toMap(),
                call.body<List<AddOrUpdateResultSchema>>()
            )
        } else {
            return PostAssortmentResponse(
                call.status,
                call.headers.toMap(),
                null
            )
        }
    }

}
