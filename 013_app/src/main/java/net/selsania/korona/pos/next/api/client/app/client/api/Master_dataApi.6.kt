package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.CashierSchema

/**
 * Paths are appended to baseUrl as is, so a trailing slash there yields a double slash.
 */
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    /**
     * **Change cashier data**
     *
     * This endpoint allows to add or update one or more cashier data.
     * @param requestBody the cashier data to send (optional)
     * @param parameterConfiguration configures the query parameters, e.g. the write mode
     * @return the response status and headers, with the result list only on status 200
     */
    suspend fun postCashier(
        requestBody: kotlin.collections.List<CashierSchema>?,
        parameterConfiguration: PostCashierParameter.() -> Unit = {}
    ): PostCashierResponse {
        // A fresh parameter object per call keeps settings from leaking between calls.
        val param = PostCashierParameter().apply(parameterConfiguration)

        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/cashier") {
            // Ktor omits the query parameter when its value is null.
            parameter("writeMode", param.writeMode)
            setBody(requestBody)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            return PostCashierResponse(response.status, response.headers.toMap())
        }

        // Reached only on status 200; the body is read as the result list.
        return PostCashierResponse(
            response.status,
            response.headers.toMap(),
            response.body<kotlin.collections.List<AddOrUpdateResultSchema>>()
        )
    }

}
