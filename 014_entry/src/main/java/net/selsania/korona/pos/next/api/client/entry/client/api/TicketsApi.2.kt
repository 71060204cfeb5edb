package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema

/**
 * baseUrl should have no trailing slash, because each path is appended with its own leading "/".
 */
public class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Creates a new ticket
     *
     * @param userIdentifier user identifier
     * @param requestBody the ticket to create
     * @return [CreateTicketResponse]
     */
    public suspend fun createTicket(
        userIdentifier: String,
        requestBody: TicketSchema,
    ): CreateTicketResponse {
        val response = httpClient.post("$baseUrl/services/v2/${userIdentifier}/tickets") {
            // The client needs a content-negotiation serializer for TicketSchema, or the request
            // cannot be encoded.
            setBody(requestBody)
        }

        // Only the statuses listed here have their body read and decoded. Any other status,
        // including other 2xx codes such as 201, returns just the status and headers, and every
        // resultOf field stays null.
        return when (response.status.value) {
            200 -> CreateTicketResponse(
                status = response.status,
                headers = response.headers.toMap(),
                resultOf200 = response.body<ModelReferenceSchema>(),
            )
            400 -> CreateTicketResponse(
                status = response.status,
                headers = response.headers.toMap(),
                resultOf400 = response.body<BadRequestErrorSchema>(),
            )
            409 -> CreateTicketResponse(
                status = response.status,
                headers = response.headers.toMap(),
                resultOf409 = response.body<ConflictErrorSchema>(),
            )
            else -> CreateTicketResponse(response.status, response.headers.toMap())
        }
    }

    /**
     * Fetches the entries of a ticket
     *
     * @param userIdentifier user identifier
     * @param ticketId id of the ticket
     * @return [GetTicketEntriesResponse]
     */
    public suspend fun getTicketEntries(
        userIdentifier: String,
        ticketId: UUID,
    ): GetTicketEntriesResponse {
        val response = httpClient.get("$baseUrl/services/v2/${userIdentifier}/tickets/${ticketId}/ticketEntries")

        return when (response.status.value) {
            // The reified type keeps the element type, so the entries decode as TicketEntrySchema
            // rather than raw JSON.
            200 -> GetTicketEntriesResponse(
                status = response.status,
                headers = response.headers.toMap(),
                resultOf200 = response.body<List<TicketEntrySchema>>(),
            )
            404 -> GetTicketEntriesResponse(
                status = response.status,
                headers = response.headers.toMap(),
                resultOf404 = response.body<NotFoundErrorSchema>(),
            )
            else -> GetTicketEntriesResponse(response.status, response.headers.toMap())
        }
    }
}
