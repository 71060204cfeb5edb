/*
 * Answers an application-info request with a fixed version string, but only after confirming that
 * the call carries a POS session. Without a session it throws NextException with a general error
 * key instead of responding.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.info

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.info.models.ApplicationInfo
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

internal suspend fun RoutingContext.respondApplicationInfo() {
    // Only callers with a POS session may read the application info
    call.posSession()
        ?: throw NextException(
            "No value was present for type ${PosSession::class.simpleName}.",
            MessageKey.GENERAL_ERROR
        )
    // The version sent is this literal, and nothing in this method reads it from elsewhere.
    call.respond(
        ApplicationInfo("0.41.0")
    )
}
