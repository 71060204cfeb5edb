package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.bodyNullable
import io.ktor.client.request.delete
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.util.reflect.typeInfo
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema

/**
 * Wraps the ticket entry endpoints under baseUrl +
 * "/services/v2/{userIdentifier}/tickets/{ticketId}/ticketEntries/{ticketEntryId}" and maps status
 * codes to typed response fields.
 */
class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

    @Suppress("USELESS_CAST")
    public suspend fun updateTicketEntry(
        userIdentifier: String,
        ticketId: UUID,
        ticketEntryId: UUID,
        requestBody: TicketEntrySchema
    ): UpdateTicketEntryResponse {
        // userIdentifier is joined into the path as is, so it must not contain '/' or characters
        // that need escaping.
        val response = this.httpClient.post(
            this.baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries/" + ticketEntryId
        ) {
            setBody(requestBody)
        }
        when (response.status.value) {
            // Each branch casts the read body to a non-null type, so an empty or null body throws
            // instead of returning.
            200 -> return UpdateTicketEntryResponse(
                code = response.status,
                headers = response.headers.toMap(),
                success = response.call.bodyNullable(typeInfo<ModelReferenceSchema>()) as ModelReferenceSchema
            )

            400 -> return UpdateTicketEntryResponse(
                code = response.status,
                headers = response.headers.toMap(),
                badrequest = response.call.bodyNullable(typeInfo<BadRequestErrorSchema>()) as BadRequestErrorSchema
            )

            404 -> return UpdateTicketEntryResponse(
                code = response.status,
                headers = response.headers.toMap(),
                notfound = response.call.bodyNullable(typeInfo<NotFoundErrorSchema>()) as NotFoundErrorSchema
            )
        }

        // Any status other than 200, 400 or 404 comes back with only code and headers, and the
        // body is never read.
        return UpdateTicketEntryResponse(code = response.status, headers = response.headers.toMap())
    }

    @Suppress("USELESS_CAST")
    public suspend fun deleteTicketEntry(
        userIdentifier: String,
        ticketId: UUID,
        ticketEntryId: UUID,
    ): DeleteTicketEntryResponse {
        val response = this.httpClient.delete(
            this.baseUrl + "/services/v2/" + userIdentifier + "/tickets/" + ticketId + "/ticketEntries/" + ticketEntryId
        ) {
        }
        // There is no 200 branch, so a successful delete returns just code and headers.
        when (response.status.value) {
            400 -> return DeleteTicketEntryResponse(
                code = response.status,
                headers = response.headers.toMap(),
                badrequest = response.call.bodyNullable(typeInfo<BadRequestErrorSchema>()) as BadRequestErrorSchema
            )

            404 -> return DeleteTicketEntryResponse(
                code = response.status,
                headers = response.headers.toMap(),
                notfound = response.call.bodyNullable(typeInfo<NotFoundErrorSchema>()) as NotFoundErrorSchema
            )
        }

        return DeleteTicketEntryResponse(code = response.status, headers = response.headers.toMap())
    }
}
