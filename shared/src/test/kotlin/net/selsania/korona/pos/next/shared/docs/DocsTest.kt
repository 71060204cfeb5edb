/*
 * Checks two documentation outputs: the OpenAPI document that installSwaggerUI serves, and the
 * AsyncAPI text and JSON schema from AsyncAPI.generateSpec. Owner holds a list of Pet, so every
 * schema has a nested array of objects. The first test declares routes with the documentation DSL
 * inside Ktor's testApplication and reads back /swagger/api.json. The other two call generateSpec
 * directly and search its string output.
 */
package net.selsania.korona.pos.next.shared.docs

import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.route
import io.ktor.server.routing.routing
import io.ktor.server.testing.testApplication
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.get
import net.selsania.korona.pos.cloud.integration.ktorswaggerui.dsl.post

class DocsTest {

    @Serializable
    data class Pet(val name: String, val age: Int)

    @Serializable
    data class Owner(val pets: List<Pet>)

    /**
     * Steps one level into a JSON object. getValue throws when the key is absent, so a missing
     * step fails the test at that point.
     */
    private operator fun JsonObject.div(key: String): JsonObject = getValue(key).jsonObject

    @Test
    fun `documented routes are served as an OpenAPI document with their schemas`() = testApplication {
        application {
            installSwaggerUI(title = "Test API", version = "1.2.3", jssJson = Json) {
                // Any route whose path contains "hidden" is left out of the document, though it is
                // still routed.
                pathFilter = { _, path -> "hidden" !in path }
            }
            routing {
                // The route prefix becomes part of the documented path, giving /v1/owners.
                route("v1") {
                    post("owners", {
                        operationId = "postOwner"
                        request { body<Owner>() }
                        response { HttpStatusCode.OK to { description = "Success" } }
                    }) { call.respond(HttpStatusCode.OK) }
                    get("hidden", { operationId = "hidden" }) { call.respond(HttpStatusCode.OK) }
                }
            }
        }

        val document = Json.parseToJsonElement(client.get("/swagger/api.json").bodyAsText()).jsonObject

        // The version given to installSwaggerUI is expected under info.
        assertEquals("1.2.3", (document / "info")["version"]!!.jsonPrimitive.content)
        val paths = document / "paths"
        // The filtered route must not appear at all.
        assertNull(paths["/v1/hidden"])
        val operation = paths / "/v1/owners" / "post"
        assertEquals("postOwner", operation["operationId"]!!.jsonPrimitive.content)
        // body<Owner>() is expected to produce the request schema under application/json.
        val schema = operation / "requestBody" / "content" / "application/json" / "schema"
        // pets is a List, so its property type is "array".
        assertEquals("array", (schema / "properties" / "pets")["type"]!!.jsonPrimitive.content)
        // The status code appears as the string key "200".
        assertEquals("Success", (operation / "responses" / "200")["description"]!!.jsonPrimitive.content)
    }

    @Test
    fun `the AsyncAPI spec references the message schemas it carries`() {
        val result = AsyncAPI.generateSpec(
            title = "Test API",
            description = "messages",
            version = "1.2.3",
            tosUrl = "",
            websocketHost = "127.0.0.1",
            sendSerializer = Owner.serializer(),
            receiveSerializer = Pet.serializer(),
            additionalReferenceSerializers = emptyList(),
            jssJson = Json
        )
        // Schemas are keyed by the descriptor's serial name. By default that is the fully
        // qualified class name.
        val ownerName = Owner.serializer().descriptor.serialName

        // The send type is referenced by $ref, quoted as JSON inside the spec text.
        assertContains(result.asyncApiSpec, "\"\$ref\": \"#/components/schemas/$ownerName\"")
        val schemas = Json.parseToJsonElement(result.jsonSchema).jsonObject / "schemas"
        // Exactly the send and receive schemas are expected, because no extra reference
        // serializers are given.
        assertEquals(setOf(ownerName, Pet.serializer().descriptor.serialName), schemas.keys)
        // The spec is expected to name a jwtBearer security scheme.
        assertContains(result.asyncApiSpec, "\"jwtBearer\"")
    }

    @Test
    fun `every line of a multi-line description stays in the AsyncAPI description block`() {
        val spec = AsyncAPI.generateSpec(
            title = "Test API",
            description = "first line\nsecond line",
            version = "1.2.3",
            tosUrl = "",
            websocketHost = "127.0.0.1",
            sendSerializer = Owner.serializer(),
            receiveSerializer = Pet.serializer(),
            additionalReferenceSerializers = emptyList(),
            jssJson = Json
        ).asyncApiSpec

        // A YAML literal block needs each line indented under "description: |". Here the second
        // line keeps its four spaces, and termsOfService follows directly at the outer level.
        assertContains(spec, "  description: |\n    first line\n    second line\n  termsOfService:")
    }
}
