/*
 * Builds Ktor CIO clients that all read one UpdateServiceExecutionContext for proxy settings, log
 * level and bearer tokens. Every factory applies setupOptionalProxy, logs at ctx.ktorLogLevel and
 * follows redirects for any HTTP method. The downloader and uploader add unbounded 429 retries, a
 * two-hour request timeout and bearer auth. The auth client has no auth or retry and decodes JSON
 * leniently, while the WebSocket client adds JSON frame conversion and deflate compression. Each
 * token refresh calls ctx.refreshToken() and then rereads ctx.bearerTokens, so clients built from
 * the same ctx see the same token state.
 */
package net.selsania.korona.updater.shared.client

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.KotlinxWebsocketSerializationConverter
import io.ktor.serialization.kotlinx.json.json
import io.ktor.websocket.WebSocketDeflateExtension
import kotlinx.serialization.json.Json
import java.util.zip.Deflater
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import net.selsania.korona.updater.shared.client.utils.ProgressTracker
import net.selsania.korona.updater.shared.models.UpdateServiceExecutionContext
import net.selsania.korona.updater.shared.plugins.noCacheHeaderPlugin
import net.selsania.korona.updater.shared.utils.refreshToken
import net.selsania.korona.updater.shared.utils.setupOptionalProxy

fun httpClientDownloader(
    ctx: UpdateServiceExecutionContext
) = HttpClient(CIO) {
    setupOptionalProxy(ctx.javaIni.value, ctx.updateProxyBaseUrl.value)

    if (ctx.noCacheRequest) {
        install(noCacheHeaderPlugin)
    }

    install(Logging) {
        level = ctx.ktorLogLevel
    }

    install(HttpRequestRetry) {
        // Only 429 responses are retried, with no cap on attempts. Each retry waits a random 10 to
        // 60 seconds, so a rate-limited call can block indefinitely. Ktor allows maxRetries + 1 sends,
        // so one less than Int.MAX_VALUE keeps that sum from overflowing.
        maxRetries = Int.MAX_VALUE - 1
        retryIf { _, response -> response.status == HttpStatusCode.TooManyRequests }
        delayMillis { (10_000L..60_000L).random() }
    }

    install(HttpRedirect) {
        // Ktor follows redirects only for GET and HEAD by default. False lets redirects on POST,
        // PUT and other methods be followed too.
        checkHttpMethod = false
    }

    install(Auth) {
        bearer {
            // Ktor takes the first tokens from ctx.bearerTokens. After a 401 response,
            // refreshTokens runs ctx.refreshToken(), hands back the reread ctx.bearerTokens, and
            // Ktor resends the request with them.
            loadTokens { ctx.bearerTokens }
            refreshTokens {
                ctx.refreshToken()
                ctx.bearerTokens
            }
        }
    }

    install(HttpTimeout) {
        // The limit covers the whole call, from send to the end of the response. A transfer still
        // running after two hours fails with a timeout.
        requestTimeoutMillis = 2.hours.inWholeMilliseconds
    }

    // Any non-2xx status left after retries throws instead of being returned. The uploader does
    // not set this, so its callers get error responses as normal results.
    expectSuccess = true
}

fun httpClientUploader(
    ctx: UpdateServiceExecutionContext
) = HttpClient(CIO) {

    setupOptionalProxy(ctx.javaIni.value, ctx.updateProxyBaseUrl.value)

    if (ctx.noCacheRequest) {
        install(noCacheHeaderPlugin)
    }

    install(Logging) {
        level = ctx.ktorLogLevel
    }

    install(HttpRequestRetry) {
        // Same unbounded 429 retry policy as the downloader.
        maxRetries = Int.MAX_VALUE - 1
        retryIf { _, response -> response.status == HttpStatusCode.TooManyRequests }
        delayMillis { (10_000L..60_000L).random() }
    }

    install(HttpRedirect) {
        checkHttpMethod = false
    }

    install(Auth) {
        bearer {
            loadTokens { ctx.bearerTokens }
            refreshTokens {
                ctx.refreshToken()
                ctx.bearerTokens
            }
        }
    }

    install(HttpTimeout) {
        requestTimeoutMillis = 2.hours.inWholeMilliseconds
    }

    install(ProgressTracker.Plugin)
}

internal fun authClient(
    ctx: UpdateServiceExecutionContext
) = HttpClient(CIO) {
    setupOptionalProxy(ctx.javaIni.value, ctx.updateProxyBaseUrl.value)

    install(Logging) {
        level = ctx.ktorLogLevel
    }

    install(ContentNegotiation) {
        json(Json {
            // Response fields that the models lack are skipped instead of failing the decode.
            ignoreUnknownKeys = true
        })
    }

    install(HttpRedirect) {
        checkHttpMethod = false
    }
}

internal fun wsClient(
    ctx: UpdateServiceExecutionContext
) = HttpClient(CIO) {
    engine {
        // This client sets a 30-second engine-level request limit instead of the HttpTimeout
        // plugin used by the downloader and uploader.
        requestTimeout = 30.seconds.inWholeMilliseconds
    }

    setupOptionalProxy(ctx.javaIni.value, ctx.updateProxyBaseUrl.value)

    install(Logging) {
        level = ctx.ktorLogLevel
    }

    install(ContentNegotiation) {
        json(ctx.websocketJson)
    }

    install(Auth) {
        bearer {
            loadTokens {
                // The first load fetches a token when none is held yet. The handshake is then sent
                // authenticated instead of first drawing a 401.
                if (ctx.bearerTokens == null) {
                    ctx.refreshToken()
                }
                ctx.bearerTokens
            }
            refreshTokens {
                ctx.refreshToken()
                ctx.bearerTokens
            }
        }
    }

    install(HttpRedirect) {
        checkHttpMethod = false
    }

    install(WebSockets) {
        // Long.MAX_VALUE removes the frame size limit, so incoming frames of any length are
        // accepted.
        maxFrameSize = Long.MAX_VALUE
        pingIntervalMillis = ctx.websocketPingIntervall.inWholeMilliseconds
        contentConverter = KotlinxWebsocketSerializationConverter(ctx.websocketJson)

        extensions {
            install(WebSocketDeflateExtension) {
                compressionLevel = Deflater.DEFAULT_COMPRESSION
                // Frames of 2048 bytes or less are sent uncompressed. Larger frames are deflated
                // at the default level.
                compressIfBiggerThan(2048)
            }
        }
    }
}
