/*
 * Handles a service HTTP request carrying an InputAction: it parses the body, finds the caller's
 * POS session, requires a live websocket session for that POS, then resolves the input against the
 * POS's current transaction. Success answers 200 with the resolved result, and each failure path
 * shown answers 400 with a FailedServiceResponse.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.app.backend.utils.getCurrentTransaction
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.backend.websocket.messages.toInputActionResult
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.key
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.core.MessageKey

internal suspend fun RoutingContext.serviceApiAction() {
    try {
        // The inner catch returns early with its own message, so a malformed body is reported as
        // unparseable instead of through the outer catch.
        val input = try {
            call.receive<InputAction>()
        } catch (e: Throwable) {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(FailedServiceResponse(MessageKey.GENERAL_ERROR, "Body cannot be parsed"))
            return
        }
        val session = call.posSession()
            ?: throw NextException(
                "No value was present for type " + PosSession::class.simpleName + ".",
                MessageKey.GENERAL_ERROR
            )
        val posId = session.posId
        // The websocket session only has to exist; a POS without one is rejected before any
        // transaction lookup.
        val websocketSession = WebsocketPos.getOrNull(posId)
        if (websocketSession == null) {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(FailedServiceResponse(MessageKey.GENERAL_ERROR, "No POS websocket session for $posId"))
            return
        }
        val transaction = posId.getCurrentTransaction()
        // A null result becomes a NextException keyed PRODUCT_NOT_FOUND, which the outer catch
        // sends back as a 400 with that key.
        val response = input.toInputActionResult(posId, true, transaction) ?: throw NextException("input does not resolve to any action", MessageKey.PRODUCT_NOT_FOUND)
        call.response.status(HttpStatusCode.OK)
        call.respond(response)
    } catch (e: Throwable) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(FailedServiceResponse(e.key(), e.message))
    }
}
