package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.ServicePageCustomerOrderSchema
import net.selsania.korona.pos.next.api.client.app.model.ServicePageEndOfDayStatementSchema

class ServiceApi {
    public enum class GetCustomerOrdersSortDirectionEnum {
        /**
         * The SerialName strings, not the constant names, are the serialized values, so renaming a
         * constant keeps its wire form.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING,
    }

    /**
     * Every field defaults to null, so any subset can be set.
     */
    data class GetCustomerOrdersParameter(
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var pickUpTimeStart: kotlinx.datetime.Instant? = null,
        var pickUpTimeEnd: kotlinx.datetime.Instant? = null,
        var number: kotlin.String? = null,
        var revision: kotlin.Int? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetCustomerOrdersSortDirectionEnum? = null,
    )

    /**
     * The body defaults to null, so a response built from only status and headers carries no page.
     * Each header name maps to a list because a header can repeat.
     */
    data class GetCustomerOrdersResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ServicePageCustomerOrderSchema? = null
    )

    public enum class GetEndOfDayStatementsSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL,
    }

    data class GetEndOfDayStatementsParameter(
        var source: GetEndOfDayStatementsSourceEnum? = null,
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
    )

    data class GetEndOfDayStatementsResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ServicePageEndOfDayStatementSchema? = null
    )

}
