/*
 * Wraps the POS configuration endpoint in two suspend calls on a shared Ktor HttpClient, one to
 * read the configuration and one to send it. Each call builds its URL from baseUrl plus a fixed
 * path and turns the HTTP response into a small data class holding the status and the headers as a
 * map. Only a successful read also decodes the body.
 */
package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.next.api.client.app.model.PosConfigurationSchema

/**
 * Client for the POS configuration endpoints.
 */
@Suppress("ArrayInDataClass")
class ConfigurationApi(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val json: Json,
) {

    /**
     * Status and headers are filled for every outcome; response200Body stays null unless the
     * status was 200.
     */
    data class GetConfigurationPosResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        /** OK */
        val response200Body: PosConfigurationSchema? = null,
    )

    /**
     * Fetch the POS configuration.
     * The body is only read for a 200 response.
     *
     * @return [GetConfigurationPosResponse]
     */
    suspend fun getConfigurationPos(): GetConfigurationPosResponse {
        /**
         * The URL is plain string concatenation, so a baseUrl ending in a slash gives a doubled
         * slash before the path.
         */
        val response = httpClient.get("$baseUrl/pos-next/v1/configuration/pos") {
        }
        when (response.status.value) {
            // This is the only place the body is read, so non-200 responses never have their body
            // decoded.
            200 -> return GetConfigurationPosResponse(
                httpStatus = response.status,
                headers = response.headers.toMap(),
                response200Body = response.call.body<PosConfigurationSchema>(),
            )
            else -> return GetConfigurationPosResponse(
                httpStatus = response.status,
                headers = response.headers.toMap(),
            )
        }
    }

    /**
     * No body is kept for any status.
     */
    data class PostConfigurationPosResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
    )

    /**
     * Send the POS configuration.
     *
     * @param [requestBody] the configuration to send, may be null
     * @return [PostConfigurationPosResponse]
     */
    suspend fun postConfigurationPos(requestBody: PosConfigurationSchema?): PostConfigurationPosResponse {
        val response = httpClient.post("$baseUrl/pos-next/v1/configuration/pos") {
            // The object, or null, goes to setBody unchanged; its encoding depends on how the
            // HttpClient is set up.
            setBody(requestBody)
        }
        /**
         * Both branches build the same value, so callers must check httpStatus to tell a 201 from
         * any other status.
         */
        when (response.status.value) {
            201 -> return PostConfigurationPosResponse(
                httpStatus = response.status,
                headers = response.headers.toMap(),
            )
            else -> return PostConfigurationPosResponse(
                httpStatus = response.status,
                headers = response.headers.toMap(),
            )
        }
    }
}
