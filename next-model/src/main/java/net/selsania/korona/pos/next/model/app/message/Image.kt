/*
 * Serializable image message that pairs raw bytes, encoded by ByteArraySerializer, with a PNG or
 * JPG type wrapped in EnumWrapper.
 */
package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.ByteArraySerializer

@Serializable
@SerialName("Image")
data class Image(
    @Serializable(with = ByteArraySerializer::class) val data: ByteArray,
    @Serializable(with = TypeEnum.Serializer::class) val type: EnumWrapper<TypeEnum>
) {
    enum class TypeEnum {
        PNG, JPG;

        /**
         * Delegates all serialization to an EnumWrapperSerializer built from a lambda returning
         * the enum's entries and from the enum class.
         */
        object Serializer: KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer(
            { TypeEnum.entries.toTypedArray() }, TypeEnum::class
        )
    }
}
