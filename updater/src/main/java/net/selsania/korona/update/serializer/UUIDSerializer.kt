/*
 * Serializes UUID as its string form and parses it back with UUID.fromString. Any parse failure is
 * rethrown as SerializationException with the original exception as its cause, so format errors
 * surface through the serialization library's own exception type.
 */
package net.selsania.korona.update.serializer

import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class UUIDSerializer : KSerializer<UUID> {
    override val descriptor = PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING)

    /**
     * toString yields lowercase 8-4-4-4-12 hex groups, for example
     * 123e4567-e89b-12d3-a456-426614174000.
     */
    override fun serialize(encoder: Encoder, value: UUID) {
        encoder.encodeString(value.toString())
    }

    override fun deserialize(decoder: Decoder): UUID {
        // decode once so the error message shows the rejected value instead of consuming the next token
        val uuidString = decoder.decodeString()
        return try {
            UUID.fromString(uuidString)
        } catch (e: Exception) {
            throw SerializationException("Invalid UUID: $uuidString", e)
        }
    }
}
