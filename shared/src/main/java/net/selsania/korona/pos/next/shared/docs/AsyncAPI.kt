/*
 * Builds an AsyncAPI 3.0 document and a standalone JSON schema bundle from kotlinx serializers.
 * generateSpec encodes the send, receive and extra serializers into JSON schemas keyed by serial
 * name. It renders a YAML header through asyncApiSpec, whose channel payloads point at those same
 * names. It then appends a JSON components block, holding the schemas and a bearer security
 * scheme, after that header. Each schema is rooted under REF_PREFIX, so the payload references
 * resolve against the components block.
 */
package net.selsania.korona.pos.next.shared.docs

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import net.selsania.korona.pos.cloud.integration.jss.encodeToSchema

object AsyncAPI {

    /**
     * Pairs the schema bundle alone with the full AsyncAPI text, which is the YAML header followed
     * by the components block.
     */
    data class GenerateSpecResult(
        val jsonSchema: String,
        val asyncApiSpec: String
    )

    /**
     * Prefix for schema roots, so serial name "Foo" gives "/components/schemas/Foo", matching the
     * "#/components/schemas/Foo" payload refs.
     */
    private const val REF_PREFIX = "/components/schemas"

    private fun asyncApiSpec(
        title: String,
        description: String,
        version: String,
        tosUrl: String,
        websocketHost: String,
        jssJson: Json,
        sendSerializer: SerializationStrategy<*>,
        receiveSerializer: SerializationStrategy<*>
    ): String {
    // Each newline in the description is followed by four spaces so every line stays inside the
    // "|" block scalar, so "a\nb" becomes "a\n    b". ${'$'} writes a literal dollar sign.
    return """
asyncapi: 3.0.0
info:
  title: $title
  version: $version
  description: |
    ${description.replace("\n", "\n    ")}
  termsOfService: $tosUrl
servers:
  websocket:
    host: $websocketHost
    protocol: ws
    security:
      - ${'$'}ref: "#/components/securitySchemes/jwtBearer"
channels:
  channelSend:
    address: channelSend
    messages:
      onMessage.message:
        name: FirstMessage
        payload:
          "${'$'}ref": "#/components/schemas/${sendSerializer.descriptor.serialName}"
  channelReceive:
    address: channelReceive
    messages:
      messageRead.message:
        name: SecondMessage
        payload:
          "${'$'}ref": "#/components/schemas/${receiveSerializer.descriptor.serialName}"
operations:
  onMessage:
    action: send
    channel:
      ${'$'}ref: "#/channels/channelSend"
    summary: Channel for sending requests
    messages:
      - ${'$'}ref: "#/channels/channelSend/messages/onMessage.message"
  messageRead:
    action: receive
    channel:
      ${'$'}ref: "#/channels/channelReceive"
    summary: Channel for receiving requests
    messages:
      - ${'$'}ref: "#/channels/channelReceive/messages/messageRead.message"
"""
    }

    /**
     * @param jssJson Json instance with OpenAPI custom schema encoder
     */
    fun generateSpec(
        title: String,
        description: String,
        version: String,
        tosUrl: String,
        websocketHost: String,
        sendSerializer: SerializationStrategy<*>,
        receiveSerializer: SerializationStrategy<*>,
        additionalReferenceSerializers: List<SerializationStrategy<*>>,
        jssJson: Json
    ): GenerateSpecResult {
        // The order is send, receive, then the extras, and the components output keeps it.
        val serializers = buildList {
            add(sendSerializer)
            add(receiveSerializer)
            addAll(additionalReferenceSerializers)
        }
        // Each entry becomes "serialName": schema, and the commas join them as members of one JSON
        // object.
        val components = serializers.joinToString(separator = ",\n") {
            val schema = jssJson.encodeToSchema(
                serializer = it,
                useReferences = false,
                referenceRoot = "$REF_PREFIX/${it.descriptor.serialName}"
            )
            """"${it.descriptor.serialName}": $schema"""
        }
        val jsonSchema = """{"schemas": {$components}}"""

        val spec = asyncApiSpec(title, description, version, tosUrl, websocketHost, jssJson, sendSerializer, receiveSerializer)

        // The servers section refers to the jwtBearer scheme defined here.
        val asyncApiSchemas = """{"components": {"securitySchemes": {"jwtBearer" : {"type": "http","scheme": "bearer","bearerFormat": "JWT","description": "Get your token from the /pos-next/v1/auth endpoint"}},"schemas": {$components}}}""".trimIndent()

        // Parsing and re-encoding gives the text jssJson's formatting. Stripping the outer braces
        // leaves "components": {...}, which is appended to the YAML as a top-level key.
        val serializedAsyncApi = jssJson.encodeToString(
            JsonElement.serializer(),
            jssJson.parseToJsonElement(asyncApiSchemas)
        )
            .removePrefix("{")
            .removeSuffix("}")
            .trimIndent()

        // The schema bundle is also round-tripped through JsonElement, so schema text that is not
        // valid JSON throws here instead of being returned.
        return GenerateSpecResult(
            jssJson.encodeToString(JsonElement.serializer(), jssJson.parseToJsonElement(jsonSchema)),
            spec + serializedAsyncApi
        )
    }
}
