/*
 * Ktor handler that writes a log message sent by a client to the server logger, tagged with the
 * POS id from the session and at the level the client picked. A session is required, and the reply
 * is 200 once the message is logged or 400 if the body can't be read.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.LogMessageRequest
import net.selsania.korona.pos.next.app.logger
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

suspend fun RoutingContext.postLogMessage() {
    // With no session, this throws NextException with GENERAL_ERROR rather than sending a response
    // itself.
    val posId = (call.posSession()
        ?: throw NextException(
            "No value was present for type ${PosSession::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )).posId
    // runCatching turns any body that can't be received as a LogMessageRequest into null, so a
    // malformed body leads to the 400 response instead of an exception.
    val logMessageRequest = runCatching { call.receive<LogMessageRequest>() }.getOrNull()

    if (logMessageRequest != null) {
        // For example, posId 7 and message "boot" give "PosId: 7 | Log Message: boot".
        val logString = "PosId: $posId | Log Message: ${logMessageRequest.message}"
        when (logMessageRequest.logLevel) {
            LogMessageRequest.LogLevel.ERROR -> logger.error(logString)
            LogMessageRequest.LogLevel.WARN -> logger.warn(logString)
            LogMessageRequest.LogLevel.INFO -> logger.info(logString)
            LogMessageRequest.LogLevel.DEBUG -> logger.debug(logString)
            LogMessageRequest.LogLevel.TRACE -> logger.trace(logString)
        }

        // OK is sent even when the logger's configured level discards the message.
        call.respond(HttpStatusCode.OK)
    } else call.respond(HttpStatusCode.BadRequest)
}
