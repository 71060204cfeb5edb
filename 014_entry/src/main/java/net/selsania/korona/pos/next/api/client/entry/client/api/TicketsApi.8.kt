package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema

class TicketsApi(
  private val httpClient: HttpClient,
  private val baseUrl: String
) {
  /**
   * Updates an existing ticket
   */
  public suspend fun updateTicket(
    userIdentifier: String,
    ticketId: UUID,
    requestBody: TicketSchema
  ): UpdateTicketResponse {
    // userIdentifier is put into the path as given, so a "/" or "?" inside it changes the URL.
    val response = httpClient.patch("$baseUrl/services/v2/${userIdentifier}/tickets/${ticketId}") {
      setBody(requestBody)
    }
    val responseBody = response.call
    val responseHeaders = response.headers.toMap()
    // Only 200, 400, 404 and 409 have their bodies decoded, each into the field for that status;
    // any other status, including other 2xx codes, gives a response holding just status and
    // headers.
    return when(response.status.value) {
      200 -> UpdateTicketResponse(response.status, responseHeaders, modelReference = responseBody.body())
      400 -> UpdateTicketResponse(response.status, responseHeaders, badRequest = responseBody.body())
      404 -> UpdateTicketResponse(response.status, responseHeaders, notFound = responseBody.body())
      409 -> UpdateTicketResponse(response.status, responseHeaders, conflict = responseBody.body())
      else -> UpdateTicketResponse(response.status, responseHeaders)
    }
  }

  /**
   * Deletes a ticket
   */
  public suspend fun deleteTicket(userIdentifier: String, ticketId: UUID): DeleteTicketResponse {
    val response = httpClient.delete("$baseUrl/services/v2/${userIdentifier}/tickets/${ticketId}") {
    }
    val responseBody = response.call
    val responseHeaders = response.headers.toMap()
    // No status here decodes a success body, so a successful delete, like any status other than
    // 400 or 404, returns only status and headers.
    return when(response.status.value) {
      400 -> DeleteTicketResponse(response.status, responseHeaders, badRequest = responseBody.body())
      404 -> DeleteTicketResponse(response.status, responseHeaders, notFound = responseBody.body())
      else -> DeleteTicketResponse(response.status, responseHeaders)
    }
  }

}
