package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.serialization.SerialName
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntryLogSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema

class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    /**
     * The serial names fix the strings written into the JSON-encoded logTypes filter, so renaming
     * a constant would not change what is sent.
     */
    enum class LogTypesEnum {
        @SerialName(value = "TICKET_CREATION") TICKET_CREATION,
        @SerialName(value = "TICKET_UPDATE") TICKET_UPDATE,
        @SerialName(value = "TICKET_EXTENSION") TICKET_EXTENSION,
        @SerialName(value = "TICKET_VALIDATION") TICKET_VALIDATION,
        @SerialName(value = "ENTRY_PREPARATION") ENTRY_PREPARATION,
        @SerialName(value = "ENTRY_COMMITMENT") ENTRY_COMMITMENT
    }

    suspend fun getTicketEntryLogs(userIdentifier: String, parameterConfiguration: GetTicketEntryLogsParameter.() -> Unit = {}): GetTicketEntryLogsResponse {
        // Each call starts from a fresh parameter object, and the default empty lambda leaves
        // every filter null. Null values are omitted from the query, so no filter is sent.
        val param = GetTicketEntryLogsParameter().apply(parameterConfiguration)
        val path = "$baseUrl/services/v2/$userIdentifier/ticketEntryLogs"
        val httpResponse = httpClient.get(path) {
            parameter("timeFrom", param.timeFrom)
            parameter("timeTo", param.timeTo)
            // list filters are sent as a JSON array
            parameter("logTypes", param.logTypes?.let { json.encodeToString(it) })
            parameter("ticketNumber", param.ticketNumber)
            parameter("organizationalUnitNumber", param.organizationalUnitNumber)
            parameter("productNumber", param.productNumber)
            parameter("receiptNumber", param.receiptNumber)
            parameter("page", param.page)
            parameter("pageSize", param.pageSize)
        }
        // The body is decoded only for a 200 response; every other status yields a null list, so
        // callers must check the returned status before using the data.
        return GetTicketEntryLogsResponse(httpResponse.status, httpResponse.headers.toMap(), if (HttpStatusCode.OK.value == httpResponse.status.value) httpResponse.body<List<TicketEntryLogSchema>>() else null)
    }

    suspend fun getTicketsSupplemental(userIdentifier: String, parameterConfiguration: GetTicketsSupplementalParameter.() -> Unit = {}): GetTicketsSupplementalResponse {
        val param = GetTicketsSupplementalParameter().apply(parameterConfiguration)
        val path = "$baseUrl/services/v2/$userIdentifier/supplemental/getTickets"
        val httpResponse = httpClient.get(path) {
            // list filters are sent as a JSON array
            parameter("ticketNumber", param.ticketNumber?.let { json.encodeToString(it) })
        }
        // A 200 fills only the ticket list and a 400 fills only the error schema; any other status
        // leaves both null.
        return GetTicketsSupplementalResponse(httpResponse.status, httpResponse.headers.toMap(), when (httpResponse.status.value) {
            HttpStatusCode.OK.value -> httpResponse.body<List<TicketSchema>>()
            else -> null
        }, when (httpResponse.status.value) {
            HttpStatusCode.BadRequest.value -> httpResponse.body<BadRequestErrorSchema>()
            else -> null
        })
    }

}
