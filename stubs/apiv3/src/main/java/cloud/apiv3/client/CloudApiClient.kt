// Stand-in for cloud.apiv3.client.CloudApiClient of the back-office API client library: a Ktor client
// that talks JSON with basic auth to the back office under {baseUrl}/accounts/{accountId}.
package cloud.apiv3.client

import cloud.apiv3.client.models.ApiClientException
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import java.util.UUID
import kotlinx.serialization.json.Json

class CloudApiClient(
    baseUrl: String,
    val accountId: UUID,
    username: String,
    password: String,
    clientConfig: ClientConfig = ClientConfig(),
    ignoreUnknownKeys: Boolean = false,
) : AutoCloseable {
    /** The engine to use (null: Ktor picks one) and further client settings, applied after the defaults. */
    class ClientConfig(
        val engine: HttpClientEngineFactory<HttpClientEngineConfig>? = null,
        val configuration: (HttpClientConfig<HttpClientEngineConfig>.() -> Unit)? = null,
    )

    val baseUrl: String = baseUrl.trimEnd('/')

    val json = Json {
        this.ignoreUnknownKeys = ignoreUnknownKeys
        explicitNulls = false
        encodeDefaults = true
    }

    val httpClient: HttpClient = run {
        val setup: HttpClientConfig<HttpClientEngineConfig>.() -> Unit = {
            install(ContentNegotiation) { json(json) }
            install(Auth) {
                basic {
                    sendWithoutRequest { true }
                    credentials { BasicAuthCredentials(username, password) }
                }
            }
            defaultRequest { contentType(ContentType.Application.Json) }
            expectSuccess = false
            HttpResponseValidator {
                validateResponse {
                    if (it.status.value !in 200..299) {
                        throw ApiClientException(it.status, "back office answered ${it.status}", it.bodyAsText())
                    }
                }
            }
            clientConfig.configuration?.invoke(this)
        }
        clientConfig.engine?.let { HttpClient(it) { setup() } } ?: HttpClient { (this as HttpClientConfig<HttpClientEngineConfig>).setup() }
    }

    /** The account's own URL; every API path lies below it. */
    val accountUrl: String get() = "$baseUrl/accounts/$accountId"

    suspend fun call(method: HttpMethod, path: String, body: Any? = null, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        httpClient.request("$accountUrl$path") {
            this.method = method
            if (body != null) setBody(body)
            block()
        }

    /** A GET that answers null on 404 (nothing found) and the decoded body otherwise. */
    suspend inline fun <reified T> getOrNull(path: String, noinline block: HttpRequestBuilder.() -> Unit = {}): T? = try {
        call(HttpMethod.Get, path, null, block).body<T>()
    } catch (e: ApiClientException) {
        if (e.responseCode == HttpStatusCode.NotFound) null else throw e
    }

    override fun close() = httpClient.close()
}

/** Sets the query parameters of a list request; null values are left out. */
fun HttpRequestBuilder.parameters(vararg values: Pair<String, Any?>) {
    values.forEach { (name, value) -> if (value != null) parameter(name, value.toString()) }
}
