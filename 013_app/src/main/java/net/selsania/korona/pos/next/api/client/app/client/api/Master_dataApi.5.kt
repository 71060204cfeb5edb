package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

// The cashier lookup sends a GET request with the caller's filters and maps the response
// to a GetCashierResponse.
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    suspend fun getCashier(
        parameterConfiguration: (GetCashierParameter.() -> Unit) = {}
    ): GetCashierResponse {
        // Each call builds a fresh GetCashierParameter, so settings never carry over between
        // calls.
        val param = GetCashierParameter()
        parameterConfiguration.invoke(param)
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/cashier") {
            // Ktor's parameter() skips null values, so any option left unset on
            // GetCashierParameter is left out of the query string.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // Filters are sent as one JSON-encoded query parameter
            parameter("filters", param.filters?.let {
                // Taking the serializer from this Json's serializers module lets contextual
                // serializers registered on it apply to the filter list.
                val serializer = json.serializersModule.serializer<List<JsonFilterSchema>>()

                json.encodeToString(serializer, it)
            })
        }
        // Only 200 and 400 bodies are decoded; every other status, including other 2xx codes,
        // returns just the status and headers, with no body or error passed.
        when (response.status.value) {
            200 -> {
                return GetCashierResponse(
                    status = response.status,
                    headers = response.headers.toMap(),
                    body = response.body<MasterDataPageCashierSchema>()
                )
            }
            400 -> {
                return GetCashierResponse(
                    status = response.status,
                    headers = response.headers.toMap(),
                    error = response.body<MasterDataPageErrorSchema>()
                )
            }
            else -> return GetCashierResponse(
                status = response.status,
                headers = response.headers.toMap()
            )
        }
    }
}
