package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketImageSchema

class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Reads a ticket's image; statuses other than 200 and 404 come back without a body.
     */
    suspend fun getTicketImage(userIdentifier: String, ticketId: UUID): GetTicketImageResponse {
        // userIdentifier goes into the path unencoded, so a slash or '?' in it changes the route.
        // Example: "u1" gives /services/v2/u1/tickets/<uuid>/image.
        val path = "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/image"
        // Plain concatenation, so a baseUrl ending in '/' yields a double slash before "services".
        val url = baseUrl + path
        val requestConfig = HttpRequestBuilder().apply {
            url(url)
            method = HttpMethod.Get
        }
        val response = HttpStatement(requestConfig, httpClient).execute()
        // Only exact status codes are matched; any other code, 2xx included, skips reading the
        // body.
        return when (response.status.value) {
            200 -> GetTicketImageResponse(
                status = response.status,
                headers = response.headers.toMap(),
                body = response.body<TicketImageSchema>()
            )
            404 -> GetTicketImageResponse(
                status = response.status,
                headers = response.headers.toMap(),
                error = response.body<NotFoundErrorSchema>()
            )
            else -> GetTicketImageResponse(status = response.status, headers = response.headers.toMap())
        }
    }

    /**
     * Posts a new image for a ticket; statuses other than 200, 400 and 404 come back without a body.
     */
    suspend fun updateTicketImage(userIdentifier: String, ticketId: UUID, requestBody: TicketImageSchema): UpdateTicketImageResponse {
        // Same path rule as the read: userIdentifier is inserted unencoded.
        val path = "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/image"
        val url = baseUrl + path
        val requestConfig = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            url(url)
            setBody(requestBody)
        }
        val response = HttpStatement(requestConfig, httpClient).execute()
        return when (response.status.value) {
            200 -> UpdateTicketImageResponse(
                status = response.status,
                headers = response.headers.toMap(),
                body = response.body<ModelReferenceSchema>()
            )
            400 -> UpdateTicketImageResponse(
                status = response.status,
                headers = response.headers.toMap(),
                error = response.body<BadRequestErrorSchema>()
            )
            // The 404 body goes to errorValue because error here holds the 400 schema.
            404 -> UpdateTicketImageResponse(
                status = response.status,
                headers = response.headers.toMap(),
                errorValue = response.body<NotFoundErrorSchema>()
            )
            else -> UpdateTicketImageResponse(status = response.status, headers = response.headers.toMap())
        }
    }
}
