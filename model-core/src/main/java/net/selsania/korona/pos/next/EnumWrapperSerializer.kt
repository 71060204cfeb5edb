/*
 * Converts an EnumWrapper to and from a bare string, so names with no matching constant round-trip
 * instead of failing decoding. deserialize matches the string against enumValues(), and serialize
 * writes toString(), which is the constant's name or the stored unknown name.
 */
package net.selsania.korona.pos.next

import kotlin.reflect.KClass

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class EnumWrapperSerializer<E : Enum<E>>(private val enumValues: () -> Array<E>, private val kClass: KClass<E>) :
    KSerializer<EnumWrapper<E>> {
    @OptIn(InternalSerializationApi::class)
    override val descriptor: SerialDescriptor = buildSerialDescriptor("kotlin.Enum", SerialKind.ENUM) {
        enumValues().forEach { value ->
            element(
                value.name,
                buildSerialDescriptor("${kClass.simpleName}.${value.name}", StructureKind.OBJECT)
            )
        }
    }

    override fun deserialize(decoder: Decoder): EnumWrapper<E> {
        return EnumWrapper(decoder.decodeString(), enumValues(), kClass)
    }

    override fun serialize(encoder: Encoder, value: EnumWrapper<E>) {
        encoder.encodeString(value.toString())
    }
}
