/*
 * Installs a Swagger UI plugin on a Ktor application and makes it encode examples and JSON schemas
 * through the supplied Json instance. ByteArrayWrapper, UUID and OffsetDateTime are matched on
 * their reflected Java type and get dedicated serializers, while every other type uses the
 * serializer resolved from its type. After encoding, the function sets the UI display options and
 * the API info from its parameters. The caller's configure block runs last.
 */
package net.selsania.korona.pos.next.shared.docs

import cloud.apiv3.model.serializer.ByteArrayWrapperSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.model.wrapper.ByteArrayWrapper
import io.ktor.server.application.Application
import io.ktor.server.application.install
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.reflect.javaType
import kotlinx.serialization.serializer
import kotlinx.serialization.json.Json
import net.selsania.korona.pos.cloud.integration.jss.encodeToSchema
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.SwaggerUiSort
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.SwaggerUiSyntaxHighlight
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.PluginConfigDsl
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.swaggerUI

/**
 * The opt-in is required because KType.javaType is marked experimental in the standard library.
 */
@OptIn(ExperimentalStdlibApi::class)
fun Application.installSwaggerUI(
    title: String,
    description: String? = "",
    version: String,
    tosUrl: String? = "",
    jssJson: Json,
    configure: PluginConfigDsl.() -> Unit = {}
) {
    install(swaggerUI) {
        encoding {
            // A null type yields a null javaType, so the else branch returns an empty string
            // without encoding the example.
            exampleEncoder { type, example ->
                when (type?.javaType) {
                    ByteArrayWrapper::class.java -> jssJson.encodeToString(ByteArrayWrapperSerializer, example as ByteArrayWrapper)
                    UUID::class.java -> jssJson.encodeToString(UUIDSerializer, example as UUID)
                    OffsetDateTime::class.java -> jssJson.encodeToString(OffsetDateTimeSerializer, example as OffsetDateTime)
                    else -> jssJson.encodeToString(
                        serializer(type ?: return@exampleEncoder ""),
                        example
                    )
                }
            }
            schemaEncoder { type ->
                when (type.javaType) {
                    // The three special types are encoded without the "/components/schemas" path
                    // that the else branch passes.
                    ByteArrayWrapper::class.java -> jssJson.encodeToSchema(ByteArrayWrapperSerializer, false)
                    UUID::class.java -> jssJson.encodeToSchema(UUIDSerializer, false)
                    OffsetDateTime::class.java -> jssJson.encodeToSchema(OffsetDateTimeSerializer, false)
                    else -> jssJson.encodeToSchema(serializer(type), false, "/components/schemas")
                }
            }
            // Field under which the generated schema definitions are placed.
            schemaDefinitionsField = "definitions"
        }
        swagger {
            swaggerUrl = "swagger"
            rootHostPath = ""
            displayOperationId = true
            showTagFilterInput = true
            sort = SwaggerUiSort.ALPHANUMERICALLY
            syntaxHighlight = SwaggerUiSyntaxHighlight.MONOKAI
        }
        // The description and tosUrl parameters default to empty strings rather than null.
        info {
            this.title = title
            this.description = description
            this.version = version
            this.termsOfService = tosUrl
        }
        // This runs after the defaults above, so the caller can change any of them.
        configure()
    }
}
