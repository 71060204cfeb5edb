/*
 * Mounts the v1 endpoint groups beneath the v1 path segment. The routeAuth and routeStatic groups
 * sit outside any authentication block, while the remaining groups are wrapped in the
 * pos-bearer-auth provider, so requests to them must pass that check before reaching their
 * handlers.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1

import io.ktor.server.auth.authenticate
import io.ktor.server.routing.Route
import io.ktor.server.routing.route

import net.selsania.korona.pos.next.app.frontend.routes.v1.auth.routeAuth
import net.selsania.korona.pos.next.app.frontend.routes.v1.auth.routeUnauth
import net.selsania.korona.pos.next.app.frontend.routes.v1.configuration.routeConfigurationApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.info.routeInfoApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.masterdata.routeMasterDataApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routeServiceApi
import net.selsania.korona.pos.next.app.frontend.routes.v1.static_.routeStatic
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.routeWebsocketPos

/**
 * Path segment that prefixes every route registered by routeV1.
 */
const val ROUTE_V1 = "v1"

fun Route.routeV1() {
    route(ROUTE_V1) {
        routeAuth()
        routeStatic()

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
