package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageTagSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {

    /**
     * Each call applies the block to a new GetTagParameter, so settings never carry over between
     * requests.
     */
    public suspend fun getTag(parameterConfiguration: GetTagParameter.() -> Unit = {}): GetTagResponse {
        val param = GetTagParameter().apply(parameterConfiguration)
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/tag") {
            // Ktor omits a parameter whose value is null, so only the fields set in the
            // configuration block reach the query string.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // The filter list is sent as a JSON-encoded query parameter.
            parameter("filters", param.filters?.let { json.encodeToString<List<JsonFilterSchema>>(it) })
        }
        // Only 200 and 400 bodies are decoded. Any other status, including other 2xx codes,
        // returns just status and headers with no decoded body.
        return when (response.status.value) {
            200 -> GetTagResponse(
                status = response.status,
                headers = response.headers.toMap(),
                master_dataPageTagSchema = response.body<MasterDataPageTagSchema>()
            )

            400 -> GetTagResponse(
                status = response.status,
                headers = response.headers.toMap(),
                master_dataPageErrorSchema = response.body<MasterDataPageErrorSchema>()
            )

            else -> GetTagResponse(
                status = response.status,
                headers = response.headers.toMap()
            )
        }
    }

}
