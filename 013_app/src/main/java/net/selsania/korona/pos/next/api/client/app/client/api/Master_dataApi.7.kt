package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.url
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierRoleSchema
import net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema

/**
 * Wraps the master-data endpoints; every request goes to baseUrl plus a fixed path, and the given
 * Json is used only to encode filters.
 */
public class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {
    /**
     * GET /pos-next/v1/master-data/cashierRole
     *
     * Responses:
     *  - 200: body is a [MasterDataPageCashierRoleSchema]
     *  - 400: body is a [MasterDataPageErrorSchema]
     *  - any other status: no body is read
     *
     * @param parameterConfiguration Configuration lambda to set parameters for the request
     * @return [GetCashierRoleResponse]
     */
    public suspend fun getCashierRole(
        parameterConfiguration: GetCashierRoleParameter.() -> Unit = {},
    ): GetCashierRoleResponse {
        // Parameters left unset in the lambda keep whatever defaults GetCashierRoleParameter
        // declares.
        val param = GetCashierRoleParameter().apply(parameterConfiguration)

        val httpResponse = httpClient.prepareGet {
            // baseUrl is concatenated as-is, so a trailing slash yields "//pos-next".
            url(baseUrl + "/pos-next/v1/master-data/cashierRole")
            // Ktor's parameter() skips null values, so unset fields are left out of the query.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // Filters are sent as a JSON-encoded list in a single query parameter
            parameter(
                "filters",
                param.filters?.let { json.encodeToString(ListSerializer(JsonFilterSchema.serializer()),
                        it) },
            )
        }.execute()

        // Only 200 and 400 bodies are decoded, and a body that fails to decode throws. Any other
        // status returns both fields null, so callers must check status.
        when (httpResponse.status.value) {
            200 -> return GetCashierRoleResponse(
                status = httpResponse.status,
                headers = httpResponse.headers.toMap(),
                responseBody = httpResponse.body<MasterDataPageCashierRoleSchema>(),
                error = null,
            )
            400 -> return GetCashierRoleResponse(
                status = httpResponse.status,
                headers = httpResponse.headers.toMap(),
                responseBody = null,
                error = httpResponse.body<MasterDataPageErrorSchema>(),
            )
            else -> return GetCashierRoleResponse(
                status = httpResponse.status,
                headers = httpResponse.headers.toMap(),
                responseBody = null,
                error = null,
            )
        }
    }
}
