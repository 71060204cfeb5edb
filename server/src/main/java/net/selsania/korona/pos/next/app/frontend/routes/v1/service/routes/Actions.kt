/*
 * Registers the POST endpoint actions/input-action/simulate together with its OpenAPI description,
 * then handles it in a fixed order: parse the InputAction body, require a POS session on the call,
 * require a live websocket for that session's POS, and convert the input with toInputActionResult.
 * Only a successful conversion is answered with 200 and the InputActionResult. Every early exit
 * and every thrown error is answered with 400 and a FailedServiceResponse.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.backend.websocket.messages.toInputActionResult
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.key
import net.selsania.korona.pos.next.model.app.message.InputAction
import net.selsania.korona.pos.next.model.app.message.InputActionResult
import net.selsania.korona.pos.next.model.core.MessageKey

fun Route.routeServiceApiActions() {
    route("actions") {
        // Nested under route("actions"), so the full relative path is
        // actions/input-action/simulate.
        post(
            "input-action/simulate",
            {
                description =
                    "Endpoint for simulating an input action. An established POS websocket session is required."
                tags = listOf("service")
                securitySchemeName = "pos-bearer-auth"
                operationId = "postUtilSimulateInputAction"
                request {
                    body<InputAction> {
                        mediaType(ContentType.Application.Json)
                        description = "The input action that should be simulated"
                    }
                }
                response {
                    to(HttpStatusCode.OK) {
                        description = "Success"
                        body<InputActionResult> {
                            mediaType(ContentType.Application.Json)
                            description = "The action that results from the input action"
                        }
                    }
                    // Documents the only error status the handler sends, which covers parse
                    // failures, a missing session or websocket, and unresolved input alike.
                    to(HttpStatusCode.BadRequest) {
                        description = "Bad request"
                        body<FailedServiceResponse> {
                            description = "The identifier of what gone wrong"
                        }
                    }
                }
            }
        ) {
            try {
                // Wrapping receive lets a malformed body get its own fixed message instead of the
                // generic catch-all text.
                val requestResult = kotlin.runCatching { call.receive<InputAction>() }
                requestResult.exceptionOrNull()?.let {
                    call.response.status(HttpStatusCode.BadRequest)
                    call.respond(FailedServiceResponse(MessageKey.GENERAL_ERROR, "Body cannot be parsed"))
                    return@post
                }
                // Cannot throw here, because a failed parse has already returned above.
                val request = requestResult.getOrThrow()
                // A missing session throws, which the catch below turns into a 400 with the
                // exception's key and message.
                val posSession = call.posSession()
                    ?: throw NextException(
                        "No value was present for type ${PosSession::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                val posId = posSession.posId
                // Checked before conversion, so simulation is refused unless the POS has an active
                // websocket entry.
                if(WebsocketPos.getOrNull(posId) == null) {
                    call.response.status(HttpStatusCode.BadRequest)
                    call.respond(FailedServiceResponse(MessageKey.GENERAL_ERROR, "No POS websocket session for $posId"))
                    return@post
                }
                // A null result is turned into an exception carrying PRODUCT_NOT_FOUND, and it
                // reaches the client through the catch as a 400.
                val result = request.toInputActionResult(posId, true)
                    ?: throw NextException("input does not resolve to any action", MessageKey.PRODUCT_NOT_FOUND)
                call.response.status(HttpStatusCode.OK)
                call.respond(result)
            } catch (e: Throwable) {
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(FailedServiceResponse(e.key(), e.message))
            }
        }
    }
}
