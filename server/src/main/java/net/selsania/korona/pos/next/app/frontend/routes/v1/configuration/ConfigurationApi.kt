/*
 * Registers GET and POST handlers under configuration/pos that read and replace the configuration
 * of the POS bound to the caller's session. Both handlers take posId from the session and look up
 * the coupled POS record in the core database. They answer 404 when either is missing. GET decodes
 * the stored JSON string into PosConfiguration, while POST encodes the received body back into
 * that record and, if the POS has an open websocket connection, updates its cached configuration
 * too.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.configuration

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.route
import kotlinx.serialization.encodeToString
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.configuration.models.PosConfiguration
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.requestCashierLogin
import net.selsania.korona.pos.next.core.data.store.dao.core.CoupledPosDao

const val ROUTE_V1_CONFIGURATION_API = "configuration"
private const val ROUTE_POS = "pos"

fun Route.routeConfigurationApi() {

    route(ROUTE_V1_CONFIGURATION_API) {
        route(ROUTE_POS) {
            get(
                "",
                {

                    description = "Returns the current client configuration"
                    tags = listOf(ROUTE_V1_CONFIGURATION_API)

                    securitySchemeName = "pos-bearer-auth"

                    operationId = "getConfigurationPos"

                    response {
                        HttpStatusCode.OK to {
                            description = "Success"
                            body<PosConfiguration> {
                                mediaType(ContentType.Application.Json)
                            }
                        }
                        HttpStatusCode.BadRequest to {
                            description = "Bad request"
                        }
                    }
                }
            ) {
                // When the session or its posId is null, this block is skipped and control falls
                // through to the 404 at the end of the handler.
                call.posSession()?.posId?.let { posId ->

                    val pos = CoupledPosDao.findOneByPosId(posId, Bootstrap.posNext.coreDatabase) ?: let {
                        call.respond(HttpStatusCode.NotFound)

                        return@get
                    }

                    // A record whose configuration is null gets the PosConfiguration() defaults
                    // instead of an error. A stored string that does not decode makes
                    // decodeFromString throw.
                    val posConfig = pos.configuration?.let {
                        Bootstrap.json.decodeFromString<PosConfiguration>(it)
                    } ?: PosConfiguration()

                    call.respond(posConfig)

                    // Returning here keeps the trailing 404 from being sent after the
                    // configuration has already been answered.
                    return@get
                }

                call.respond(HttpStatusCode.NotFound)
            }

            post(
                "",
                {

                    description = "Overrides the current client configuration"
                    tags = listOf(ROUTE_V1_CONFIGURATION_API)

                    securitySchemeName = "pos-bearer-auth"

                    operationId = "postConfigurationPos"

                    request {
                        body<PosConfiguration> {
                            mediaType(ContentType.Application.Json)
                        }
                    }

                    response {
                        HttpStatusCode.OK to {
                            description = "Success"
                        }
                    }
                }
            ) {
                call.posSession()?.posId?.let { posId ->
                    val newConfig = call.receive<PosConfiguration>()

                    val pos = CoupledPosDao.findOneByPosId(posId, Bootstrap.posNext.coreDatabase) ?: let {
                        call.respond(HttpStatusCode.NotFound)

                        return@post
                    }

                    // The stored configuration is replaced as a whole, not merged. The copy keeps
                    // every other field of the record unchanged.
                    CoupledPosDao.upsert(
                        pos.copy(configuration = Bootstrap.json.encodeToString(newConfig)),
                        Bootstrap.posNext.coreDatabase
                    )

                    // With no open connection, only the database record changes and no login
                    // request is sent.
                    WebsocketPos.getOrNull(posId)?.let { connection ->

                        WebsocketPos[posId] = connection.copy(posConfiguration = newConfig)

                        // The new configuration decides if a POS with no cashier is asked to log in.
                        if(newConfig.cashierRequired && connection.cashierId == null) {
                            WebsocketPos.requestCashierLogin(posId)
                        }
                    }

                    call.respond(HttpStatusCode.OK)

                    return@post
                }

                // Reached only when the session yields no posId.
                call.respond(HttpStatusCode.NotFound)
            }
        }
    }
}
