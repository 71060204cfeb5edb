package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.http.HttpStatusCode
import kotlinx.datetime.Instant
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ConflictErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema

class TicketsApi {

	/**
	 * Every filter defaults to null, and the fields are vars so one instance can be filled in step
	 * by step.
	 */
	data class GetTicketsParameter(
		var page: Int? = null,
		var pageSize: Int? = null,
		var ticketNumber: String? = null,
		var createDateFrom: Instant? = null,
		var createDateTo: Instant? = null,
		var deactivationDateFrom: Instant? = null,
		var deactivationDateTo: Instant? = null,
		var locked: Boolean? = null,
		var lockedDateFrom: Instant? = null,
		var lockedDateTo: Instant? = null,
		var customerNumber: String? = null,
		var lastname: String? = null,
		var firstname: String? = null
	)

	/**
	 * Each body field holds the schema for the status code in its name. Headers map to lists
	 * because HTTP allows repeated headers.
	 */
	data class GetTicketsResponse(
		val httpStatus: HttpStatusCode,
		val headers: Map<String, List<String>>,
		val response200Body: List<TicketSchema>? = null,
		val response400Body: BadRequestErrorSchema? = null,
		val response404Body: NotFoundErrorSchema? = null
	)

	/**
	 * A 200 here carries a ModelReferenceSchema rather than a ticket list.
	 */
	data class CreateTicketResponse(
		val httpStatus: HttpStatusCode,
		val headers: Map<String, List<String>>,
		val response200Body: ModelReferenceSchema? = null,
		val response400Body: BadRequestErrorSchema? = null,
		val response409Body: ConflictErrorSchema? = null
	)

}
