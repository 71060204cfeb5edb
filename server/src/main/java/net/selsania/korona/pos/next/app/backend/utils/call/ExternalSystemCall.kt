/*
 * Sends the current sales transaction as JSON to a configured external URL and, when feedback is
 * requested, passes the decoded plugin response on to the POS response handling. A logger is set
 * up once at top level. The extension function builds a new HTTP client for each call, with
 * optional timeouts and basic auth, and closes it afterwards. Every exception, including an HTTP
 * error status, comes back as a failed Result rather than being thrown.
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
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json

import java.util.UUID

import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.pluginApi.toPluginApiRequest
import net.selsania.korona.pos.next.app.backend.websocket.messages.handle as handleProcessPluginApiResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.app.message.ExternalSystemCall
import net.selsania.korona.pos.next.model.app.message.ProcessPluginApiResponseAction
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.shared.utils.consoleAppender
import net.selsania.korona.pos.next.shared.utils.fileAppender
import net.selsania.korona.pos.next.shared.utils.logLevel

import org.slf4j.LoggerFactory

/**
 * The logger is non-additive, so its messages skip parent appenders. The named appenders are
 * detached before the shared ones are added, so the same outputs are not attached twice.
 */
val logger = (LoggerFactory.getILoggerFactory().getLogger(ExternalSystemCall::class.java.name) as Logger).apply {
    this.isAdditive = false
    this.detachAppender("FILE")
    this.detachAppender("STDOUT")
    this.addAppender(consoleAppender)
    this.addAppender(fileAppender)
    this.level = logLevel
}

/**
 * Returns success only if the post, the body decoding and, when feedback is true, the response
 * handling all finish. Any exception becomes a failure keyed EXTERNAL_SYSTEM_CALL_FAILED, with the
 * exception kept as its cause.
 */
suspend fun ExternalSystemCall.SystemUrl.handle(posId: UUID, currentTransaction: SalesTransaction, feedback: Boolean): Result<Unit> {
    val uri = this.url

    return HttpClient {
        // With expectSuccess, a non-2xx status throws, so the catch below reports it and no error
        // body is parsed as a plugin response.
        expectSuccess = true

        install(ContentNegotiation) {
            json(Bootstrap.pluginApiJson)
        }

        install(HttpTimeout) {
            // A timeout is set only when it is configured, and is widened to Long; a null leaves
            // the plugin's default in place.
            this@handle.connectTimeoutMillis?.let { this.connectTimeoutMillis = it.toLong() }
            this@handle.requestTimeoutMillis?.let { this.requestTimeoutMillis = it.toLong() }
        }

        // Auth is installed only when both values are non-null, and the `!!` inside the
        // credentials lambda depends on this check.
        if (this@handle.login != null && this@handle.password != null) {
            install(Auth) {
                basic {
                    credentials {
                        BasicAuthCredentials(username = this@handle.login!!, password = this@handle.password!!)
                    }
                }
            }
        }
    }.use {
        // Because of `use`, the client is closed even when the catch returns early.
        try {
            val httpResponse: HttpResponse = it.post(uri) {
                contentType(ContentType.Application.Json)
                setBody(currentTransaction.toPluginApiRequest().request)
            }

            val pluginResponse = httpResponse.body<PluginApiInterface.Response>()

            if (feedback) {
                // The decoded response is encoded back into a JSON string because the action
                // carries its payload as text; its first argument is left empty.
                val pluginApiResponse = ProcessPluginApiResponseAction(
                    "",
                    Bootstrap.pluginApiJson.encodeToString(PluginApiInterface.Response.serializer(), pluginResponse)
                )

                // The cashier id is read from the POS's websocket session for posId.
                val cashierId = WebsocketPos.get(posId).cashierId
                pluginApiResponse.handleProcessPluginApiResponse(posId, cashierId, currentTransaction)
            }
        } catch (e: Exception) {
            // Only the exception message is logged, or "none" when it is null; the full exception
            // goes into the failure result.
            logger.warn("External system call failed, cause:\n{}", e.message ?: "none")
            return Result.failure(NextException(MessageKey.EXTERNAL_SYSTEM_CALL_FAILED, e))
        }

        Result.success(Unit)
    }
}
