package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class Master_dataApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    suspend fun getCashierVerificationRequirement(parameterConfiguration: GetCashierVerificationRequirementParameter.() -> Unit = {}): GetCashierVerificationRequirementResponse {
        val param = GetCashierVerificationRequirementParameter(
        )
        parameterConfiguration(param)
        // The path is appended directly, so a baseUrl ending in "/" produces a double slash.
        val httpResponse = httpClient.get(baseUrl + "/pos-next/v1/master-data/cashierVerificationRequirement") {
            // Ktor's parameter() skips null values, so unset fields are left out of the query
            // instead of being sent empty.
            parameter("page", param.page)
            parameter("size", param.size)
            parameter("id", param.id)
            parameter("number", param.number)
            parameter("name", param.name)
            parameter("revision", param.revision)
            parameter("sort", param.sort)
            parameter("sortDirection", param.sortDirection)
            // Filters travel as one JSON-encoded list in a single query parameter, not as repeated
            // parameters.
            parameter(
                "filters",
                param.filters?.let {
                    json.encodeToString(
                        ListSerializer(net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema.serializer()),
                        it
                    )
                })
        }

        val status = httpResponse.status
        val headers = httpResponse.headers.toMap()
        // Only 200 and 400 decode a body; every other status returns both bodies as null, so
        // callers must check the status before reading either field.
        return when (status.value) {
            200 -> {
                val body = httpResponse.body<net.selsania.korona.pos.next.api.client.app.model.MasterDataPageCashierVerificationRequirementSchema>()
                GetCashierVerificationRequirementResponse(status, headers, body, null)
            }

            400 -> {
                val body = httpResponse.body<net.selsania.korona.pos.next.api.client.app.model.MasterDataPageErrorSchema>()
                GetCashierVerificationRequirementResponse(status, headers, null, body)
            }

            else -> {
                GetCashierVerificationRequirementResponse(status, httpResponse.headers.toMap(), null, null)
            }
        }
    }
}
