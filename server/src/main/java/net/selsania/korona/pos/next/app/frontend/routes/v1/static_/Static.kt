/*
 * Serves two bundled Compose resource images over GET under the "static" path segment. Each
 * response reads the resource bytes through the generated Res accessor and derives its content
 * type from the extension of the resource URI.
 */
package net.selsania.korona.pos.next.app.frontend.routes.v1.static_

import io.ktor.http.ContentType
import io.ktor.http.fromFileExtension
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import net.selsania.korona.pos.next.app.generated.resources.Res

const val ROUTE_V1_STATIC = "static"

/**
 * Picks the first matching type, or octet-stream when no type matches the extension, and always
 * appends a utf-8 charset, even for images.
 */
fun List<ContentType>.selectDefault(): ContentType =
    (if (isNotEmpty()) first() else ContentType.Application.OctetStream).withParameter("charset", "utf-8")

private suspend fun RoutingContext.respondFile(composeResourcesPath: String) {
    // The provider lambda defers reading the resource bytes until the response body is written.
    call.respondBytes(
        contentType = ContentType.fromFileExtension(Res.getUri(composeResourcesPath).substringAfterLast('.'))
            .selectDefault(),
        provider = { Res.readBytes(composeResourcesPath) }
    )
}

fun Route.routeStatic() {
    route(ROUTE_V1_STATIC) {
        get("logo") {
            respondFile("drawable/logo.png")
        }

        get("background-login") {
            respondFile("drawable/background-login.jpg")
        }
    }
}
