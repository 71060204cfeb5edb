package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageImageSchema

public class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {
    public suspend fun getImage(parameterConfiguration: GetImageParameter.() -> Unit = {}):
            GetImageResponse {
        // A fresh object per call keeps settings from carrying over between requests.
        val parameter = GetImageParameter()
        parameterConfiguration(parameter)

        // baseUrl is joined as-is, so a trailing slash on it gives a double slash in the path.
        val uri = "$baseUrl/pos-next/v1/master-data/image"

        val response: HttpResponse = httpClient.get(uri) {
            // Ktor's parameter skips null values, so unset fields are left out of the query rather
            // than sent empty.
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("id", parameter.id)
            parameter("number", parameter.number)
            parameter("name", parameter.name)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            parameter("sortDirection", parameter.sortDirection)
            // Filters are sent as a JSON-encoded list in a single query parameter
            parameter("filters", parameter.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        }
        // Only 200 and 400 bodies are deserialized; any other status yields just status and
        // headers.
        return when (response.status.value) {
            200 -> GetImageResponse(response.status, response.headers.toMap(),
                    parsed = response.body<MasterDataPageImageSchema>())
            400 -> GetImageResponse(response.status, response.headers.toMap(),
                    error = response.body<MasterDataPageErrorSchema>())
            else -> GetImageResponse(response.status, response.headers.toMap())
        }
    }

}
