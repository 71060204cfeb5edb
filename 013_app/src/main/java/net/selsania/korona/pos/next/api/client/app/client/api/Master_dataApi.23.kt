package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageInfoTextSchema

/**
 * Paths are appended to baseUrl as plain text, so a baseUrl ending in a slash yields a doubled
 * slash.
 */
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {

    /**
     * Fetches a page of info texts from the master data.
     *
     * [parameterConfiguration] fills in the query parameters. The parsed body is returned for 200,
     * the error body for 400, and only status and headers for any other status.
     */
    suspend fun getInfoText(parameterConfiguration: (GetInfoTextParameter) -> Unit = {}): GetInfoTextResponse {
        val parameter = GetInfoTextParameter()
        // The configuration runs before the request is built, so every value it sets is what gets
        // sent.
        parameterConfiguration.invoke(parameter)

        val response = httpClient.get(baseUrl + "/pos-next/v1/master-data/infoText") {
            // Ktor leaves a parameter out of the query when its value is null, so unset fields are
            // not sent.
            parameter(
                "page",
                parameter.page
            )
            parameter(
                "size",
                parameter.size
            )
            parameter(
                "id",
                parameter.id
            )
            parameter(
                "number",
                parameter.number
            )
            parameter(
                "revision",
                parameter.revision
            )
            parameter(
                "sort",
                parameter.sort
            )
            parameter(
                "sortDirection",
                parameter.sortDirection
            )
            // The filter list is sent as a single JSON-encoded query value
            val filters = parameter.filters
            if (filters != null) {
                // An empty list still encodes to "[]" and is sent, unlike null.
                val localVariableQuery = json.encodeToString(ListSerializer(JsonFilterSchema.serializer()), filters)
                parameter("filters", localVariableQuery)
            } else {
                parameter("filters", null)
            }
        }

        // Statuses are compared by number only, so the reason phrase does not matter.
        return if (response.status.value == HttpStatusCode.OK.value) {
            GetInfoTextResponse(response.status, response.headers.toMap(), response.body<MasterDataPageInfoTextSchema>())
        } else if (response.status.value == HttpStatusCode.BadRequest.value) {
            GetInfoTextResponse(response.status, response.headers.toMap(), errorBody = response.body<MasterDataPageErrorSchema>())
        } else {
            GetInfoTextResponse(response.status, response.headers.toMap())
        }
    }
}
