package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPagePosSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {
    /**
     * Each call configures a fresh GetPosParameter.
     */
    suspend fun getPos(parameterConfiguration: GetPosParameter.() -> Unit = { }): GetPosResponse {
        val param = GetPosParameter()
        parameterConfiguration(param)
        val response = httpClient.get("$baseUrl/pos-next/v1/master-data/pos") {
            // Ktor skips parameters whose value is null, so unset fields never reach the query.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // The whole filter list travels as one JSON-encoded query value.
            parameter("filters", param.filters?.let {
                json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it)
            })
        }
        // Only 200 and 400 bodies are read; any other status returns both payloads as null, so
        // callers must check the status.
        return when (response.status.value) {
            200 -> GetPosResponse(response.status, response.headers.toMap(), response.body<MasterDataPagePosSchema>(), null)
            400 -> GetPosResponse(response.status, response.headers.toMap(), null, response.body<MasterDataPageErrorSchema>())
            else -> GetPosResponse(response.status, response.headers.toMap(), null, null)
        }
    }
}
