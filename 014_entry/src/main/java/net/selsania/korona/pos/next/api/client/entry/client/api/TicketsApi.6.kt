package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketBulkSchema

class TicketsApi (
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {

    suspend fun deleteTicketImage(userIdentifier: kotlin.String, ticketId: kotlinx.uuid.UUID): DeleteTicketImageResponse {
        // userIdentifier is inserted as given, so it must already be a single valid path segment.
        val localVariableUrl = "$baseUrl/services/v2/$userIdentifier/tickets/$ticketId/image"
        val localVariableExecute = httpClient.delete(localVariableUrl)

        // Only 400 and 404 bodies are decoded. Every other status, success included, yields just
        // the status and headers, so callers must check the status rather than a null schema.
        return when (localVariableExecute.status.value) {
            400 -> DeleteTicketImageResponse(status = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), badRequestSchema = localVariableExecute.call.body<BadRequestErrorSchema>())
            404 -> DeleteTicketImageResponse(status = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), notFoundSchema = localVariableExecute.call.body<NotFoundErrorSchema>())
            else -> DeleteTicketImageResponse(status = localVariableExecute.status, headers = localVariableExecute.headers.toMap())
        }
    }

    suspend fun createTickets(userIdentifier: kotlin.String, requestBody: kotlin.collections.List<TicketBulkSchema>): CreateTicketsResponse {
        // Same URL as updateTickets. Only the HTTP method tells the server to create rather than
        // update.
        val localVariableUrl = "$baseUrl/services/v2/$userIdentifier/ticketBulk"
        val localVariableBody = requestBody
        val localVariableExecute = httpClient.post(localVariableUrl) {
            setBody(localVariableBody)
        }

        return when (localVariableExecute.status.value) {
            // Only exactly 200 gets a parsed result list. Any other status, even another 2xx,
            // returns without a body.
            200 -> CreateTicketsResponse(status = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), body = localVariableExecute.call.body<kotlin.collections.List<AddOrUpdateResultSchema>>())
            else -> CreateTicketsResponse(status = localVariableExecute.status, headers = localVariableExecute.headers.toMap())
        }
    }

    suspend fun updateTickets(userIdentifier: kotlin.String, requestBody: kotlin.collections.List<TicketBulkSchema>): UpdateTicketsResponse {
        val localVariableUrl = "$baseUrl/services/v2/$userIdentifier/ticketBulk"
        val localVariableBody = requestBody
        // PATCH on the bulk URL updates. POST on the same URL creates.
        val localVariableExecute = httpClient.patch(localVariableUrl) {
            setBody(localVariableBody)
        }

        return when (localVariableExecute.status.value) {
            200 -> UpdateTicketsResponse(status = localVariableExecute.status, headers = localVariableExecute.headers.toMap(), body = localVariableExecute.call.body<kotlin.collections.List<AddOrUpdateResultSchema>>())
            else -> UpdateTicketsResponse(status = localVariableExecute.status, headers = localVariableExecute.headers.toMap())
        }
    }

}
