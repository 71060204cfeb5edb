/*
 * Runs a payment terminal action for the caller's POS: it takes the POS id from the session, reads
 * the body as a PaymentTerminalAction, passes its action and param to DeviceManager and replies
 * 200 OK.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.PaymentTerminalAction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent

suspend fun RoutingContext.handlePaymentTerminalAction() {
    // A missing session or posId throws NextException instead of responding, so that error is left
    // to upstream exception handling.
    val posId = posSession(call)?.posId ?: throw NextException("No value was present for type ${PosSession::class.simpleName}.", MessageKey.GENERAL_ERROR)
    // A null body becomes the same exception a failed parse throws, so both cases get this one 400
    // reply, and return stops a second response.
    val request = runCatching { call.receiveNullable<PaymentTerminalAction>() ?: throw CannotTransformContentToTypeException(typeOf<PaymentTerminalAction>()) }.getOrElse {
        call.respond(HttpStatusCode.BadRequest, FailedServiceResponse(MessageKey.GENERAL_ERROR, "Body cannot be parsed"))
        return
    }

    // DeviceManager is fetched from Koin under the Bootstrap.posNext qualifier on every call.
    val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier).value
    deviceManager.performPaymentTerminalAction(posId = posId, type = request.action, param = request.param)
    // OK is sent only if performPaymentTerminalAction returns without throwing.
    call.respond(HttpStatusCode.OK)
}
