/*
 * Sends a GET to the pos-next v1 info endpoint with Ktor and wraps the reply's status, headers
 * and, for a 200 only, the decoded ApplicationInfoSchema in one result object.
 */
package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.ApplicationInfoSchema

class InfoApi(private val httpClient: HttpClient, private val baseUrl: String, private val json: Json) {

    /**
     * response200Body stays null for every status other than 200, so callers should check
     * httpStatus before reading it.
     */
    data class GetInfoResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ApplicationInfoSchema? = null,
    )

    suspend fun getInfo(): GetInfoResponse {
        val response = httpClient.request {
            url("$baseUrl/pos-next/v1/info")
            method = HttpMethod.Get
        }

        /**
         * Matches on the numeric code, so a 204 or 404 falls to the else branch and its body is
         * never read.
         */
        return when (response.status.value) {
            // Only this branch reads the body, converting it to ApplicationInfoSchema.
            HttpStatusCode.OK.value -> GetInfoResponse(
                httpStatus = response.status,
                headers = response.headers.toMap(),
                response200Body = response.call.body(),
            )

            else -> GetInfoResponse(
                httpStatus = response.status,
                headers = response.headers.toMap(),
            )
        }
    }

}
