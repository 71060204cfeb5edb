/*
 * Exception carrying the HTTP status and raw body of a failed response.
 */
package net.selsania.korona.pos.next.api.client.app.openapi.common

import io.ktor.http.HttpStatusCode

class ApiClientException(
    message: String,
    val responseCode: HttpStatusCode,
    val responseBody: String
) : Exception(message)
