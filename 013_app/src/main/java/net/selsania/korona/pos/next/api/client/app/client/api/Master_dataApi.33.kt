package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageProductSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataTagFilterSchemaInterface

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {

    // Fetches product master data and maps the HTTP response onto a GetProductResponse.
    suspend fun getProduct(parameterConfiguration: (GetProductParameter) -> Unit = {}): GetProductResponse {
        // The caller's lambda fills in a fresh GetProductParameter for each call; with the default
        // empty lambda, no query parameters are sent.
        val param = GetProductParameter().also(parameterConfiguration)
        val response = httpClient.get {
            // baseUrl is joined to the path as plain text, so a trailing slash on it would give a
            // double slash in the request path.
            url("$baseUrl/pos-next/v1/master-data/product")

            param.page?.also {
                parameter("page", it)
            }
            param.size?.also {
                parameter("size", it)
            }
            param.id?.also {
                parameter("id", it)
            }
            param.number?.also {
                parameter("number", it)
            }
            param.name?.also {
                parameter("name", it)
            }
            param.revision?.also {
                parameter("revision", it)
            }
            param.sort?.also {
                parameter("sort", it)
            }
            param.sortDirection?.also {
                parameter("sortDirection", it)
            }
            // Complex filters are sent as JSON-encoded query parameters.
            param.tag?.also {
                parameter("tag", json.encodeToString(MasterDataTagFilterSchemaInterface.serializer(), it))
            }
            param.filters?.also {
                // The whole list goes out as one JSON array string under a single "filters" key;
                // an empty list is still sent as "[]".
                parameter("filters", json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it))
            }
        }


        // Only 200 and 400 responses have their bodies decoded; every other status returns just
        // the status and headers.
        return when (response.status.value) {
            200 -> GetProductResponse(status = response.status, headers = response.headers.toMap(), data = response.body<MasterDataPageProductSchema>())
            400 -> GetProductResponse(status = response.status, headers = response.headers.toMap(), error400 = response.body<MasterDataPageErrorSchema>())
            else -> GetProductResponse(status = response.status, headers = response.headers.toMap())
        }
    }

}
