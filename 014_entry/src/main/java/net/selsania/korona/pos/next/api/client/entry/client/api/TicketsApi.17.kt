package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.http.HttpStatusCode
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema

/**
 * Every body field defaults to null, so a status without a matching field leaves all bodies null;
 * check httpStatus before reading a body.
 */
class TicketsApi {
    /**
     * Declares no error body, so any failure shows only in httpStatus and headers.
     */
    data class UpdateTicketsResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )
    data class CreateTicketsSupplementalResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: List<AddOrUpdateResultSchema>? = null,
        val response400Body: BadRequestErrorSchema? = null,
    )
    data class GetTicketResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: net.selsania.korona.pos.next.api.client.entry.model.TicketSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )
    data class UpdateTicketResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
        val response409Body: ConflictErrorSchema? = null,
    )
    /**
     * Has no success body field, so a successful delete shows only in httpStatus and headers.
     */
    data class DeleteTicketResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )
}
