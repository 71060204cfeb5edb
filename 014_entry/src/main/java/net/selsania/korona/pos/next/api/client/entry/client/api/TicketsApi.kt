package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketSchema

/**
 * Client for the tickets endpoints. The ticket listing call builds the
 * request from the query parameters, sends it, and maps the response status
 * to a GetTicketsResponse.
 */
class TicketsApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {

    suspend fun getTickets(
        userIdentifier: String,
        parameterConfiguration: GetTicketsParameter.() -> Unit = {},
    ): GetTicketsResponse {
        // Each call configures a fresh GetTicketsParameter, so filter settings never carry over
        // between calls. The default empty lambda sends no filters beyond what GetTicketsParameter
        // presets.
        val param = GetTicketsParameter().apply(parameterConfiguration)
        val response = httpClient.get(buildString {
            append(baseUrl)
            append("/services/v2/")
            append(userIdentifier)
            append("/tickets")
        }) {
            // Ktor's parameter() skips null values, so unset filters are left out of the query
            // entirely.
            parameter("page", param.page)
            parameter("pageSize", param.pageSize)
            parameter("ticketNumber", param.ticketNumber)
            parameter("createDateFrom", param.createDateFrom)
            parameter("createDateTo", param.createDateTo)
            parameter("deactivationDateFrom", param.deactivationDateFrom)
            parameter("deactivationDateTo", param.deactivationDateTo)
            parameter("locked", param.locked)
            parameter("lockedDateFrom", param.lockedDateFrom)
            parameter("lockedDateTo", param.lockedDateTo)
            parameter("customerNumber", param.customerNumber)
            parameter("lastname", param.lastname)
            parameter("firstname", param.firstname)
        }
        // Only 200, 400 and 404 have their bodies read. Any other status returns just the status
        // and headers.
        return when (response.status.value) {
            200 -> GetTicketsResponse(
                status = response.status,
                headers = response.headers.toMap(),
                response200 = response.body<List<TicketSchema>>(),
            )
            400 -> GetTicketsResponse(
                status = response.status,
                headers = response.headers.toMap(),
                response400 = response.body<BadRequestErrorSchema>(),
            )
            404 -> GetTicketsResponse(
                status = response.status,
                headers = response.headers.toMap(),
                response404 = response.body<NotFoundErrorSchema>(),
            )
            else -> GetTicketsResponse(
                status = response.status,
                headers = response.headers.toMap(),
            )
        }
    }
}
