package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageReceiptLayoutConfigurationSchema

/**
 * baseUrl is joined to each path as-is, so a trailing slash on it yields a double slash in the
 * request URL.
 */
class Master_dataApi(private val httpClient: HttpClient, private val baseUrl: String, private val json: Json) {

    /**
     * GET /pos-next/v1/master-data/receiptLayoutConfiguration
     *
     * Fetch Receipt Layout Configurations
     *
     * @param parameterConfiguration configures the optional query parameters
     * @return status and headers, plus the parsed body for 200 and 400 responses
     */
    public suspend fun getReceiptLayoutConfiguration(parameterConfiguration: (GetReceiptLayoutConfigurationParameter) -> Unit = {}): GetReceiptLayoutConfigurationResponse {
        // The caller's lambda fills in a fresh parameter object, so the default empty lambda sends
        // no optional query parameters.
        val param = GetReceiptLayoutConfigurationParameter()
        parameterConfiguration(param)
        val response = httpClient.get(baseUrl + "/pos-next/v1/master-data/receiptLayoutConfiguration") {
            // Ktor's parameter() skips null values, so only fields the caller set reach the query
            // string.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // Filters are sent as a single JSON-encoded query parameter
            parameter("filters", param.filters?.let { json.encodeToString(it) })
        }
        // Only 200 and 400 bodies are parsed; other statuses return just status and headers.
        return when (response.status.value) {
            200 -> GetReceiptLayoutConfigurationResponse(response.status, response.headers.toMap(),
                response.body<MasterDataPageReceiptLayoutConfigurationSchema>())
            400 -> GetReceiptLayoutConfigurationResponse(response.status, response.headers.toMap(),
                badRequest = response.body<MasterDataPageErrorSchema>())
            else -> GetReceiptLayoutConfigurationResponse(response.status, response.headers.toMap())
        }
    }
}
