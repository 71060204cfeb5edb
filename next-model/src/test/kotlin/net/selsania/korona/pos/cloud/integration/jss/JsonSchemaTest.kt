/*
 * Checks the schema text that json.encodeToSchema produces by parsing it back into a JsonObject
 * and walking key paths inside it. The first test covers a message encoded without references,
 * where definition classes still appear once under "definitions". The second covers a recursive
 * type whose self reference is rooted at a given prefix. The third covers a polymorphic base whose
 * registered subclasses appear in oneOf with their discriminator.
 */
package net.selsania.korona.pos.cloud.integration.jss

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.selsania.korona.pos.next.model.app.message.ClientSendable
import net.selsania.korona.pos.next.model.app.message.RequestMissingInformationResponse
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.app.message.serialize.posNextSerializersModule

/**
 * The API's JSON schemas, as the docs generator and the Swagger and AsyncAPI pages encode them.
 */
class JsonSchemaTest {
    /**
     * encodeToSchema is called on this instance; its module supplies the registered subclasses
     * that the polymorphic test expects in oneOf.
     */
    private val json = Json { serializersModule = posNextSerializersModule }

    /**
     * Parsed with the default Json, because only the generated text is inspected, not typed
     * values.
     */
    private fun schema(text: String) = Json.parseToJsonElement(text).jsonObject
    /**
     * Descends one object per key; for example, at("properties", "contextId") reads
     * schema["properties"]["contextId"]. A missing key throws through !!, and a non-object value
     * throws in jsonObject.
     */
    private fun JsonObject.at(vararg path: String): JsonObject = path.fold(this) { o, key -> o[key]!!.jsonObject }

    @Test
    fun `definitions are referenced and described`() {
        // Even with useReferences = false, the assertions below expect PosTransaction as a $ref
        // into "definitions" while the sales items are written inline.
        val schema = schema(json.encodeToSchema(TransactionUpdate.serializer(), useReferences = false))
        assertEquals(JsonPrimitive("object"), schema["type"])
        assertEquals(
            "The context id of the message to keep track on the context of a conversation.",
            schema.at("properties", "contextId")["description"]!!.jsonPrimitive.content
        )
        // PosTransaction is a definition: referenced, and written once under "definitions"
        assertEquals("#/definitions/PosTransaction", schema.at("properties", "transaction")["\$ref"]!!.jsonPrimitive.content)
        val transaction = schema.at("definitions", "PosTransaction")
        assertTrue("id" in transaction["required"]!!.jsonArray.map { it.jsonPrimitive.content })
        // nullable fields may be null, enum wrappers list their values
        assertEquals(JsonArray(listOf(JsonPrimitive("string"), JsonPrimitive("null"))), transaction.at("properties", "orderNumber")["type"])
        // assertEquals on lists, so both the values and their order BOOKING, PAYMENT must match.
        assertEquals(
            listOf("BOOKING", "PAYMENT"),
            transaction.at("properties", "state")["enum"]!!.jsonArray.map { it.jsonPrimitive.content }
        )
        // without references, other classes are written inline
        assertEquals(JsonPrimitive("object"), transaction.at("properties", "sales", "items")["type"])
    }

    @Test
    fun `recursive types end in a reference under the reference root`() {
        // The third argument is the reference root. The expected $ref is "#" plus this root plus
        // "/definitions/" plus the type name.
        val schema = schema(
            json.encodeToSchema(RequestMissingInformationResponse.serializer(), false, "/components/schemas")
        )
        // The recursion sits in prerequisites, a list of the same type, so its items must end in a
        // reference instead of expanding forever.
        val items = schema.at("properties", "prerequisites", "items")
        assertEquals(
            "#/components/schemas/definitions/RequestMissingInformationResponse",
            items["\$ref"]!!.jsonPrimitive.content
        )
        assertTrue("RequestMissingInformationResponse" in schema.at("definitions"))
    }

    @Test
    fun `polymorphic types list their registered subclasses with the discriminator`() {
        // With references, each oneOf entry is a $ref; only its last path segment is kept for the
        // lookup below.
        val schema = schema(json.encodeToSchema(ClientSendable.serializer(), useReferences = true))
        val variants = schema["oneOf"]!!.jsonArray.map { it.jsonObject["\$ref"]!!.jsonPrimitive.content.substringAfterLast('/') }
        // The variant definition is named by the serial name followed by "_type".
        assertTrue("AddSaleBundleAction_type" in variants)
        val addSale = schema.at("definitions", "AddSaleBundleAction_type")
        // The discriminator property is a const equal to the serial name and must be listed as
        // required.
        assertEquals(JsonPrimitive("AddSaleBundleAction"), addSale.at("properties", "type")["const"])
        assertTrue("type" in addSale["required"]!!.jsonArray.map { it.jsonPrimitive.content })
    }
}
