/*
 * Serializes Instant as a long count of milliseconds since the Unix epoch, and decodes that count
 * back with ofEpochMilli.
 */
package net.selsania.korona.update.serializer

import java.time.Instant
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class InstantSerializer : KSerializer<Instant> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Instant", PrimitiveKind.LONG)
    override fun deserialize(decoder: Decoder): Instant {
        return Instant.ofEpochMilli(decoder.decodeLong())
    }

    override fun serialize(encoder: Encoder, value: Instant) {
        // Sub-millisecond precision is dropped: an instant at 1.0005 seconds is written as 1000
        // and read back as exactly one second; toEpochMilli throws ArithmeticException when the
        // millisecond count overflows a long.
        encoder.encodeLong(value.toEpochMilli())
    }

}
