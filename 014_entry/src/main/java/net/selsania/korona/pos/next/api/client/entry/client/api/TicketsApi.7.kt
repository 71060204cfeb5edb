package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.CreateTicketDataSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema

/**
 * Suspend calls that create supplemental tickets and fetch a single ticket,
 * mapping each HTTP status to its response type.
 */
public class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {
    /**
     * Posts all ticket data for the user in one request. On 200 the body is read as a list of
     * AddOrUpdateResultSchema.
     */
    public suspend fun createTicketsSupplemental(
        userIdentifier: String,
        requestBody: List<CreateTicketDataSchema>
    ): CreateTicketsSupplementalResponse {
        val response = httpClient.post("$baseUrl/services/v2/$userIdentifier/supplemental/createTickets") {
            setBody(requestBody)
        }

        // Only 200 and 400 bodies are decoded. Any other status, including other 2xx codes,
        // returns just status and headers with no payload, so callers must check the status first.
        return when (response.status.value) {
            200 -> CreateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                response.body<List<AddOrUpdateResultSchema>>()
            )
            400 -> CreateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                badRequest = response.body<BadRequestErrorSchema>()
            )
            else -> CreateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap()
            )
        }
    }

    /**
     * Returns an existing ticket identified by the ticket's UUID.
     * Returns a 404 error if the ticket does not exist.
     *
     * @param ticketId The ticket's UUID.
     */
    public suspend fun getTicket(userIdentifier: String, ticketId: UUID): GetTicketResponse {
        // The UUID's string form becomes the final path segment.
        val response = httpClient.get("$baseUrl/services/v2/$userIdentifier/tickets/$ticketId")

        // Only 200 and 404 bodies are decoded. Any other status returns status and headers alone,
        // with neither a ticket nor an error body.
        return when (response.status.value) {
            200 -> GetTicketResponse(
                response.status,
                response.headers.toMap(),
                response.body<TicketSchema>()
            )
            404 -> GetTicketResponse(
                response.status,
                response.headers.toMap(),
                notFound = response.body<NotFoundErrorSchema>()
            )
            else -> GetTicketResponse(
                response.status,
                response.headers.toMap()
            )
        }
    }
}
