package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.SalesTaxSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Posts sales tax data
     *
     * @param requestBody   (optional) 
     * @param parameterConfiguration parameter configurator
     * @return [PostSalesTaxResponse] result wrapper; its body is only set on status 200.
     */
    public suspend fun postSalesTax(
        requestBody: List<SalesTaxSchema>?,
        parameterConfiguration: PostSalesTaxParameter.() -> Unit = {},
    ): PostSalesTaxResponse {
        val parameter = PostSalesTaxParameter().apply(parameterConfiguration)
        // baseUrl is joined by plain concatenation, so a trailing slash yields a double slash in
        // the path.
        val response: HttpResponse = httpClient.post("$baseUrl/pos-next/v1/master-data/salesTax") {
            // Ktor omits the query parameter when writeMode is null.
            this.parameter("writeMode", parameter.writeMode)
            setBody(requestBody)
        }
        return when (response.status.value) {
            // Only status 200 decodes the body; any other status, including other 2xx codes,
            // returns status and headers with no body.
            200 -> PostSalesTaxResponse(response.status, response.headers.toMap(), response.body<List<AddOrUpdateResultSchema>>())
            else -> PostSalesTaxResponse(response.status, response.headers.toMap())
        }
    }

}
