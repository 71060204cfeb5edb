package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCustomerGroupSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

/**
 * The json instance here only encodes the filters query parameter; response bodies are read
 * through the client itself.
 */
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {

    /**
     * Lists customer groups page by page.
     * A 200 response carries the page, a 400 response the error body; any other status carries neither.
     */
    suspend fun getCustomerGroup(parameterConfiguration: GetCustomerGroupParameter.() -> Unit = {}): GetCustomerGroupResponse {
        val request = GetCustomerGroupParameter()
        // The caller's block runs on a fresh parameter object, so settings never carry over
        // between calls.
        request.parameterConfiguration()
        // The base URL is joined by plain concatenation and should not end with a slash.
        val response = httpClient.get(baseUrl.plus("/pos-next/v1/master-data/customerGroup")) {
            // Ktor skips null values, so unset fields never appear in the query.
            parameter("page", request.page)
            parameter("size", request.size)
            parameter("id", request.id)
            parameter("number", request.number)
            parameter("name", request.name)
            parameter("revision", request.revision)
            parameter("sort", request.sort)
            parameter("sortDirection", request.sortDirection)
            // filters are sent as one JSON-encoded query parameter
            parameter("filters", request.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        }

        // Bodies of other statuses are never decoded.
        return when (response.status.value) {
            200 -> GetCustomerGroupResponse(response.status, response.headers.toMap(), response.body<MasterDataPageCustomerGroupSchema>())
            400 -> GetCustomerGroupResponse(response.status, response.headers.toMap(), null, response.body<MasterDataPageErrorSchema>())
            else -> GetCustomerGroupResponse(response.status, response.headers.toMap())
        }
    }
}
