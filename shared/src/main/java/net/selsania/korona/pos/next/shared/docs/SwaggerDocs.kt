/*
 * Installs the Swagger UI plugin on a Ktor application, with encoders that turn Kotlin types into
 * example JSON and JSON schemas through the given Json instance. ByteArrayWrapper, UUID and
 * OffsetDateTime are matched by their exact Java class and use explicit serializers. All other
 * types use a serializer looked up from their type. UI options and API info are set next, and the
 * caller's configure block runs last.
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
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlin.reflect.javaType
import net.selsania.korona.pos.cloud.integration.jss.encodeToSchema
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.PluginConfigDsl
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.SwaggerUiSort
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.data.SwaggerUiSyntaxHighlight
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.swaggerUI

/**
 * The opt-in is needed for KType.javaType, which the encoders use to compare types.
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
            // A null type yields an empty string. Each cast assumes the example's runtime class
            // matches the matched type.
            exampleEncoder { type, example ->
                when {
                    type == null -> ""
                    type.javaType == ByteArrayWrapper::class.java -> jssJson.encodeToString(
                        ByteArrayWrapperSerializer,
                        example as ByteArrayWrapper
                    )

                    type.javaType == UUID::class.java -> jssJson.encodeToString(
                        UUIDSerializer,
                        example as UUID
                    )

                    type.javaType == OffsetDateTime::class.java -> jssJson.encodeToString(
                        OffsetDateTimeSerializer,
                        example as OffsetDateTime
                    )

                    else -> jssJson.encodeToString(serializer(type), example)
                }
            }

            // The three special types are encoded inline without references. Other types get their
            // references rooted at "/components/schemas".
            schemaEncoder { type ->
                when {
                    type.javaType == ByteArrayWrapper::class.java ->
                        jssJson.encodeToSchema(ByteArrayWrapperSerializer, useReferences = false)

                    type.javaType == UUID::class.java ->
                        jssJson.encodeToSchema(UUIDSerializer, useReferences = false)

                    type.javaType == OffsetDateTime::class.java ->
                        jssJson.encodeToSchema(OffsetDateTimeSerializer, useReferences = false)

                    else -> jssJson.encodeToSchema(
                        serializer(type),
                        useReferences = false,
                        referenceRoot = "/components/schemas"
                    )
                }
            }
            // Field under which the generated schema definitions are placed.
            schemaDefinitionsField = "definitions"
        }

        // The UI is served under the "swagger" path with an empty root host path.
        swagger {
            swaggerUrl = "swagger"
            rootHostPath = ""
            displayOperationId = true
            showTagFilterInput = true
            sort = SwaggerUiSort.ALPHANUMERICALLY
            syntaxHighlight = SwaggerUiSyntaxHighlight.MONOKAI
        }

        // description and tosUrl can be null and are passed through unchanged.
        info {
            this.title = title
            this.description = description
            this.version = version
            this.termsOfService = tosUrl
        }

        // This runs after all the defaults, so anything it sets overrides the values above.
        configure()
    }
}
