/*
 * Registers the version-one API under the "v1" path prefix. The auth and static routes are mounted
 * outside the authentication block, so they are reachable without credentials. Every route group
 * after them is wrapped by the "pos-bearer-auth" provider.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1

import io.ktor.server.auth.authenticate
import io.ktor.server.routing.Route
import io.ktor.server.routing.route

import net.selsania.korona.pos.next.app.frontend.routes.v1.auth.routeAuth
import net.selsania.korona.pos.next.app.frontend.routes.v1.auth.routeUnauth
import net.selsania.korona.pos.next.app.frontend.routes.v1.configuration.routeConfigurationApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.info.routeInfoApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.masterData.routeMasterDataApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routeServiceApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.static_.routeStatic
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.routeWebsocketPos

const val ROUTE_V1 = "v1"

internal fun Route.routeV1(
) {
    route(ROUTE_V1) {
        routeAuth()
        routeStatic()
        // This name must match an authentication provider configured in Ktor's Authentication
        // plugin, because the nested routes resolve their credentials through it.
        authenticate("pos-bearer-auth") {
            routeUnauth()
            routeWebsocketPos()
            routeServiceApi()
            routeMasterDataApi()
            routeConfigurationApi()
            routeInfoApi()
        }
    }
}
