package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.ServicePageCustomerOrderSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePageEndOfDayStatementSchema

/**
 * Each request URL is baseUrl followed by a path that starts with "/", so a baseUrl ending in "/"
 * produces "//" in the URL.
 */
class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {

    suspend fun getCustomerOrders(
        parameterConfiguration: GetCustomerOrdersParameter.() -> Unit = {},
    ): GetCustomerOrdersResponse {
        // The configuration lambda runs on a fresh parameter object, so with the default empty
        // lambda every field keeps its constructor default.
        val parameter = GetCustomerOrdersParameter().apply(parameterConfiguration)
        val url = "/pos-next/v1/service/customer-orders"

        val response = httpClient.get("$baseUrl$url") {
            // Ktor's parameter() adds nothing for a null value, so unset filters are left out of
            // the query string rather than sent empty.
            parameter("page", parameter.page)
            parameter("size", parameter.size)
            parameter("pickUpTimeStart", parameter.pickUpTimeStart)
            parameter("pickUpTimeEnd", parameter.pickUpTimeEnd)
            parameter("number", parameter.number)
            parameter("revision", parameter.revision)
            parameter("sort", parameter.sort)
            parameter("sortDirection", parameter.sortDirection)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            return GetCustomerOrdersResponse(
                response.status,
                response.headers.toMap(),
            )
        }

        // A payload that fails to deserialize makes body() throw, and that exception reaches the
        // caller.
        val schema = response.body<ServicePageCustomerOrderSchema>()

        return GetCustomerOrdersResponse(
            response.status,
            response.headers.toMap(),
            schema,
        )
    }

    // EndOfDayStatement

    suspend fun getEndOfDayStatements(
        parameterConfiguration: GetEndOfDayStatementsParameter.() -> Unit = {},
    ): GetEndOfDayStatementsResponse {
        val parameter = GetEndOfDayStatementsParameter().apply(parameterConfiguration)
        val url = "/pos-next/v1/service/end-of-day-statements"

        val response = httpClient.get("$baseUrl$url") {
            // Null fields are left out of the query, as in getCustomerOrders.
            parameter("source", parameter.source)
            parameter("page", parameter.page)
            parameter("size", parameter.size)
        }

        // Any status other than 200 is returned without a body
        if (response.status.value != 200) {
            return GetEndOfDayStatementsResponse(
                response.status,
                response.headers.toMap(),
            )
        }

        val schema = response.body<ServicePageEndOfDayStatementSchema>()

        return GetEndOfDayStatementsResponse(
            response.status,
            response.headers.toMap(),
            schema,
        )
    }
}
