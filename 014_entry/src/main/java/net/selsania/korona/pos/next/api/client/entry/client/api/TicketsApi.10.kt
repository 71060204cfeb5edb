package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.util.toMap

import net.selsania.korona.pos.next.api.client.entry.model.AddOrUpdateResultSchema
import net.selsania.korona.pos.next.api.client.entry.model.BadRequestErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.ModelReferenceSchema
import net.selsania.korona.pos.next.api.client.entry.model.NotFoundErrorSchema
import net.selsania.korona.pos.next.api.client.entry.model.TicketNumberBulkSchema

class TicketsApi (private val httpClient: HttpClient, private val baseUrl: String) {

    suspend fun lockTicketsSupplemental(userIdentifier: String, requestBody: List<TicketNumberBulkSchema>): LockTicketsSupplementalResponse {
        val response: HttpResponse = httpClient.patch("$baseUrl/services/v2/${userIdentifier}/supplemental/lockTickets") {
            setBody(requestBody)
        }

        // Headers are copied before the body is read and are kept for every status.
        val responseHeaders = response.headers.toMap()

        // Only 200 and 400 bodies are decoded. Any other status returns just status and headers,
        // so callers must check status before reading data1 or data2.
        return when (response.status.value) {
            200 -> LockTicketsSupplementalResponse(
                status = response.status,
                headers = responseHeaders,
                data1 = response.body<List<AddOrUpdateResultSchema>>()
            )
            400 -> LockTicketsSupplementalResponse(
                status = response.status,
                headers = responseHeaders,
                data2 = response.body<BadRequestErrorSchema>()
            )
            else -> LockTicketsSupplementalResponse(
                status = response.status,
                headers = responseHeaders
            )
        }
    }

    /**
     * The callback fills a fresh parameter object on each call. The default empty lambda leaves
     * both ticket numbers at whatever that object starts with.
     */
    suspend fun exchangeTicketSupplemental(userIdentifier: String, parameterConfiguration: (ExchangeTicketSupplementalParameter) -> Unit = {}): ExchangeTicketSupplementalResponse {
        val param = ExchangeTicketSupplementalParameter()
        // Runs before the request is built, so both query parameters see the configured values.
        parameterConfiguration(param)

        val response: HttpResponse = httpClient.patch("$baseUrl/services/v2/${userIdentifier}/supplemental/exchangeTicket") {
            parameter("oldTicketNumber", param.oldTicketNumber)
            parameter("newTicketNumber", param.newTicketNumber)
        }

        val responseHeaders = response.headers.toMap()

        // 200, 400 and 404 each fill a different field (data1, data2, data3). Other statuses,
        // including 500, leave all three unset.
        return when (response.status.value) {
            200 -> ExchangeTicketSupplementalResponse(
                status = response.status,
                headers = responseHeaders,
                data1 = response.body<ModelReferenceSchema>()
            )
            400 -> ExchangeTicketSupplementalResponse(
                status = response.status,
                headers = responseHeaders,
                data2 = response.body<BadRequestErrorSchema>()
            )
            404 -> ExchangeTicketSupplementalResponse(
                status = response.status,
                headers = responseHeaders,
                data3 = response.body<NotFoundErrorSchema>()
            )
            else -> ExchangeTicketSupplementalResponse(
                status = response.status,
                headers = responseHeaders
            )
        }
    }
}
