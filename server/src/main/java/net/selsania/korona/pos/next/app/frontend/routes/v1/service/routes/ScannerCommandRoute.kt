/*
 * Forwards a scanner command from the request body to the device manager for the caller's POS
 * session. The POS id comes from the session and the command from the parsed body, and both are
 * passed to `sendScannerCommand`.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf

import org.koin.java.KoinJavaComponent

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ScannerCommand
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.MessageKey

suspend fun RoutingContext.handleScannerCommand() {
    // A missing session or POS id throws instead of sending a response, so what the client sees
    // depends on the server's exception handling.
    val posId = posSession(call)?.posId ?: throw NextException("No value was present for type ${PosSession::class.simpleName}.", MessageKey.GENERAL_ERROR)
    val scannerCommandRequest = runCatching {
        // A null body becomes an exception, so a null body and a body that cannot be parsed both
        // get the same 400 reply.
        call.receiveNullable<ScannerCommand>() ?: throw CannotTransformContentToTypeException(typeOf<ScannerCommand>())
    }.onFailure {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(FailedServiceResponse(MessageKey.GENERAL_ERROR, "Body cannot be parsed"))
        // Leaves the handler after the error reply, so `getOrThrow` never rethrows that failure.
        return
    }.getOrThrow()
    // Resolve the device manager from Koin using the POS qualifier
    KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, Bootstrap.posNext.qualifier).value
        .sendScannerCommand(posId, scannerCommandRequest.command)
    // Sent only after `sendScannerCommand` returns; exceptions from it skip this reply.
    call.respond(HttpStatusCode.OK)
}
