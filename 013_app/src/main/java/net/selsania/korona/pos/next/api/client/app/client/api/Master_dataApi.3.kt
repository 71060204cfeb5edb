package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageAssortmentSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {

    /**
     * Get the assortment
     *
     * @param parameterConfiguration configures the query parameters of the request
     * @return the status, the headers and, for status 200 or 400, the decoded body
     */
    @Suppress("RemoveExplicitTypeArguments")
    suspend fun getAssortment(parameterConfiguration: (GetAssortmentParameter) -> Unit = {}): GetAssortmentResponse {
        // A fresh parameter object is configured on every call.
        val parameter: GetAssortmentParameter = GetAssortmentParameter()
            .apply(parameterConfiguration)
        // Ktor's parameter() skips null values, so unset fields are left out of the query
        // entirely. The filters list is sent as a single query value holding its JSON encoding.
        val requestConfiguration: HttpRequestBuilder.() -> Unit = {
            
            // set parameter
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("id", parameter.id)
            parameter("number", parameter.number)
            parameter("name", parameter.name)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            parameter("sortDirection", parameter.sortDirection)
            parameter("filters", parameter.filters?.let { filters -> json.encodeToString<List<JsonFilterSchema>>(filters) })
        }

        // baseUrl is joined as-is, so a trailing slash in it gives a double slash in the path.
        val httpResponse = httpClient
            .get("$baseUrl/pos-next/v1/master-data/assortment"){requestConfiguration.invoke(this) }
        return with(httpResponse) {
            when (status.value) {
                200 -> {
                    val responseStatus = status
                    val responseHeaders = headers.toMap()
                    val result = httpResponse.body<MasterDataPageAssortmentSchema>()
                    GetAssortmentResponse(responseStatus, responseHeaders, object200 = result)
                }
            
                // A 400 response is returned as a value with the decoded error page, not thrown.
                400 -> {
                    val responseStatus = status
                    val responseHeaders = headers.toMap()
                    val result = httpResponse.body<MasterDataPageErrorSchema>()
                    GetAssortmentResponse(responseStatus, responseHeaders, object400 = result)
                }
            
                else -> {
                    // No body is read for any other status, so callers must check the status
                    // before using a result.
                    GetAssortmentResponse(status, headers.toMap())
                }
            }
        }
    }

}
