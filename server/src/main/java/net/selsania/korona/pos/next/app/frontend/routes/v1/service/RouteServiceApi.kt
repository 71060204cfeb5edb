package net.selsania.korona.pos.next.app.frontend.routes.v1.service

import io.ktor.server.routing.Route
import io.ktor.server.routing.route

import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes.routeServiceApiActions
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes.routeServiceApiCustomerOrders
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes.routeServiceApiEndOfDayStatements
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes.routeServiceApiIntraDayStatements
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes.routeServiceApiPosTransactions
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.routes.routeServiceApiUtil

const val ROUTE_V1_SERVICE = "service"

/**
 * The service API for a coupled POS: actions, customer orders, end-of-day and intra-day
 * statements, pos transactions and utilities, all under "service".
 */
fun Route.routeServiceApi() {
    route(ROUTE_V1_SERVICE) {
        routeServiceApiActions()
        routeServiceApiCustomerOrders()
        routeServiceApiEndOfDayStatements()
        routeServiceApiIntraDayStatements()
        routeServiceApiPosTransactions()
        routeServiceApiUtil()
    }
}

/**
 * Sort direction of a service page; the query parameter takes the constant's name.
 */
enum class ServicePageSortDirection {
    ASCENDING,
    DESCENDING,
}
