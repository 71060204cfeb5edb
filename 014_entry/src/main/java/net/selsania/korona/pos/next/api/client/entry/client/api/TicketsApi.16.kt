package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.http.HttpStatusCode
import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketImageSchema

// Response classes for the ticket endpoints.
// Each one pairs the HTTP status and headers with the optional typed bodies for its status codes.
public class TicketsApi {

    /**
     * This response contains the typed bodies for 400 and 404 responses.
     */
    public data class DeleteTicketEntryResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed bodies for 200 and 404 responses.
     */
    public data class GetTicketImageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any

        val response200Body: TicketImageSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed bodies for 200, 400, and 404 responses.
     */
    public data class UpdateTicketImageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any
        val response200Body: ModelReferenceSchema? = null,
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed bodies for 400 and 404 responses.
     */
    public data class DeleteTicketImageResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any
        val response400Body: BadRequestErrorSchema? = null,
        val response404Body: NotFoundErrorSchema? = null,
    )

    /**
     * This response contains the typed body for 200 responses.
     */
    public data class CreateTicketsResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>, // Response headers if any

        val response200Body: List<AddOrUpdateResultSchema>? = null,
    )

}
