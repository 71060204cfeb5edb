/*
 * Wraps two POST calls to the pos-next auth endpoints and turns each HTTP reply into a result
 * object holding status, headers and, for known statuses, a decoded body. Both methods build the
 * URL by appending a fixed path to baseUrl, send it through the shared HttpClient, then branch on
 * the numeric status code. Statuses without a mapped schema still return a result with the body
 * fields left null, so callers must check httpStatus before reading a body.
 */
package net.selsania.korona.pos.next.api.client.app.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.HttpStatusCode
import io.ktor.util.toMap

import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.api.client.app.model.AuthRequestSchema
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseFailedSchema
import net.selsania.korona.pos.next.api.client.app.model.AuthResponseSuccessSchema
import net.selsania.korona.pos.next.api.client.app.model.UnauthResponseFailedSchema

class AuthApi(private val httpClient: HttpClient, private val baseUrl: String, private val json: Json) {
    suspend fun postAuth(body: AuthRequestSchema?): PostAuthResponse {
        val response = httpClient.post(baseUrl + "/pos-next/v1/auth") {
            setBody(body)
        }

        // Only 200 and 400 get a decoded body; for example, a 401 reaches the else branch and
        // yields both body fields null.
        return when (response.status.value) {
            HttpStatusCode.OK.value -> {
                PostAuthResponse(
                        response.status,
                        response.headers.toMap(),
                        response200Body = response.body<AuthResponseSuccessSchema>(),
                )
            }
            HttpStatusCode.BadRequest.value -> {
                PostAuthResponse(
                        response.status,
                        response.headers.toMap(),
                        response400Body = response.body<AuthResponseFailedSchema>(),
                )
            }
            else -> {
                PostAuthResponse(response.status, response.headers.toMap())
            }
        }
    }

    /**
     * Sends no request body, and a success status is not decoded, so only a 400 reply carries a
     * parsed UnauthResponseFailedSchema.
     */
    suspend fun postUnauth(): PostUnauthResponse {
        val response = httpClient.post(baseUrl + "/pos-next/v1/unauth") {
        }

        return when (response.status.value) {
            HttpStatusCode.BadRequest.value -> {
                PostUnauthResponse(
                        response.status,
                        response.headers.toMap(),
                        response.body<UnauthResponseFailedSchema>(),
                )
            }
            else -> {
                PostUnauthResponse(response.status, response.headers.toMap())
            }
        }
    }
    /**
     * At most one of the two body fields is set, chosen by the status branch in postAuth.
     */
    data class PostAuthResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response200Body: AuthResponseSuccessSchema? = null,
        val response400Body: AuthResponseFailedSchema? = null
        )
    data class PostUnauthResponse(
            val httpStatus: HttpStatusCode,
            val headers: Map<String, List<String>>,
        val response400Body: UnauthResponseFailedSchema? = null
        )
}
