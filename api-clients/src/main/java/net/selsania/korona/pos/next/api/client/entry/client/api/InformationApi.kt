/*
 * Sends an HTTP GET for one user identifier's client information and wraps the status code, the
 * headers and, for status 200 only, the decoded body in one response object. Callers should check
 * httpStatus before reading response200Body, which stays null for every other status.
 */
package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.entry.model.ClientInformationSchema

class InformationApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json
) {
    /**
     * response200Body is filled only when the status is exactly 200, so any other code, including
     * other 2xx codes, leaves it null.
     */
    data class GetClientInformationResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: ClientInformationSchema? = null,
    )

    suspend fun getClientInformation(userIdentifier: String): GetClientInformationResponse {
        /**
         * With userIdentifier "u1" the path ends in /services/v2/u1/clientInformation.
         */
        val _url = "$baseUrl/services/v2/$userIdentifier/clientInformation"
        val httpStatement = HttpStatement(
            HttpRequestBuilder().apply {
                url(_url)
                method = HttpMethod.Get
            },
            httpClient
        )

        val httpResponse = httpStatement.execute()
        val statusCode = httpResponse.status
        val responseHeaders = httpResponse.headers

        when (statusCode.value) {
            200 -> {
                // The body is decoded through the client's installed plugins, and a decoding
                // failure throws out of this method rather than returning a response.
                val localVariableBody: ClientInformationSchema = httpResponse.body()
                return GetClientInformationResponse(
                    httpStatus = statusCode,
                    headers = responseHeaders.toMap(),
                    response200Body = localVariableBody
                )
            }
            else -> {
                return GetClientInformationResponse(
                    httpStatus = statusCode,
                    headers = responseHeaders.toMap(),
                )
            }
        }
    }
}
