/*
 * Posts a sales transaction, converted to a plugin API request, as JSON to an external system and
 * reports the outcome as a Result. Each call builds its own HTTP client from the SystemUrl
 * settings, including timeouts and optional basic auth, and closes it afterwards. With feedback
 * set, the decoded response is re-encoded and handed on as a ProcessPluginApiResponseAction for
 * the given POS. Every failure is logged and wrapped in a NextException.
 */
package net.selsania.korona.pos.next.app.backend.utils.call

import ch.qos.logback.classic.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.pluginapi.toPluginApiRequest
import net.selsania.korona.pos.next.app.backend.websocket.messages.handle
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCall
import net.selsania.korona.pos.next.model.app.message.ProcessPluginApiResponseAction
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.shared.utils.consoleAppender
import net.selsania.korona.pos.next.shared.utils.fileAppender
import net.selsania.korona.pos.next.shared.utils.logLevel
import org.slf4j.LoggerFactory
import java.util.UUID

/**
 * Additivity is off and the appenders are set explicitly, so messages reach only the console and
 * file appenders and not the parent loggers' appenders.
 */
val logger = (LoggerFactory.getILoggerFactory().getLogger(ExternalSystemCall::class.java.name) as Logger).apply {
    isAdditive = false
    detachAppender("FILE")
    detachAppender("STDOUT")
    addAppender(consoleAppender)
    addAppender(fileAppender)
    level = logLevel
}

/**
 * Sends [salesTransaction]s to the external system.
 * @see [ExternalSystemCall]
 */
suspend fun ExternalSystemCall.SystemUrl.handle(salesTransaction: SalesTransaction, posId: UUID, feedback: Boolean): Result<Unit> {
    val systemUrl = url
    return HttpClient {
        // With expectSuccess, non-2xx statuses throw inside the try below and so also end as
        // failures.
        expectSuccess = true
        install(ContentNegotiation) { json(Bootstrap.pluginApiJson) }
        install(HttpTimeout) {
            // A null timeout keeps the plugin's default, and set values are widened from Int to
            // Long.
            this@handle.connectTimeoutMillis?.let { this.connectTimeoutMillis = it.toLong() }
            this@handle.requestTimeoutMillis?.let { this.requestTimeoutMillis = it.toLong() }
        }
        // Credentials are sent only when both login and password are set.
        if (login != null && password != null) {
            install(Auth) {
                basic {
                    credentials {
                        BasicAuthCredentials(this@handle.login ?: "", this@handle.password ?: "")
                    }
                }
            }
        }
    }.use {
        try {
            val response = it.post(systemUrl) {
                contentType(ContentType.Application.Json)
                setBody(salesTransaction.toPluginApiRequest().request)
            }.body<PluginApiInterface.Response>()
            // The response is re-serialized with the same pluginApiJson so the handler receives it
            // as a JSON string.
            if (feedback) {
                ProcessPluginApiResponseAction(
                    "",
                    Bootstrap.pluginApiJson.encodeToString(
                        PluginApiInterface.Response.serializer(),
                        response,
                    ),
                ).handle(posId)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            // The catch also covers errors from the feedback handler, so these fail the call even
            // after a successful POST.
            logger.warn("External system call failed, cause:\n{}", e.message ?: "none")
            Result.failure(NextException(MessageKey.EXTERNAL_SYSTEM_CALL_FAILED, e))
        }
    }
}
