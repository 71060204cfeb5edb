/*
 * Stand-in for the configuration DSL of the vendored Swagger UI plugin (its served 2.x line is
 * built for Ktor 2): the members the project calls, read by SwaggerUI.kt to build the OpenAPI
 * document and the Swagger UI page.
 */
package net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl

import io.ktor.http.HttpMethod
import kotlin.reflect.KType
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.AuthKeyLocation
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.AuthType
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.SwaggerUiSort
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.SwaggerUiSyntaxHighlight

class PluginConfigDsl {
    internal val info = OpenApiInfo()
    internal val swagger = SwaggerUIDsl()
    internal val encoding = EncodingConfig()
    internal val servers = mutableListOf<OpenApiServer>()
    internal val securitySchemes = mutableMapOf<String, OpenApiSecurityScheme>()
    internal val tags = mutableMapOf<String, OpenApiTag>()

    /** Decides per route (method, path segments) whether it appears in the document. */
    var pathFilter: ((method: HttpMethod, url: List<String>) -> Boolean)? = null

    fun info(block: OpenApiInfo.() -> Unit) = info.block()
    fun swagger(block: SwaggerUIDsl.() -> Unit) = swagger.block()
    fun encoding(block: EncodingConfig.() -> Unit) = encoding.block()
    fun server(block: OpenApiServer.() -> Unit) {
        servers += OpenApiServer().apply(block)
    }

    fun securityScheme(name: String, block: OpenApiSecurityScheme.() -> Unit) {
        securitySchemes.getOrPut(name) { OpenApiSecurityScheme() }.block()
    }

    fun tag(name: String, block: OpenApiTag.() -> Unit) {
        tags.getOrPut(name) { OpenApiTag() }.block()
    }
}

class OpenApiInfo {
    var title: String? = null
    var description: String? = null
    var version: String? = null
    var termsOfService: String? = null
}

class OpenApiServer {
    var url: String = "/"
    var description: String? = null
}

class OpenApiSecurityScheme {
    var type: AuthType? = null
    var location: AuthKeyLocation? = null
}

class OpenApiTag {
    var description: String? = null
}

class SwaggerUIDsl {
    /** Path of the UI page; the document is served beneath it as `api.json`. */
    var swaggerUrl: String = "swagger"
    /** Prefix put before [swaggerUrl] in the links the page uses. */
    var rootHostPath: String = ""
    var displayOperationId: Boolean = false
    var showTagFilterInput: Boolean = false
    var sort: SwaggerUiSort? = null
    var syntaxHighlight: SwaggerUiSyntaxHighlight? = null
}

class EncodingConfig {
    internal var exampleEncoder: ((type: KType?, example: Any?) -> String?)? = null
    internal var schemaEncoder: ((type: KType) -> String)? = null

    /** Field of an encoded schema whose entries move to the document's components/schemas. */
    var schemaDefinitionsField: String = "\$defs"

    fun exampleEncoder(encoder: (type: KType?, example: Any?) -> String?) {
        exampleEncoder = encoder
    }

    fun schemaEncoder(encoder: (type: KType) -> String) {
        schemaEncoder = encoder
    }
}
