package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketNumberBulkSchema
import net.selsania.korona.pos.next.api.client.entry.model.UpdateTicketDataSchema

class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    // Sends the ticket updates as a PATCH request; 200 yields the results, 400 the error schema.
    suspend fun updateTicketsSupplemental(
        userIdentifier: String,
        requestBody: List<UpdateTicketDataSchema>
    ): UpdateTicketsSupplementalResponse {
        // baseUrl is joined directly before "/services", so it should not end with a slash.
        val response = httpClient.patch("$baseUrl/services/v2/$userIdentifier/supplemental/updateTickets") {
            setBody(requestBody)
        }
        // Matches on the numeric code, so any other success status such as 201 or 204 falls to the
        // else branch, and its body is never read.
        return when (response.status.value) {
            200 -> UpdateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                response.body<List<AddOrUpdateResultSchema>>()
            )
            // The results stay null here so the error schema lands in the fourth argument; a
            // caller tells the two cases apart by which one is set.
            400 -> UpdateTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                null,
                response.body<BadRequestErrorSchema>()
            )
            else -> UpdateTicketsSupplementalResponse(response.status, response.headers.toMap())
        }
    }

    // Sends the ticket numbers to unlock as a PATCH request; 200 yields the results, 400 the error schema.
    suspend fun unlockTicketsSupplemental(
        userIdentifier: String,
        requestBody: List<TicketNumberBulkSchema>
    ): UnlockTicketsSupplementalResponse {
        val response = httpClient.patch("$baseUrl/services/v2/$userIdentifier/supplemental/unlockTickets") {
            setBody(requestBody)
        }
        // The unlock call returns the same AddOrUpdateResultSchema list as the update call.
        return when (response.status.value) {
            200 -> UnlockTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                response.body<List<AddOrUpdateResultSchema>>()
            )
            400 -> UnlockTicketsSupplementalResponse(
                response.status,
                response.headers.toMap(),
                null,
                response.body<BadRequestErrorSchema>()
            )
            else -> UnlockTicketsSupplementalResponse(response.status, response.headers.toMap())
        }
    }
}
