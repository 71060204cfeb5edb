package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema

/**
 * Each call builds a fresh parameter object and lets the caller fill it. It returns status and
 * headers even when there is no body.
 */
class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {


    /**
     * Returns all parked POS transactions
     * Returns all parked POS transactions.
     * @return GetPosTransactionsParkedResponse
     */
    suspend fun getPosTransactionsParked(
        parameterConfiguration: (GetPosTransactionsParkedParameter) -> Unit = {},
    ): GetPosTransactionsParkedResponse =
        GetPosTransactionsParkedParameter()
            .also(parameterConfiguration)
            .let { parameterObject ->
                val response = httpClient.get("$baseUrl/pos-next/v1/service/pos-transactions/parked") {
                    // Ktor's parameter() skips null values, so any field the caller leaves unset
                    // is left out of the query rather than sent empty.
                    parameter("page", parameterObject.page)
                    parameter("size", parameterObject.size)
                    parameter("number", parameterObject.number)
                    parameter("sort", parameterObject.sort)
                    parameter("sortDirection", parameterObject.sortDirection)
                    // filters are sent as a JSON-encoded list
                    parameter("filters", parameterObject.filters?.let { json.encodeToString<List<JsonFilterSchema>>(it) })
                }
                // Only status exactly 200 decodes the body as ServicePagePosTransactionSchema;
                // every other status, including other 2xx codes, returns a null body instead of
                // throwing.
                if (response.status.value == 200) {
                    GetPosTransactionsParkedResponse(
                        response.status,
                        response.headers.toMap(),
                        response.body<ServicePagePosTransactionSchema>()
                    )
                } else {
                    GetPosTransactionsParkedResponse(response.status, response.headers.toMap(), null)
                }
            }


    /**
     * Returns all booked POS transactions
     * Returns all booked POS transactions.
     * @return GetPosTransactionsBookedResponse
     */
    suspend fun getPosTransactionsBooked(
        parameterConfiguration: (GetPosTransactionsBookedParameter) -> Unit = {},
    ): GetPosTransactionsBookedResponse =
        GetPosTransactionsBookedParameter()
            .also(parameterConfiguration)
            .let { parameterObject ->
                val response = httpClient.get("$baseUrl/pos-next/v1/service/pos-transactions/booked") {
                    // As in the parked call, unset (null) fields are left out of the query.
                    parameter("source", parameterObject.source)
                    parameter("page", parameterObject.page)
                    parameter("size", parameterObject.size)
                    parameter("number", parameterObject.number)
                    parameter("posId", parameterObject.posId)
                    parameter("organizationalUnitId", parameterObject.organizationalUnitId)
                    parameter("sort", parameterObject.sort)
                    parameter("sortDirection", parameterObject.sortDirection)
                    parameter("skipCount", parameterObject.skipCount)
                    parameter("finishTimeStart", parameterObject.finishTimeStart)
                    parameter("finishTimeEnd", parameterObject.finishTimeEnd)
                }
                // Same rule as the parked call: only 200 yields a decoded body, anything else a
                // null body.
                if (response.status.value == 200) {
                    GetPosTransactionsBookedResponse(
                        response.status,
                        response.headers.toMap(),
                        response.body<ServicePagePosTransactionSchema>()
                    )
                } else {
                    GetPosTransactionsBookedResponse(response.status, response.headers.toMap(), null)
                }
            }

}
