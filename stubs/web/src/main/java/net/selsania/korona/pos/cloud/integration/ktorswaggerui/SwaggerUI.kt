/*
 * Stand-in for the vendored Swagger UI plugin (its served 2.x line is built for Ktor 2), written
 * for Ktor 3: it serves the OpenAPI 3 document of every route registered through the dsl `get` /
 * `post` functions at `/<swaggerUrl>/api.json`, and a Swagger UI page (webjar assets) at
 * `/<swaggerUrl>`.
 */
package net.selsania.korona.pos.cloud.integration.ktorswaggerui

import io.ktor.http.ContentType
import io.ktor.http.defaultForFileExtension
import io.ktor.http.HttpMethod
import io.ktor.server.application.Application
import io.ktor.server.application.createApplicationPlugin
import io.ktor.server.application.pluginOrNull
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.HttpMethodRouteSelector
import io.ktor.server.routing.PathSegmentConstantRouteSelector
import io.ktor.server.routing.PathSegmentOptionalParameterRouteSelector
import io.ktor.server.routing.PathSegmentParameterRouteSelector
import io.ktor.server.routing.RoutingNode
import io.ktor.server.routing.RoutingRoot
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlin.reflect.KType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiBody
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiRoute
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.OpenApiRouteKey
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.PluginConfigDsl

val swaggerUI = createApplicationPlugin("SwaggerUI", ::PluginConfigDsl) {
    val config = pluginConfig
    val base = "/" + config.swagger.swaggerUrl.trim('/')
    application.routing {
        get("$base/api.json") {
            call.respondText(openApiDocument(call.application, config), ContentType.Application.Json)
        }
        get(base) {
            call.respondText(swaggerPage(config, "${config.swagger.rootHostPath}$base"), ContentType.Text.Html)
        }
        get("$base/assets/{file}") {
            val file = call.parameters["file"]!!
            val bytes = javaClass.classLoader.getResourceAsStream("$WEBJAR/$file")?.use { it.readBytes() }
            if (bytes == null) {
                call.respondText("not found", status = io.ktor.http.HttpStatusCode.NotFound)
            } else {
                call.respondBytes(bytes, ContentType.defaultForFileExtension(file.substringAfterLast(".")))
            }
        }
    }
}

private const val WEBJAR = "META-INF/resources/webjars/swagger-ui/5.35.1"

private val prettyJson = Json { prettyPrint = true }

/** A documented route with its method and path segments (parameters as `{name}`). */
private class DocumentedRoute(val method: HttpMethod, val segments: List<String>, val docs: OpenApiRoute)

private fun collect(node: RoutingNode, into: MutableList<DocumentedRoute>) {
    node.attributes.getOrNull(OpenApiRouteKey)?.let { docs ->
        var method: HttpMethod? = null
        val segments = mutableListOf<String>()
        var current: RoutingNode? = node
        while (current != null) {
            when (val selector = current.selector) {
                is HttpMethodRouteSelector -> method = method ?: selector.method
                is PathSegmentConstantRouteSelector -> segments.add(0, selector.value)
                is PathSegmentParameterRouteSelector -> segments.add(0, "{${selector.name}}")
                is PathSegmentOptionalParameterRouteSelector -> segments.add(0, "{${selector.name}}")
                else -> {}
            }
            current = current.parent
        }
        if (method != null) into += DocumentedRoute(method, segments, docs)
    }
    node.children.forEach { collect(it, into) }
}

/** Builds the OpenAPI 3 document of the application's documented routes. */
fun openApiDocument(application: Application, config: PluginConfigDsl): String {
    val routes = mutableListOf<DocumentedRoute>()
    application.pluginOrNull(RoutingRoot)?.let { collect(it, routes) }
    val schemas = linkedMapOf<String, JsonElement>()
    val encoding = config.encoding

    fun schema(type: KType): JsonElement {
        // With no schemaEncoder set, this stub gives every body and parameter an empty schema
        // `{}`; the library instead builds a schema from the Kotlin type with its own default
        // generator.
        val encoded = encoding.schemaEncoder?.invoke(type) ?: return JsonObject(emptyMap())
        val element = Json.parseToJsonElement(encoded).jsonObject
        // definitions move to components/schemas; the rest is the schema itself
        (element[encoding.schemaDefinitionsField] as? JsonObject)?.forEach { (name, definition) ->
            schemas[name] = definition
        }
        return JsonObject(element - encoding.schemaDefinitionsField)
    }

    fun content(body: OpenApiBody) = buildJsonObject {
        val mediaTypes = body.mediaTypes.ifEmpty { listOf(ContentType.Application.Json) }
        mediaTypes.forEach { mediaType ->
            putJsonObject(mediaType.toString()) { put("schema", schema(body.type)) }
        }
    }

    val paths = linkedMapOf<String, MutableMap<String, JsonElement>>()
    routes.filter { route -> config.pathFilter?.invoke(route.method, route.segments) ?: true }.forEach { route ->
        val docs = route.docs
        val operation = buildJsonObject {
            if (docs.tags.isNotEmpty()) put("tags", JsonArray(docs.tags.map(::JsonPrimitive)))
            docs.description?.let { put("description", it) }
            docs.operationId?.let { put("operationId", it) }
            if (docs.deprecated) put("deprecated", true)
            if (docs.request.parameters.isNotEmpty()) {
                put("parameters", buildJsonArray {
                    docs.request.parameters.forEach { parameter ->
                        add(buildJsonObject {
                            put("name", parameter.name)
                            put("in", parameter.location)
                            parameter.description?.let { put("description", it) }
                            put("required", parameter.required)
                            put("schema", schema(parameter.type))
                        })
                    }
                })
            }
            docs.request.body?.let { body ->
                putJsonObject("requestBody") {
                    body.description?.let { put("description", it) }
                    put("content", content(body))
                }
            }
            putJsonObject("responses") {
                docs.responses.responses.forEach { (status, response) ->
                    putJsonObject(status.value.toString()) {
                        put("description", response.description ?: status.description)
                        response.body?.let { body ->
                            body.description?.let { put("x-body-description", it) }
                            put("content", content(body))
                        }
                    }
                }
            }
            docs.securitySchemeName?.let { name ->
                put("security", buildJsonArray { add(buildJsonObject { put(name, JsonArray(emptyList())) }) })
            }
        }
        paths.getOrPut("/" + route.segments.joinToString("/")) { linkedMapOf() }[route.method.value.lowercase()] = operation
    }

    val document = buildJsonObject {
        put("openapi", "3.0.3")
        putJsonObject("info") {
            put("title", config.info.title ?: "API")
            put("version", config.info.version ?: "")
            config.info.description?.let { put("description", it) }
            config.info.termsOfService?.takeIf { it.isNotEmpty() }?.let { put("termsOfService", it) }
        }
        if (config.servers.isNotEmpty()) {
            put("servers", buildJsonArray {
                config.servers.forEach { server ->
                    add(buildJsonObject {
                        put("url", server.url)
                        server.description?.let { put("description", it) }
                    })
                }
            })
        }
        if (config.tags.isNotEmpty()) {
            put("tags", buildJsonArray {
                config.tags.forEach { (name, tag) ->
                    add(buildJsonObject {
                        put("name", name)
                        tag.description?.let { put("description", it) }
                    })
                }
            })
        }
        put("paths", JsonObject(paths.mapValues { JsonObject(it.value) }))
        putJsonObject("components") {
            put("schemas", JsonObject(schemas))
            putJsonObject("securitySchemes") {
                config.securitySchemes.forEach { (name, scheme) ->
                    putJsonObject(name) {
                        scheme.type?.let { put("type", it.openApiName) }
                        scheme.location?.let {
                            put("in", it.openApiName)
                            // the scheme's own name is the only key name the configuration gives
                            put("name", name)
                        }
                    }
                }
            }
        }
    }
    return prettyJson.encodeToString(JsonObject.serializer(), document)
}

private fun swaggerPage(config: PluginConfigDsl, base: String): String {
    val ui = config.swagger
    val options = buildJsonObject {
        put("url", "$base/api.json")
        put("dom_id", "#swagger-ui")
        put("displayOperationId", ui.displayOperationId)
        put("filter", ui.showTagFilterInput)
        ui.sort?.let { put("operationsSorter", it.value); put("tagsSorter", it.value) }
        ui.syntaxHighlight?.let { putJsonObject("syntaxHighlight") { put("theme", it.value) } }
    }
    return """
        <!DOCTYPE html>
        <html>
        <head>
          <meta charset="UTF-8">
          <title>${config.info.title ?: "API"}</title>
          <link rel="stylesheet" href="$base/assets/swagger-ui.css">
        </head>
        <body>
          <div id="swagger-ui"></div>
          <script src="$base/assets/swagger-ui-bundle.js"></script>
          <script>window.ui = SwaggerUIBundle($options);</script>
        </body>
        </html>
    """.trimIndent()
}
