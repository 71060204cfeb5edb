package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCustomerSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi(private val httpClient: HttpClient, private val baseUrl: String, private val json: Json) {

    /**
     * get page of customer master data
     */
    @kotlin.Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE")
    suspend fun getCustomer(parameterConfiguration: GetCustomerParameter.() -> Unit = {}): GetCustomerResponse {
        val parameter = GetCustomerParameter()
        val param = parameter.also(parameterConfiguration)
        // baseUrl is joined as-is, so a trailing slash on it yields a double slash.
        val urlString = baseUrl + "/pos-next/v1/master-data/customer"
        val response = httpClient.request {
            url(urlString)
            // Ktor's parameter skips null values, so any field left unset in the configuration
            // block is left out of the query string entirely.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // filters are sent as one JSON-encoded query parameter
            parameter("filters", param.filters?.let { json.encodeToString<List<JsonFilterSchema>>(it) })
            method = HttpMethod.Get
        }

        // Only 200 and 400 bodies are decoded; any other status returns just the status and
        // headers, with no body read.
        return when (response.status.value) {
            200 -> GetCustomerResponse(response.status, response.headers.toMap(), response.body<MasterDataPageCustomerSchema>())

            // A 400 carries an error schema in place of the page, so the page slot is null.
            400 -> GetCustomerResponse(response.status, response.headers.toMap(), null, response.body<MasterDataPageErrorSchema>())

            else -> GetCustomerResponse(response.status, response.headers.toMap())
        }
    }
}
