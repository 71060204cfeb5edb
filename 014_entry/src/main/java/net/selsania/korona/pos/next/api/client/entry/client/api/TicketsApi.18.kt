package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.http.HttpStatusCode
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema

/**
 * Holds, among others, the nested response and parameter types used by the ticket
 * supplemental operations: update, unlock, lock and exchange.
 */
class TicketsApi {

    /**
     * Headers map to lists because one header name may carry several values.
     */
    data class UpdateTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: List<AddOrUpdateResultSchema>? = null,

        val response400Body: BadRequestErrorSchema? = null
    )

    data class UnlockTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: List<AddOrUpdateResultSchema>? = null,

        val response400Body: BadRequestErrorSchema? = null
    )

    data class LockTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: List<AddOrUpdateResultSchema>? = null,

        val response400Body: BadRequestErrorSchema? = null
    )

    /**
     * Both numbers are mutable and default to null, so nothing here forces a caller to set them.
     */
    data class ExchangeTicketSupplementalParameter(
        var oldTicketNumber: String? = null,
        var newTicketNumber: String? = null
    )

    /**
     * Unlike the update, unlock and lock responses, this one can carry a 404 body and returns a
     * single reference rather than a list; all bodies default to null, so read the one matching
     * httpStatus.
     */
    data class ExchangeTicketSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,

        val response200Body: ModelReferenceSchema? = null,

        val response400Body: BadRequestErrorSchema? = null,

        val response404Body: NotFoundErrorSchema? = null
    )
}
