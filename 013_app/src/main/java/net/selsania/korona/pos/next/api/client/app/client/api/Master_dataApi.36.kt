package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.app.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.app.model.ReceiptLayoutConfigurationSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    suspend fun postReceiptLayoutConfiguration(
        requestBody: List<ReceiptLayoutConfigurationSchema>?,
        parameterConfiguration: (PostReceiptLayoutConfigurationParameter) -> Unit = {}
    ): PostReceiptLayoutConfigurationResponse {
        val param = PostReceiptLayoutConfigurationParameter().apply { parameterConfiguration(this) }
        val localVariableBody = requestBody

        // baseUrl is joined as-is, so a trailing slash on it yields a double slash.
        val response = httpClient.post(baseUrl + "/pos-next/v1/master-data/receiptLayoutConfiguration") {
            // Ktor skips a null parameter value, so an unset writeMode is left out of the query.
            parameter("writeMode", param.writeMode)
            setBody(localVariableBody)
        }

        // Only status 200 decodes the body as a result list; any other status, including other 2xx
        // codes, returns just status and headers without reading the body.
        return when (response.status.value) {
            200 -> {
                PostReceiptLayoutConfigurationResponse(
                    response.status,
                    response.headers.toMap(),
                    response.body<List<AddOrUpdateResultSchema>>()
                )
            }
            else -> {
                PostReceiptLayoutConfigurationResponse(
                    response.status,
                    response.headers.toMap()
                )
            }
        }
    }

}
