/*
 * Answers a cloud API store update request by starting `Bootstrap.posNext.updateCloudApiStore()`
 * in a new background coroutine and replying at once.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.FailedServiceResponse
import net.selsania.korona.pos.next.core.utils.extensions.key

suspend fun RoutingContext.handleCloudApiUpdate() {
    runCatching {
        // Launch returns without waiting, so OK is sent before the update finishes, and errors
        // thrown inside the update never reach `onFailure` or the response.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            Bootstrap.posNext.updateCloudApiStore()
        }
    }.onSuccess {
        call.respond(HttpStatusCode.OK)
    }.onFailure {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(FailedServiceResponse(it.key(), it.message))
    }
}
