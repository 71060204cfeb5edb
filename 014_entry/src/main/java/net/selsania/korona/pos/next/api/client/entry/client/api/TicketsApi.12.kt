package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketEntrySchema

class TicketsApi(private val httpClient: HttpClient, private val baseUrl: String) {

    /**
     * Requests the supplemental ticket entries of the given user.
     * @param userIdentifier identifier of the user, placed in the request path (required)
     * @param parameterConfiguration contains all possible parameter for the request, encapsulated in builder class
     * @return GetTicketEntriesSupplementalResponse
     */
    suspend fun getTicketEntriesSupplemental(userIdentifier: kotlin.String, parameterConfiguration: (GetTicketEntriesSupplementalParameter) -> Unit = {}): GetTicketEntriesSupplementalResponse {
        // The default configuration changes nothing, so the request carries only the values the
        // parameter class starts with.
        val parameter = GetTicketEntriesSupplementalParameter().also(parameterConfiguration)

        // create an each time new request for `getTicketEntriesSupplemental` operation
        val url = this.baseUrl + "/services/v2/" + userIdentifier + "/supplemental/getTicketEntries"

        val response = HttpStatement(HttpRequestBuilder().also {
            it.url(url)
            // Ktor leaves the query parameter out when ticketNumber is null.
            it.parameter("ticketNumber", parameter.ticketNumber)
            it.method = HttpMethod.Get
        }, httpClient).execute()
        // Only 200, 400 and 404 bodies are decoded, each into its own field. Any other status
        // returns just status and headers, and its body is never read.
        when (response.status.value) {
            HttpStatusCode.OK.value -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap(), response.call.body<List<TicketEntrySchema>>())
            HttpStatusCode.BadRequest.value -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap(), badRequest = response.call.body<BadRequestErrorSchema>())
            HttpStatusCode.NotFound.value -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap(), notFound = response.call.body<NotFoundErrorSchema>())
            else -> return GetTicketEntriesSupplementalResponse(response.status, response.headers.toMap())
        }
    }

}
