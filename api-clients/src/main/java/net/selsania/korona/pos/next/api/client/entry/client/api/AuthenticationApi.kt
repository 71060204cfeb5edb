package net.selsania.korona.pos.next.api.client.entry.client.api

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLParameter
import io.ktor.util.toMap

import kotlinx.serialization.json.Json

import net.selsania.korona.pos.next.api.client.entry.model.AuthCredentialsSchema

class AuthenticationApi(private val httpClient: HttpClient, private val baseUrl: String, private val json: Json) {

    /**
     * Posts the credentials to the auth endpoint of the given user.
     *
     * @param userIdentifier The identifier of the user, used as a path segment.
     * @param requestBody The credentials sent as the request body.
     * @return [AuthResponse] with status and headers; the plain text body is only read on status 200.
     */
    suspend fun auth(userIdentifier: String, requestBody: AuthCredentialsSchema): AuthResponse {
        // The identifier is percent-encoded, so "a/b" becomes "a%2Fb" and stays one path segment.
        val response = httpClient.post(baseUrl + "/services/v2/" + userIdentifier.encodeURLParameter() + "/auth") {
            setBody(requestBody)
            accept(ContentType.Text.Plain)
        }

        // Only exactly 200 reads the body. Any other status, including other 2xx codes, returns
        // status and headers with a null body.
        if (response.status.value != 200) {
            return AuthResponse(response.status, response.headers.toMap())
        }

        return AuthResponse(
            httpStatus = response.status,
            headers = response.headers.toMap(),
            response200Body = response.body<String>()
        )
    }

    data class AuthResponse(
        val httpStatus: HttpStatusCode,
        val headers: Map<String, List<String>>,
        val response200Body: String? = null
    )
}
