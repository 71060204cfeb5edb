package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.app.model.JsonFilterSchema

/**
 * Groups the parameter, response and enum types for the service requests and holds no state of its
 * own.
 */
class ServiceApi {

    enum class GetPosTransactionsParkedSortDirectionEnum {
        /**
         * SerialName fixes the serialized text, so renaming a constant does not change what is
         * sent. Keep the strings as they are.
         */
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }

    /**
     * Configure optional parameters for accessing parked pos transactions
     * @property page Page index
     * @property size The size of the page to be returned
     * @property number Number
     * @property sort Sorting criteria
     * @property sortDirection Sort direction
     * @property filters JsonFilterSchema filters
     */
    data class GetPosTransactionsParkedParameter (
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var number: kotlin.String? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetPosTransactionsParkedSortDirectionEnum? = null,
        var filters: kotlin.collections.List<JsonFilterSchema>? = null
    )

    /**
     * Carries the status and headers of any reply. response200Body defaults to null, so check
     * httpStatus before relying on it. Each header name maps to a list because one header may
     * occur more than once.
     */
    data class GetPosTransactionsParkedResponse (
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema? = null,
    )

    /**
     * Limits the booked-transaction source to these two values. A null source in the parameter
     * class means none was chosen.
     */
    enum class GetPosTransactionsBookedSourceEnum {
        @SerialName(value = "BACKOFFICE") BACKOFFICE,
        @SerialName(value = "LOCAL") LOCAL
    }

    /**
     * This enum is separate from the parked-transactions one even though the values match, so each
     * request keeps its own type.
     */
    enum class GetPosTransactionsBookedSortDirectionEnum {
        @SerialName(value = "ASCENDING") ASCENDING,
        @SerialName(value = "DESCENDING") DESCENDING
    }

    /**
     * Configure optional parameters for accessing booked pos transactions
     * @property source Source where the POS transaction was booked
     * @property page Page index
     * @property size The size of the page to be returned
     * @property number Number
     * @property posId POS id
     * @property organizationalUnitId OrganizationalUnit id
     * @property sort Sorting criteria
     * @property sortDirection Sort direction
     * @property skipCount Skip count
     * @property finishTimeStart Start of the time interval in which the POS transaction was finished
     * @property finishTimeEnd End of the time interval in which the POS transaction was finished
     */
    data class GetPosTransactionsBookedParameter (
        var source: GetPosTransactionsBookedSourceEnum? = null,
        var page: kotlin.Int? = null,
        var size: kotlin.Int? = null,
        var number: kotlin.String? = null,
        var posId: kotlinx.uuid.UUID? = null,
        var organizationalUnitId: kotlinx.uuid.UUID? = null,
        var sort: kotlin.String? = null,
        var sortDirection: GetPosTransactionsBookedSortDirectionEnum? = null,
        var skipCount: kotlin.Boolean? = null,
        var finishTimeStart: Instant? = null,
        var finishTimeEnd: Instant? = null
    )

}
