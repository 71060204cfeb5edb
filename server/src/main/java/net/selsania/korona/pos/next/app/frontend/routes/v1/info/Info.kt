/*
 * Mounts the version 1 info endpoint as a GET on the "info" path, documented with description,
 * tag, security scheme, operation id and responses, and hands each request to
 * respondApplicationInfo.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.info

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.route

import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.next.app.backend.utils.PosSession
import net.selsania.korona.pos.next.app.backend.utils.posSession
import net.selsania.korona.pos.next.app.frontend.routes.v1.info.models.ApplicationInfo
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * The path for the info endpoint version V1.
 */

const val ROUTE_V1_INFO_API = "info"

fun Route.routeInfoApi() {
    route(ROUTE_V1_INFO_API) {
        get("", {
            description = "Returns server information"
            tags = listOf("info")
            securitySchemeName = "pos-bearer-auth"
            operationId = "getInfo"
            response {
                HttpStatusCode.OK to {
                    description = "Success"
                    // The success response is documented with ApplicationInfo as its JSON body
                    // schema.
                    body(ApplicationInfo::class) {
                        mediaType(ContentType.Application.Json)
                    }
                }
                // The 400 response is documented with a description only and no body schema.
                HttpStatusCode.BadRequest to {
                    description = "Bad request"
                }
            }
        }) {
            // Requires a POS session before answering
            respondApplicationInfo()
        }
    }
}
