/*
 * Reads the writeMode query parameter and hands the request body to receiveBodyAndRespond only
 * when it names a WriteMode entry.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.masterData

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal suspend fun RoutingContext.writeModeRoute(endpoint: MasterDataApiEndpoint) {
    val queryParameters = call.request.queryParameters
    // Matching is exact and case-sensitive, so an absent or misspelled value gives null.
    val writeMode = WriteMode.entries.find { it.name == queryParameters["writeMode"] }
    if (writeMode == null) {
        call.respond(HttpStatusCode.BadRequest)
        return
    }
    receiveBodyAndRespond(call, endpoint, writeMode)
}
