package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.ExternalSystemCallSchema
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

@Suppress(
    "ArrayInDataClass",
    "EnumEntryName",
    "RemoveRedundantQualifierName",
    "UnusedImport"
)
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {


    /**
     * GET /pos-next/v1/master-data/externalSystemCall
     *
     * @param parameterConfiguration Dynamic lambda to set parameter
     * @return GetExternalSystemCallResponse
     */
    suspend fun getExternalSystemCall(parameterConfiguration: GetExternalSystemCallParameter.() ->
        Unit = {}
    ): GetExternalSystemCallResponse {
        // The lambda configures a fresh parameter object, and the default {} keeps every field at
        // its default.
        val parameter = GetExternalSystemCallParameter().apply(parameterConfiguration)
        // baseUrl is joined as is, so a trailing slash gives a double slash.
        val path = "$baseUrl/pos-next/v1/master-data/externalSystemCall"
        // Ktor's parameter() skips null values, so any field left unset is left out of the query
        // string rather than sent empty.
        return httpClient.get(path) {
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("id", parameter.id)
            parameter("number", parameter.number)
            parameter("name", parameter.name)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            parameter("sortDirection", parameter.sortDirection)
            // filters are sent as a JSON array
            parameter("filters", parameter.filters?.let{ json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        }.let { response ->
            val status = response.status
            // Each header name maps to a list, so repeated headers keep all their values.
            val headers = response.headers.toMap()
            // Only 200 and 400 bodies are read. Any other status returns just status and headers,
            // with the body left unread.
            when(status.value) {
                200 -> GetExternalSystemCallResponse(
                    status,
                    headers,
                    response.body<ExternalSystemCallSchema>()
                )
                400 -> GetExternalSystemCallResponse(
                    status,
                    headers,
                    null,
                    response.body<MasterDataPageErrorSchema>()
                )
                else -> GetExternalSystemCallResponse(
                    status,
                    headers
                )
            }
        }
    }


}
