/*
 * Builds a sample JSON value for a serial descriptor by walking it recursively. sample picks a
 * value by descriptor kind: primitives get fixed values, some chosen by the serial name. Lists and
 * maps get one entry. Contextual and open polymorphic types are resolved through the module, and
 * classes go through objectSample. sample calls subclass for polymorphic kinds, and subclass puts
 * a discriminator key beside the subclass fields. A depth count grows with nesting, and past 3,
 * collections come out empty and optional or nullable fields are dropped or nulled, so recursive
 * types end.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.elementDescriptors
import kotlinx.serialization.descriptors.getContextualDescriptor
import kotlinx.serialization.descriptors.getPolymorphicDescriptors
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonClassDiscriminator
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.modules.SerializersModule

/**
 * Builds a JSON value for any serial descriptor, every field filled, so that a type can be decoded
 * and encoded without writing an instance of it by hand.
 */
@OptIn(ExperimentalSerializationApi::class)
class Samples(private val module: SerializersModule, private val discriminator: String = "type") {

    fun sample(descriptor: SerialDescriptor, depth: Int = 0): JsonElement {
        // Nullable descriptors carry a trailing "?" in their serial name, so it is removed before
        // the substring checks below.
        val name = descriptor.serialName.removeSuffix("?")
        return when (val kind = descriptor.kind) {
            PrimitiveKind.STRING -> JsonPrimitive(
                when {
                    "UUID" in name -> "123e4567-e89b-12d3-a456-426614174000"
                    "LocalDateTime" in name -> "2024-05-06T07:08:09"
                    "LocalDate" in name -> "2024-05-06"
                    "LocalTime" in name -> "07:08:09"
                    "Instant" in name -> "2024-05-06T07:08:09Z"
                    "Duration" in name || "Period" in name -> "PT1H"
                    "ByteArray" in name -> "AQID"
                    else -> "text"
                }
            )
            PrimitiveKind.BOOLEAN -> JsonPrimitive(true)
            PrimitiveKind.BYTE, PrimitiveKind.SHORT, PrimitiveKind.INT, PrimitiveKind.LONG -> JsonPrimitive(3)
            PrimitiveKind.FLOAT, PrimitiveKind.DOUBLE -> JsonPrimitive(12.5)
            PrimitiveKind.CHAR -> JsonPrimitive("c")
            // Takes the name of the first declared constant.
            SerialKind.ENUM -> JsonPrimitive(descriptor.getElementName(0))
            // Element 0 of a list descriptor is its element type.
            StructureKind.LIST -> JsonArray(if (depth > 3) emptyList() else listOf(sample(descriptor.getElementDescriptor(0), depth + 1)))
            // Element 1 of a map descriptor is the value type; the single key is always the string
            // "key".
            StructureKind.MAP -> JsonObject(if (depth > 3) emptyMap() else mapOf("key" to sample(descriptor.getElementDescriptor(1), depth + 1)))
            // Keeps the same depth, and the !! throws NullPointerException when the module has no
            // contextual serializer for it.
            SerialKind.CONTEXTUAL -> sample(module.getContextualDescriptor(descriptor)!!, depth)
            // In a sealed descriptor, element 1 lists the subclass descriptors, and the first
            // listed one is used.
            PolymorphicKind.SEALED -> subclass(descriptor, descriptor.getElementDescriptor(1).elementDescriptors.first(), depth)
            // Sorting by serial name makes the choice the same on every run whatever the
            // registration order.
            PolymorphicKind.OPEN -> subclass(descriptor, module.getPolymorphicDescriptors(descriptor).sortedBy { it.serialName }.first(), depth)
            // Inline classes are sampled as their single underlying element, at the same depth.
            StructureKind.CLASS, StructureKind.OBJECT ->
                if (descriptor.isInline) sample(descriptor.getElementDescriptor(0), depth) else objectSample(descriptor, depth)
            else -> JsonNull
        }
    }

    /**
     * The JSON of one subclass as a value of its polymorphic base: with its discriminator.
     */
    fun subclass(base: SerialDescriptor, subclass: SerialDescriptor, depth: Int = 0): JsonObject {
        // A JsonClassDiscriminator on the base type overrides the default key given to the
        // constructor.
        val key = base.annotations.filterIsInstance<JsonClassDiscriminator>().firstOrNull()?.discriminator ?: discriminator
        val body = sample(subclass, depth + 1) as JsonObject
        // The discriminator comes first, but a body field with the same name would replace it in
        // the merged map.
        return JsonObject(mapOf(key to JsonPrimitive(subclass.serialName)) + body)
    }

    private fun objectSample(descriptor: SerialDescriptor, depth: Int): JsonObject = JsonObject(
        (0 until descriptor.elementsCount).mapNotNull { i ->
            val element = descriptor.getElementDescriptor(i)
            when {
                // Past depth 3, an optional field is left out so its default applies on decoding,
                // which cuts off deep nesting.
                depth > 3 && descriptor.isElementOptional(i) -> null
                depth > 3 && element.isNullable -> descriptor.getElementName(i) to JsonNull
                else -> descriptor.getElementName(i) to sample(element, depth + 1)
            }
        }.toMap()
    )
}
