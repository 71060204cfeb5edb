package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCommodityGroupSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

/**
 * The base URL is joined to the path as a plain string, so a trailing slash on it produces a
 * double slash.
 */
class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {

    /**
     * Fetches the commodity group master data.
     * @param parameterConfiguration configures the query parameters of the request
     * @return the status and headers of the response, with the parsed body for status 200
     *         or the parsed error body for status 400
     */
    suspend fun getCommodityGroup(parameterConfiguration: GetCommodityGroupParameter.() -> Unit = {}): GetCommodityGroupResponse {
        // A fresh parameter object per call means settings never carry over between requests.
        val param = GetCommodityGroupParameter()
        parameterConfiguration(param)
        val localVarResponse = httpClient.get("$baseUrl/pos-next/v1/master-data/commodityGroup") {
            // Ktor's parameter() skips null values, so properties left unset are omitted from the
            // query string instead of being sent empty.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // The filter list is sent as a single JSON-encoded query parameter
            parameter("filters", param.filters?.let { json.encodeToString(it) })
        }
        // Only 200 and 400 have their bodies parsed. Any other status returns just the status and
        // headers, with the body left unread.
        return when (localVarResponse.status.value) {
            200 -> GetCommodityGroupResponse(localVarResponse.status, localVarResponse.headers.toMap(), localVarResponse.body<MasterDataPageCommodityGroupSchema>())
            400 -> GetCommodityGroupResponse(localVarResponse.status, localVarResponse.headers.toMap(), errorBodyAsJson = localVarResponse.body<MasterDataPageErrorSchema>())
            else -> GetCommodityGroupResponse(localVarResponse.status, localVarResponse.headers.toMap())
        }
    }
}
