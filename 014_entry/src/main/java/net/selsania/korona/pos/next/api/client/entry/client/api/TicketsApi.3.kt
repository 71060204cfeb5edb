package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema

/**
 * Each call builds its URL by appending "/services/v2/..." to baseUrl, so baseUrl should not end
 * with a slash, or the path will contain "//". Non-2xx statuses come back as values, not
 * exceptions, for the statuses handled below.
 */
class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    /**
     * Adds a new ticket entry to a ticket
     *
     * @param userIdentifier identifier of the user
     * @param ticketId      object ID of the ticket
     * @param requestBody   the ticket entry to add
     * @return CreateTicketEntryResponse
     */
    public suspend fun createTicketEntry(
        userIdentifier: kotlin.String,
        ticketId: kotlinx.uuid.UUID,
        requestBody: net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema,
    ): CreateTicketEntryResponse {
        // userIdentifier is inserted exactly as given. The UUIDs are inserted in their string
        // form, giving baseUrl/services/v2/{user}/tickets/{ticketId}/ticketEntries.
        val response = httpClient.post(baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries") {
            setBody(requestBody)
        }
        // Only one typed body field is set, chosen by status. Any other status decodes no body, so
        // callers must check the status before reading a field.
        return when (response.status.value) {
            200 -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(),
                createTicketEntry200Response=response.body<ModelReferenceSchema>(),
            )
            400 -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(),
                createTicketEntry400Response=response.body<BadRequestErrorSchema>(),
            )
            404 -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(),
                createTicketEntry404Response=response.body<NotFoundErrorSchema>(),
            )
            else -> CreateTicketEntryResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

    /**
     * Returns a ticket entry
     *
     * @param userIdentifier identifier of the user
     * @param ticketId      object ID of the ticket
     * @param ticketEntryId object ID of the ticket entry
     * @return GetTicketEntryResponse
     */
    public suspend fun getTicketEntry(
        userIdentifier: kotlin.String,
        ticketId: kotlinx.uuid.UUID,
        ticketEntryId: kotlinx.uuid.UUID,
    ): GetTicketEntryResponse {
        val response = httpClient.get(baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries/" + ticketEntryId)
        // A 400 here falls to else, unlike createTicketEntry, so no error body is decoded.
        return when (response.status.value) {
            200 -> GetTicketEntryResponse(
                response.status,
                response.headers.toMap(),
                getTicketEntry200Response=response.body<TicketEntrySchema>(),
            )
            404 -> GetTicketEntryResponse(
                response.status,
                response.headers.toMap(),
                getTicketEntry404Response=response.body<NotFoundErrorSchema>(),
            )
            else -> GetTicketEntryResponse(
                response.status,
                response.headers.toMap(),
            )
        }
    }

}
