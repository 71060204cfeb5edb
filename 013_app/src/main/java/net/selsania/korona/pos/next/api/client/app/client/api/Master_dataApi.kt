package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageAccountSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    /**
     * @param parameterConfiguration Additional configuration for this function call.
     */
    suspend fun getAccount(parameterConfiguration: GetAccountParameter.() -> Unit = {}): GetAccountResponse {
        val parameter = GetAccountParameter()
        parameterConfiguration(parameter)

        // baseUrl is joined by plain concatenation, so a trailing slash on it yields a double
        // slash in the path.
        val httpResponse = httpClient.get(baseUrl + "/pos-next/v1/master-data/account") {
            // Ktor's parameter() skips null values, so fields left unset are omitted from the
            // query rather than sent empty.
            this.parameter("page", parameter.page)
            this.parameter("size", parameter.size)
            this.parameter("id", parameter.id)
            this.parameter("number", parameter.number)
            this.parameter("name", parameter.name)
            this.parameter("revision", parameter.revision)
            this.parameter("sort", parameter.sort)
            this.parameter("sortDirection", parameter.sortDirection)
            // Filters are sent as one JSON-encoded query value
            this.parameter("filters", parameter.filters?.let { json.encodeToString(it) })
        }

        // Only 200 and 400 bodies are deserialized, as a page or as an error. Any other status
        // returns just the status and headers, and its body is left unread.
        return when (httpResponse.status.value) {
            200 -> GetAccountResponse(httpResponse.status, httpResponse.headers.toMap(), httpResponse.body<MasterDataPageAccountSchema>())
            400 -> GetAccountResponse(httpResponse.status, httpResponse.headers.toMap(), error = httpResponse.body<MasterDataPageErrorSchema>())
            else -> GetAccountResponse(httpResponse.status, httpResponse.headers.toMap())
        }
    }
}
