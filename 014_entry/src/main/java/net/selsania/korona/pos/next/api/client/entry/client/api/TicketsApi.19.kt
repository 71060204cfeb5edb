package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntryLogSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema

// Holds the nested enum and the parameter and response holder types for the
// ticket entry log and supplemental ticket lookups.
public class TicketsApi {

    public enum class LogTypesEnum {
        @SerialName("TICKET_CREATION")
        TICKET_CREATION,

        @SerialName("TICKET_UPDATE")
        TICKET_UPDATE,

        @SerialName("TICKET_EXTENSION")
        TICKET_EXTENSION,

        @SerialName("TICKET_VALIDATION")
        TICKET_VALIDATION,

        @SerialName("ENTRY_PREPARATION")
        ENTRY_PREPARATION,

        @SerialName("ENTRY_COMMITMENT")
        ENTRY_COMMITMENT,
    }

    public data class GetTicketEntryLogsParameter(
        var timeFrom: Instant? = null,
        var timeTo: Instant? = null,
        var logTypes: List<LogTypesEnum>? = null,
        var ticketNumber: String? = null,
        var organizationalUnitNumber: String? = null,
        var productNumber: String? = null,
        var receiptNumber: String? = null,
        var page: Int? = null,
        var pageSize: Int? = null,
    )

    /**
     * Holds only a 200 body. Unlike GetTicketsSupplementalResponse, there is no field for a 400
     * error payload.
     */
    public data class GetTicketEntryLogsResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<TicketEntryLogSchema>? = null,
    )

    /**
     * Takes a list of ticket numbers, while GetTicketEntriesSupplementalParameter takes a single
     * one.
     */
    public data class GetTicketsSupplementalParameter(
        var ticketNumber: List<String>? = null,
    )

    public data class GetTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<TicketSchema>? = null,
        val response400Body: BadRequestErrorSchema? = null,
    )

    public data class GetTicketEntriesSupplementalParameter(
        var ticketNumber: String? = null,
    )
}
