/*
 * Turns a kotlinx.serialization descriptor tree into a draft-07 JSON Schema object.
 * buildJsonSchema creates one SchemaBuilder per call, and its schema method recurses through the
 * element descriptors. Classes go to objectOrReference, every other kind goes to plainSchema, and
 * polymorphic kinds fan out into one object schema per subclass. While it runs, the builder
 * collects class schemas in its definitions map and tracks which classes are mid-build, so a class
 * met again inside itself becomes a "$ref" instead of recursing without end. The finished root
 * object is then wrapped with "$schema" and the sorted definitions.
 */
package net.selsania.korona.pos.cloud.integration.jss

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.elementDescriptors
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import kotlinx.serialization.descriptors.getContextualDescriptor
import kotlinx.serialization.descriptors.getPolymorphicDescriptors
import kotlinx.serialization.modules.SerializersModule

/**
 * The Json that the schema DSL encodes its values with.
 */
val jssJson: Json = Json {
    // Output is indented, properties with default values are written, and unknown keys are skipped
    // when decoding.
    prettyPrint = true
    encodeDefaults = true
    ignoreUnknownKeys = true
}

/**
 * The draft that the "$schema" keyword of every generated schema names.
 */
private const val SCHEMA_VERSION = "http://json-schema.org/draft-07/schema"

/**
 * Encodes the JSON Schema of [serializer]'s type as text.
 *
 * A class annotated with [JsonSchema.Definition], and a class that contains itself, goes once into
 * "definitions" and is referenced with "$ref": "#[referenceRoot]/definitions/<id>". With
 * [useReferences] every other class is referenced the same way; without, it is written inline.
 * [referenceRoot] is the JSON pointer of the place the schema is published at (empty: the
 * document root); [schemaRef] names the same place. Polymorphic types list their registered
 * subclasses (from this Json's serializers module) under "oneOf", each with its class
 * discriminator as a constant property.
 */
fun Json.encodeToSchema(
    serializer: SerializationStrategy<*>,
    useReferences: Boolean = true,
    schemaRef: String? = null,
    referenceRoot: String = schemaRef ?: "",
): String = encodeToString(JsonObject.serializer(), buildJsonSchema(serializer.descriptor, useReferences, referenceRoot))

/**
 * The schema of [descriptor] as a JSON object, see [encodeToSchema].
 */
fun Json.buildJsonSchema(
    descriptor: SerialDescriptor,
    useReferences: Boolean = true,
    referenceRoot: String = "",
): JsonObject {
    // The class discriminator comes from this Json's configuration, so it matches the one this
    // Json uses when it encodes the data itself.
    val builder = SchemaBuilder(serializersModule, configuration.classDiscriminator, useReferences, referenceRoot)
    // isRoot keeps the top class inline even when useReferences is set.
    val root = builder.schema(descriptor, emptyList(), isRoot = true)
    return buildJsonObject {
        put("\$schema", SCHEMA_VERSION)
        root.forEach { (key, value) -> put(key, value) }
        if (builder.definitions.isNotEmpty()) {
            // Sorted by key, so the output does not depend on the order in which classes were met.
            put("definitions", JsonObject(builder.definitions.toSortedMap()))
        }
    }
}

@OptIn(ExperimentalSerializationApi::class)
private class SchemaBuilder(
    val module: SerializersModule,
    val classDiscriminator: String,
    val useReferences: Boolean,
    val referenceRoot: String,
) {
    /**
     * Class schemas stored by key; each is built once and referred to by "$ref" from every use.
     */
    val definitions = mutableMapOf<String, JsonObject>()
    /**
     * Keys whose build is running; meeting one of them again means the class contains itself.
     */
    private val inProgress = mutableSetOf<String>()
    /**
     * Keys found to contain themselves; these must land in definitions even when they were built
     * inline.
     */
    private val recursive = mutableSetOf<String>()

    fun schema(
        descriptor: SerialDescriptor,
        annotations: List<Annotation>,
        isRoot: Boolean = false,
        discriminator: Pair<String, String>? = null,
    ): JsonObject {
        // A description on the property wins over one on the class, because the element
        // annotations come first in the list.
        val description = (annotations + descriptor.annotations).filterIsInstance<JsonSchema.Description>().firstOrNull()
        val base = when (descriptor.kind) {
            StructureKind.CLASS, StructureKind.OBJECT ->
                if (descriptor.isInline) schema(descriptor.getElementDescriptor(0), emptyList())
                else objectOrReference(descriptor, isRoot, discriminator)
            else -> plainSchema(descriptor)
        }
        // A "$ref" object stays bare, so a description is attached only to schemas written out in
        // place.
        val schema = if (description == null || "\$ref" in base) base else JsonObject(
            base + ("description" to JsonPrimitive(description.lines.joinToString("\n")))
        )
        // Nullability is applied last, around the schema that already carries its description.
        return if (descriptor.isNullable) nullable(schema) else schema
    }

    private fun plainSchema(descriptor: SerialDescriptor): JsonObject = when (val kind = descriptor.kind) {
        PrimitiveKind.BOOLEAN -> type(JsonType.BOOLEAN)
        PrimitiveKind.BYTE, PrimitiveKind.SHORT, PrimitiveKind.INT, PrimitiveKind.LONG -> type(JsonType.INTEGER)
        PrimitiveKind.FLOAT, PrimitiveKind.DOUBLE -> type(JsonType.NUMBER)
        PrimitiveKind.CHAR, PrimitiveKind.STRING -> type(JsonType.STRING)
        SerialKind.ENUM -> buildJsonObject {
            put("type", JsonType.STRING.json)
            // Enum constants are listed by serial name, which is the text the JSON carries.
            putJsonArray("enum") { for (name in descriptor.elementNames) add(JsonPrimitive(name)) }
        }
        StructureKind.LIST -> buildJsonObject {
            put("type", JsonType.ARRAY.json)
            // A list has one element descriptor, at index 0, which is the item type.
            put("items", schema(descriptor.getElementDescriptor(0), descriptor.getElementAnnotations(0)))
        }
        StructureKind.MAP -> buildJsonObject {
            put("type", JsonType.OBJECT.json)
            // Map keys become JSON property names, so only the value descriptor at index 1 gets a
            // schema.
            put("additionalProperties", schema(descriptor.getElementDescriptor(1), descriptor.getElementAnnotations(1)))
        }
        // A contextual type with no serializer in the module gets the empty schema, which accepts
        // any value.
        SerialKind.CONTEXTUAL -> module.getContextualDescriptor(descriptor)?.let { schema(it, emptyList()) } ?: JsonObject(emptyMap())
        is PolymorphicKind -> polymorphic(descriptor, kind)
        else -> JsonObject(emptyMap())
    }

    private fun polymorphic(descriptor: SerialDescriptor, kind: PolymorphicKind): JsonObject {
        val subclasses = when (kind) {
            // A sealed descriptor holds its subclass descriptors as the elements of its second
            // element.
            PolymorphicKind.SEALED -> descriptor.getElementDescriptor(1).elementDescriptors.toList()
            PolymorphicKind.OPEN -> openSubclasses(descriptor)
        }
        // With no known subclass, the schema is only "type": "object".
        if (subclasses.isEmpty()) return type(JsonType.OBJECT)
        // A JsonClassDiscriminator on the base type overrides the Json's configured discriminator
        // name.
        val discriminatorName = descriptor.annotations.filterIsInstance<JsonClassDiscriminator>().firstOrNull()?.discriminator
            ?: classDiscriminator
        return buildJsonObject {
            putJsonArray("oneOf") {
                // Sorting by serial name keeps the "oneOf" order stable. Each subclass gets the
                // discriminator as a constant property.
                subclasses.sortedBy { it.serialName }.forEach {
                    add(schema(it, emptyList(), discriminator = discriminatorName to it.serialName))
                }
            }
        }
    }

    private fun openSubclasses(descriptor: SerialDescriptor): List<SerialDescriptor> =
        module.getPolymorphicDescriptors(descriptor)

    private fun objectOrReference(
        descriptor: SerialDescriptor,
        isRoot: Boolean,
        discriminator: Pair<String, String>?,
    ): JsonObject {
        // The Definition id wins. Otherwise the serial name is used with the "?" of a nullable
        // descriptor removed, so Foo and Foo? share one entry.
        val id = descriptor.annotations.filterIsInstance<JsonSchema.Definition>().firstOrNull()?.id
            ?: descriptor.serialName.removeSuffix("?")
        // A subclass written with its discriminator differs from the same class used directly.
        val key = if (discriminator == null) id else "${id}_${discriminator.first}"
        val named = descriptor.annotations.any { it is JsonSchema.Definition }
        // The class was reached again while its own build runs. It is marked recursive and gets a
        // reference, whose target is stored once the outer build returns.
        if (key in inProgress) {
            recursive += key
            return reference(key)
        }
        // A non-root use becomes a reference when references are on, when the class carries
        // Definition, or when an entry already exists. The entry is built only on first use.
        if (!isRoot && (useReferences || named || key in definitions)) {
            if (key !in definitions) definitions[key] = build(descriptor, key, discriminator)
            return reference(key)
        }
        val built = build(descriptor, key, discriminator)
        // With useReferences false, a Node holding a child Node is written inline at the root
        // while its child refers to Node. Storing the inline copy here makes that reference
        // resolve.
        if (key in recursive && key !in definitions) definitions[key] = built
        return built
    }

    private fun build(descriptor: SerialDescriptor, key: String, discriminator: Pair<String, String>?): JsonObject {
        // The key is marked before the elements are visited so that self-references are caught.
        // The finally block removes it even if building throws.
        inProgress += key
        try {
            val required = mutableListOf<String>()
            val properties = buildJsonObject {
                // The discriminator comes first among the properties, as a string constant, and is
                // always required.
                discriminator?.let { (name, value) ->
                    putJsonObject(name) {
                        put("type", JsonType.STRING.json)
                        put("const", value)
                    }
                    required += name
                }
                for (i in 0 until descriptor.elementsCount) {
                    val name = descriptor.getElementName(i)
                    put(name, schema(descriptor.getElementDescriptor(i), descriptor.getElementAnnotations(i)))
                    // Elements with a default value are optional and stay out of "required".
                    if (!descriptor.isElementOptional(i)) required += name
                }
            }
            return buildJsonObject {
                put("type", JsonType.OBJECT.json)
                put("properties", properties)
                if (required.isNotEmpty()) put("required", JsonArray(required.map(::JsonPrimitive)))
            }
        } finally {
            inProgress -= key
        }
    }

    /**
     * An empty referenceRoot gives "#/definitions/<key>"; a referenceRoot of "/x" gives
     * "#/x/definitions/<key>".
     */
    private fun reference(key: String) = buildJsonObject { put("\$ref", "#$referenceRoot/definitions/$key") }

    private fun type(type: JsonType) = buildJsonObject { put("type", type.json) }

    private fun nullable(schema: JsonObject): JsonObject {
        // A single "type" string becomes a pair with "null", for example ["string","null"].
        // Schemas with no plain type, such as "$ref" or "oneOf", are wrapped in "anyOf" together
        // with a null schema.
        val type = schema["type"]
        return if (type is JsonPrimitive) {
            JsonObject(schema + ("type" to JsonArray(listOf(type, JsonPrimitive(JsonType.NULL.json)))))
        } else {
            buildJsonObject { putJsonArray("anyOf") { add(schema); add(type(JsonType.NULL)) } }
        }
    }
}
