package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageSalesTaxSchema

class Master_dataApi (
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {

    /**
     * Retrieves a page of sales taxes.
     *
     * @param parameterConfiguration sets the query parameters of the request
     * @return [GetSalesTaxResponse] with the status, the headers and the body decoded for status 200 or 400
     */
    suspend fun getSalesTax(parameterConfiguration: GetSalesTaxParameter.() -> Unit = {}): GetSalesTaxResponse {
        val param = GetSalesTaxParameter().apply(parameterConfiguration)
        val response = HttpStatement(
            builder = HttpRequestBuilder().apply {
                // The path is appended as is, so a baseUrl ending in a slash gives a double slash.
                url(baseUrl + "/pos-next/v1/master-data/salesTax")
                // Ktor's parameter() appends nothing for a null value, so unset fields add no
                // query parameter.
                parameter("page", param.page)
                parameter("size", param.size)
                parameter("id", param.id)
                parameter("number", param.number)
                parameter("name", param.name)
                parameter("revision", param.revision)
                parameter("sort", param.sort)
                parameter("sortDirection", param.sortDirection)
                // Filters travel as one query value holding their JSON encoding; when filters is
                // null the parameter is left out.
                parameter("filters", param.filters?.let { json.encodeToString(it) })
                method = HttpMethod.Get
            },
            client = httpClient,
        ).execute()
        // Only 200 and 400 have a decoded body; any other status, including other 2xx codes,
        // yields just the status and headers.
        return when (response.status.value) {
            200 -> GetSalesTaxResponse(
                response.status,
                response.headers.toMap(),
                response.body<MasterDataPageSalesTaxSchema>(),
            )
            400 -> GetSalesTaxResponse(
                response.status,
                response.headers.toMap(),
                errors = response.body<MasterDataPageErrorSchema>(),
            )
            else -> GetSalesTaxResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }
}
