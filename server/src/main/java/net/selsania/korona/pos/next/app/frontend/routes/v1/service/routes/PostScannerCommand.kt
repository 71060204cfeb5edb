/*
 * Forwards a scanner command from an HTTP request to the device layer for the caller's POS. The
 * POS id comes from the session, the body is parsed into a ScannerCommand, and a DeviceManager
 * resolved from Koin sends the command. A missing session throws, an unreadable body gets a 400,
 * and success gets a bare 200.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.ScannerCommand
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

suspend fun RoutingContext.postScannerCommand() {
    // With no session or no posId, this throws before the body is read.
    val posId = posSession(call)?.posId
        ?: throw NextException(
            message = "No value was present for type ${PosSession::class.simpleName}.",
            messageKey = MessageKey.GENERAL_ERROR
        )

    val scannerCommandRequest =
        runCatching { call.receive<ScannerCommand>() }
            .onFailure {
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(
                    FailedServiceResponse(
                        cause = MessageKey.GENERAL_ERROR,
                        debugMessage = "Body cannot be parsed"
                    )
                )

                // Because onFailure is inline, this return leaves postScannerCommand itself, so
                // nothing is sent after the 400.
                return
            }
            .getOrThrow()

    // The lazy delegate resolves the bean only at its first use below.
    val deviceManager: DeviceManager by KoinJavaComponent.inject(
        DeviceManager::class.java,
        Bootstrap.posNext.qualifier
    )
    deviceManager.sendScannerCommand(posId = posId, scannerCommand = scannerCommandRequest.command)

    call.respond(HttpStatusCode.OK)
}
