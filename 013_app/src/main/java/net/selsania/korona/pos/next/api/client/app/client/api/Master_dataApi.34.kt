package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.ProductSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
    Posts the given products to the master data product endpoint.

    @param requestBody the products to send (optional)
    @param parameterConfiguration sets the query parameters, such as writeMode
    @return PostProductResponse holding status and headers, and the result list on status 200
    */
    suspend fun postProduct(requestBody: List<ProductSchema>?, parameterConfiguration: PostProductParameter.() -> Unit = {}) : PostProductResponse {
        val localVariableParameter = PostProductParameter()
        // This applies the caller's settings before the request reads writeMode.
        parameterConfiguration.invoke(localVariableParameter)

        val response = httpClient.post("$baseUrl/pos-next/v1/master-data/product") {
            // Ktor's parameter skips a null value, so writeMode is left out of the URL when it is
            // null.
            parameter("writeMode", localVariableParameter.writeMode)
            setBody(requestBody)
        }

        return when (response.status.value) {
            // Only status 200 decodes the body as a result list. Any other status, including other
            // 2xx codes, returns just the status and headers, and its body is never read.
            200 -> PostProductResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            else -> PostProductResponse(response.status, response.headers.toMap())
        }
    }

}
