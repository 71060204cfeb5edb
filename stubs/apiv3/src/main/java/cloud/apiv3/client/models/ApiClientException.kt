// Stand-in for cloud.apiv3.client.models.ApiClientException of the back-office API client library.
package cloud.apiv3.client.models

import io.ktor.http.HttpStatusCode

/** A back-office answer outside 2xx: its status, a message and the raw body. */
class ApiClientException(
    val responseCode: HttpStatusCode,
    message: String,
    val responseBody: String,
) : Exception(message)
