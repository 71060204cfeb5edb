package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.http.HttpStatusCode
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema

/**
 * Holds the nested response holder types for the ticket entry endpoints, each
 * keeping the HTTP status, the response headers and the bodies for its
 * documented status codes.
 */
class TicketsApi {
    /**
     * An empty 200 list and a null body are different cases.
     */
    data class GetTicketEntriesResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: kotlin.collections.List<TicketEntrySchema>? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Bodies default to null and nothing ties a body to httpStatus, so check the status or
     * null-test each body.
     */
    data class CreateTicketEntryResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Headers map each name to a list since a header may repeat.
     */
    data class GetTicketEntryResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: TicketEntrySchema? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

    /**
     * Same shape as CreateTicketEntryResponse: a 200 returns a ModelReferenceSchema, not the
     * entry.
     */
    data class UpdateTicketEntryResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null
    )

}
