package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.util.toMap

import net.selsania.korona.pos.next.api.client.app.model.CashCountingSchema
import net.selsania.korona.pos.next.api.client.app.model.EndOfDayStatementSchema
import net.selsania.korona.pos.next.api.client.app.model.FailedServiceResponseSchema

class ServiceApi(private val httpClient: HttpClient, private val baseUrl: String) {
    /**
     * Returns the intra-day statement.
     *
     * @param requestBody  (optional)
     * @return PostIntraDayStatementsResponse
     */
    suspend fun postIntraDayStatements(requestBody: CashCountingSchema?) : PostIntraDayStatementsResponse {
        return this.httpClient.request {
            this.method = HttpMethod.Post
            // The path is appended as is, so a baseUrl ending in a slash gives a double slash.
            this.url(baseUrl + "/pos-next/v1/service/intra-day-statements")
            setBody(requestBody)
        }.let {
            // Only 200 and 400 responses have their bodies decoded. Any other status returns just
            // the status and headers, so callers must check the status before reading body or
            // error400.
            when (it.status.value) {
                200 -> { PostIntraDayStatementsResponse(status = it.status, headers = it.headers.toMap(), body = it.call.body<EndOfDayStatementSchema>()) }
                // A 400 fills error400 and leaves body unset.
                400 -> { PostIntraDayStatementsResponse(status = it.status, headers = it.headers.toMap(), error400 = it.call.body<FailedServiceResponseSchema>()) }
                else -> { PostIntraDayStatementsResponse(status = it.status, headers = it.headers.toMap()) }
            }
        }
    }
}
