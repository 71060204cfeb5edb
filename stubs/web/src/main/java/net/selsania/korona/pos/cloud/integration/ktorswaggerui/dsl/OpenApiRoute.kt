/*
 * Stand-in for the route documentation DSL of the vendored Swagger UI plugin (its served 2.x line
 * is built for Ktor 2): `get`/`post` register a Ktor 3 route and keep its documentation, which
 * SwaggerUI.kt turns into the OpenAPI document.
 */
package net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl

import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.route
import io.ktor.util.AttributeKey
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.starProjectedType
import kotlin.reflect.typeOf

class OpenApiRoute {
    var description: String? = null
    var tags: List<String> = emptyList()
    var securitySchemeName: String? = null
    var operationId: String? = null
    var deprecated: Boolean = false
    internal val request = OpenApiRequest()
    internal val responses = OpenApiResponses()

    fun request(block: OpenApiRequest.() -> Unit) = request.block()
    fun response(block: OpenApiResponses.() -> Unit) = responses.block()
}

class OpenApiParameter(val name: String, val type: KType, val location: String) {
    var description: String? = null
    var required: Boolean = false
}

class OpenApiBody(val type: KType) {
    var description: String? = null
    internal val mediaTypes = mutableListOf<ContentType>()

    fun mediaType(type: ContentType) {
        mediaTypes += type
    }
}

open class OpenApiBodyHolder {
    internal var body: OpenApiBody? = null

    fun body(type: KClass<*>, block: OpenApiBody.() -> Unit = {}) {
        body = OpenApiBody(type.starProjectedType).apply(block)
    }

    fun body(type: KType, block: OpenApiBody.() -> Unit = {}) {
        body = OpenApiBody(type).apply(block)
    }

    inline fun <reified T> body(noinline block: OpenApiBody.() -> Unit = {}) = body(typeOf<T>(), block)
}

class OpenApiRequest : OpenApiBodyHolder() {
    internal val parameters = mutableListOf<OpenApiParameter>()

    fun queryParameter(name: String, type: KType, block: OpenApiParameter.() -> Unit = {}) {
        parameters += OpenApiParameter(name, type, "query").apply(block)
    }

    fun pathParameter(name: String, type: KType, block: OpenApiParameter.() -> Unit = {}) {
        // a path parameter is always required
        parameters += OpenApiParameter(name, type, "path").apply(block).apply { required = true }
    }

    inline fun <reified T> queryParameter(name: String, noinline block: OpenApiParameter.() -> Unit = {}) =
        queryParameter(name, typeOf<T>(), block)

    inline fun <reified T> pathParameter(name: String, noinline block: OpenApiParameter.() -> Unit = {}) =
        pathParameter(name, typeOf<T>(), block)
}

class OpenApiResponse : OpenApiBodyHolder() {
    var description: String? = null
}

class OpenApiResponses {
    internal val responses = linkedMapOf<HttpStatusCode, OpenApiResponse>()

    @JvmName("statusTo")
    infix fun HttpStatusCode.to(block: OpenApiResponse.() -> Unit) = to(this, block)

    fun to(status: HttpStatusCode, block: OpenApiResponse.() -> Unit) {
        responses.getOrPut(status) { OpenApiResponse() }.block()
    }
}

/** The documentation a route was registered with; SwaggerUI.kt collects it. */
val OpenApiRouteKey = AttributeKey<OpenApiRoute>("OpenApiRoute")

fun Route.documentedRoute(
    path: String,
    method: HttpMethod,
    builder: OpenApiRoute.() -> Unit,
    body: suspend RoutingContext.() -> Unit
): Route = route(path, method) { handle(body) }.also {
    it.attributes.put(OpenApiRouteKey, OpenApiRoute().apply(builder))
}

fun Route.get(path: String, builder: OpenApiRoute.() -> Unit, body: suspend RoutingContext.() -> Unit): Route =
    documentedRoute(path, HttpMethod.Get, builder, body)

fun Route.post(path: String, builder: OpenApiRoute.() -> Unit, body: suspend RoutingContext.() -> Unit): Route =
    documentedRoute(path, HttpMethod.Post, builder, body)
