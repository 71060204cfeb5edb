package net.selsania.korona.pos.next.api.client.app.openapi.common

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Returns a [HttpClient], preconfigured with the necessary plugins like ContentNegotiation, ...
 * If [expectSuccess] is set, the response status will be validated
 * (fail on NOT OK responses).
 *
 * @param config                    The callers configuration holding provided engine and configuration actions
 * @param expectSuccess             `true` if processing of request fails unless it returns a 2xx status code.
 */
fun getHttpClient(
    config: ClientConfig<*>,
    expectSuccess: Boolean,
    json: Json
): HttpClient = config.engine?.let { engine ->
    HttpClient(engine) {
        applyDefaultAndCustomConfiguration(config.configuration, expectSuccess, json)
    }
} ?: HttpClient {
    // Without an engine, Ktor picks one from the classpath, but the same configuration is applied.
    applyDefaultAndCustomConfiguration(config.configuration, expectSuccess, json)
}

/**
 * Applies the default client configuration of this Api Client AND
 * the custom client configuration provided by the caller.
 */
fun HttpClientConfig<*>.applyDefaultAndCustomConfiguration(
    customConfig: (HttpClientConfig<*>.() -> Unit)?,
    expectSuccess: Boolean,
    json: Json,
) {
    this.install(ContentNegotiation) {
        json(json)
    }
    this.install(DefaultRequest) {
        // Every request defaults to a JSON content type.
        contentType(ContentType.Application.Json) // only Json is supported
    }
    if (expectSuccess) {
        HttpResponseValidator {
            validateResponse {
                // Any status outside 200..299 fails, including 1xx and 3xx responses that reach
                // this validator.
                if (it.status.value !in 200..299) {
                    // The response body is read as text and kept in the exception so callers can
                    // inspect the server's error details.
                    throw ApiClientException(
                        message = when (it.status.value) {
                            // Bad request and server error share one generic message.
                            400, 500 -> "An error has occurred while executing your request" // bad request, Server Error
                            401 -> "Invalid or no authentication provided." // unauthorized
                            403 -> "The authenticated user does not have access to the requested resource." // forbidden
                            404 -> "The requested resource could not be found." // Not found
                            405 -> "The method is not allowed on this route." // Method not allowed
                            429 -> "The limit of API calls allowed has been exceeded." // too many Requests
                            else -> "Received an unexpected response code."
                        },
                        responseCode = it.status,
                        responseBody = it.bodyAsText()
                    )
                }
            }
        }
    }
    // The caller's configuration runs last, after the defaults, so it can add to or adjust what
    // was installed above.
    customConfig?.invoke(this)
}
