package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageOrganizationalUnitSchema

/**
 * The json instance only encodes the filters query value; response bodies are decoded by
 * httpClient's own configuration.
 */
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    // Builds the request from the parameter object, sends it, and maps the
    // response status to a typed result.
    suspend fun getOrganizationalUnit(parameterConfiguration: (GetOrganizationalUnitParameter.() -> Unit) = {}): GetOrganizationalUnitResponse {
        val requestParameter = GetOrganizationalUnitParameter()
        // The configuration lambda runs on fresh defaults before any field is read, so unset
        // fields stay at their defaults.
        requestParameter.parameterConfiguration()
        // The path is appended as-is, so baseUrl should end without a slash.
        val requestUrl = baseUrl + "/pos-next/v1/master-data/organizationalUnit"
        val httpRequestBuilder = HttpRequestBuilder()
        httpRequestBuilder.url(requestUrl)
        if (requestParameter.page != null) httpRequestBuilder.parameter("page", requestParameter.page)
        if (requestParameter.size != null) httpRequestBuilder.parameter("size", requestParameter.size)
        if (requestParameter.id != null) httpRequestBuilder.parameter("id", requestParameter.id)
        if (requestParameter.number != null) httpRequestBuilder.parameter("number", requestParameter.number)
        if (requestParameter.name != null) httpRequestBuilder.parameter("name", requestParameter.name)
        if (requestParameter.revision != null) httpRequestBuilder.parameter("revision", requestParameter.revision)
        if (requestParameter.sort != null) httpRequestBuilder.parameter("sort", requestParameter.sort)
        if (requestParameter.sortDirection != null) httpRequestBuilder.parameter("sortDirection", requestParameter.sortDirection)
        // The whole filters list goes out as one query value holding its JSON array text; a null
        // list adds no parameter.
        httpRequestBuilder.parameter("filters", requestParameter.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), it) })
        httpRequestBuilder.method = HttpMethod.Get
        val httpResponse = HttpStatement(httpRequestBuilder, httpClient).execute()
        val httpResponseHeaders = httpResponse.headers.toMap()
        // Only 200 and 400 bodies are decoded; any other status returns both schemas null, so
        // callers must check status.
        return when (httpResponse.status.value) {
            200 -> {
                val masterDataPageOrganizationalUnitSchema = httpResponse.body<MasterDataPageOrganizationalUnitSchema>()
                GetOrganizationalUnitResponse(status = httpResponse.status, headers = httpResponseHeaders, masterDataPageOrganizationalUnitSchema = masterDataPageOrganizationalUnitSchema, masterDataPageErrorSchema = null)
            }
            400 -> {
                val masterDataPageErrorSchema = httpResponse.body<MasterDataPageErrorSchema>()
                GetOrganizationalUnitResponse(status = httpResponse.status, headers = httpResponseHeaders, masterDataPageOrganizationalUnitSchema = null, masterDataPageErrorSchema = masterDataPageErrorSchema)
            }
            else -> GetOrganizationalUnitResponse(status = httpResponse.status, headers = httpResponseHeaders, masterDataPageOrganizationalUnitSchema = null, masterDataPageErrorSchema = null)
        }
    }

}
