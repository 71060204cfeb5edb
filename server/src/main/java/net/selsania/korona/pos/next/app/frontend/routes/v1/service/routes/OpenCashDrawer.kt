/*
 * Ktor handler that opens the cash drawer for the POS bound to the caller's session: it reads
 * posId from the session, resolves the device manager through Koin and replies 200 OK.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.core.MessageKey

import org.koin.java.KoinJavaComponent

suspend fun RoutingContext.openCashDrawer() {
    // A missing session throws a NextException with GENERAL_ERROR before any device is touched.
    val posId = (call.posSession()
        ?: throw NextException(
            "No value was present for type " + PosSession::class.simpleName + ".",
            MessageKey.GENERAL_ERROR
        )).posId
    // Resolve the device manager in the Koin scope of the running POS instance
    val deviceManager = KoinJavaComponent.inject<DeviceManager>(
        DeviceManager::class.java,
        Bootstrap.posNext.qualifier
    ).value
    // The reply waits for this call to return, and if it throws, no 200 is sent.
    deviceManager.openCashDrawerSync(posId)
    call.respond(HttpStatusCode.OK)
}
