package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.uuid.UUID
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema
import net.selsania.korona.pos.next.api.client.app.model.PrintPreviewSchema

class ServiceApi(
    private val httpClient: HttpClient,
    private val baseUrl: String
) {

	/**
	 * Print Preview of this End of Day Statement.
	 */
	suspend fun getEndOfDayStatementByIdPrintPreview(
		id: UUID,
		parameterConfiguration: GetEndOfDayStatementByIdPrintPreviewParameter.() -> Unit = {}
	): GetEndOfDayStatementByIdPrintPreviewResponse {
		val parameter = GetEndOfDayStatementByIdPrintPreviewParameter()
		// The caller's block runs on a fresh parameter object before the request is built, so
		// whatever it sets is what reaches the query.
		parameter.parameterConfiguration()
		val response = httpClient.get("$baseUrl/pos-next/v1/service/end-of-day-statements/$id/print-preview") {
			// a null source is left out of the query by ktor
			parameter("source", parameter.source)
		}

		suspend fun mapOkResponse(response: HttpResponse): GetEndOfDayStatementByIdPrintPreviewResponse {
			val status = response.status
			val headers = response.headers
			return GetEndOfDayStatementByIdPrintPreviewResponse(
				status = status,
				headers = headers.toMap(),
				data = response.body<PrintPreviewSchema>())
		}

		// A 400 carries a failure schema, stored in dataBadRequest and not data.
		suspend fun mapBadRequestResponse(response: HttpResponse): GetEndOfDayStatementByIdPrintPreviewResponse {
			val status = response.status
			val headers = response.headers
			return GetEndOfDayStatementByIdPrintPreviewResponse(
				status = status,
				headers = headers.toMap(),
				dataBadRequest = response.body<FailedServiceResponseSchema>())
		}

		// Only 200 and 400 have their body read and parsed. Any other status, including other 2xx
		// codes, returns just the status and headers, with no data.
		return when (response.status.value) {
			HttpStatusCode.OK.value -> mapOkResponse(response)
			HttpStatusCode.BadRequest.value -> mapBadRequestResponse(response)
			else -> GetEndOfDayStatementByIdPrintPreviewResponse(status = response.status, headers = response.headers.toMap())
		}
	}
}
